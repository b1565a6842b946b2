/*
 * Builds and holds one parsed resource Item element. The Builder takes the configuration and bound
 * attributes and every child element. It checks the RASD children as they arrive (repeated names,
 * unsigned and boolean values) and records any problems through addError rather than throwing.
 * build() then checks that InstanceID and ResourceType are present and hands off to the
 * constructor. The constructor freezes the collected children into an immutable multimap, with
 * RASD-namespace names first and then the rest ordered by local name. The accessors read that map,
 * and anonymize writes the configurations, bound and children back into an element builder.
 */
package com.vmware.ovf.handler.rasd;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * An Item element holding its child elements after we parse it. This extends
 * the Element as that is also a way of preserving the element content. Except
 * that this has the child elements parsed and some extra fields as well.
 */
public class ItemElement extends Element implements Item {
    private static final long serialVersionUID = 1L;
    /**
     * Configuration ids in attribute order, duplicates included, copied into an unmodifiable list
     * so later changes to the builder's list are not seen here.
     */
    private final Collection<String> _configurations;
    /**
     * Never null when built through the Builder, which defaults it to normal.
     */
    private final Marker _bound;
    private final Multimap<QName, Element> _elementsMultiMap;

    /**
     * Use the Builder instead.
     */
    protected ItemElement(ItemElement.Builder builder) throws OvfException {
        // The parent constructor runs first and keeps the plain element content; this class adds
        // the parsed parts on top.
        super(builder);
        _bound = builder._bound;
        _configurations =
                Collections.unmodifiableList(new ArrayList<String>(
                        builder._configurations));

        // Key order for the frozen map: any key in the RASD namespace sorts before a key from
        // another namespace. For example, rasd:VirtualQuantity comes before a vendor element even
        // though its local name sorts later.
        Comparator<QName> compare = new Comparator<QName>() {
            @Override
            public int compare(QName o1, QName o2) {
                // Make sure the RASD items are sorted first
                if (!o1.getNamespaceURI().equals(o2.getNamespaceURI())) {
                    if ("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData"
                            .equals(o1.getNamespaceURI())) {
                        return -1;
                    } else if ("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData"
                            .equals(o2.getNamespaceURI())) {
                        return 1;
                    }
                }
                // Used when both namespaces are equal, or when they differ and neither is RASD.
                // Order then rests on the local name alone, e.g. Limit before Reservation.
                return o1.getLocalPart().compareTo(o2.getLocalPart());
            }
        };
        // The builder's HashMultimap has no order of its own, so orderKeysBy is what fixes the
        // iteration order seen by getElements() and anonymize.
        _elementsMultiMap =
                ImmutableMultimap.<QName, Element> builder()
                        .orderKeysBy(compare).putAll(builder._elements)
                        .build();
    }

    /**
     * Exactly one of isMinBound, isNormalBound and isMaxBound is true, taken from the bound
     * attribute, which defaults to normal.
     */
    public boolean isMinBound() {
        if (_bound == Marker.min) {
            return true;
        }
        return false;
    }

    public boolean isNormalBound() {
        if (_bound == Marker.normal) {
            return true;
        }
        return false;
    }

    public boolean isMaxBound() {
        if (_bound == Marker.max) {
            return true;
        }
        return false;
    }

    @Override
    public Collection<String> getConfigurations() {
        return _configurations;
    }

    @Override
    public Multimap<QName, Element> getElements() {
        return _elementsMultiMap;
    }

    @Override
    public Collection<Element> getElements(QName elementName) {
        return _elementsMultiMap.get(elementName);
    }

    @Override
    public Element getElement(QName elementName) {
        // For names that may repeat (Connection, HostResource) this returns whichever value comes
        // first in the map. Absent names give null rather than an exception.
        Collection<Element> elements = getElements().get(elementName);
        if (elements.size() == 0) {
            return null;
        }
        return elements.iterator().next();
    }

    public String getInstanceID() {
        // An InstanceId child was stored under the InstanceID key by the builder, so either
        // spelling is found here.
        return getElementValue(Constants.RASD_INSTANCE_ID);
    }

    /**
     * Get the ResourceType value as an int.
     */
    public int getResourceType() {
        // Returns 0 when there is no ResourceType child.
        Element element = getElement(Constants.RASD_RESOURCE_TYPE);
        if (element == null) {
            return 0;
        }
        // Integer.parseInt throws NumberFormatException on text that is not an int. For example,
        // "4294967296" passes the builder's unsigned check but does not fit an int.
        return Integer.parseInt(element.getTagValue());
    }

    /**
     * Get the ResourceSubType value split up into strings.
     */
    public String[] getResourceSubTypes() {
        Element element = getElement(Constants.RASD_RESOURCE_SUB_TYPE);
        if (element == null) {
            return new String[0];
        }
        // Splits on single spaces: "aaa bbb" gives two entries, and "aaa  bbb" gives three, the
        // middle one empty.
        return element.getTagValue().split(" ");
    }

    /**
     * Check if the given string is part of the resource sub types, i.e.
     * match "aaa" to "aaa bbb ccc".
     *
     * @param resourceSubType a single sub type to check for
     * @return true if the sub type was present
     */
    public boolean hasResourceSubType(String resourceSubType) {
        // Exact, case-sensitive match against each space-separated entry: "aaa" matches "aaa bbb"
        // but not "aaab".
        for (String subType : getResourceSubTypes()) {
            if (resourceSubType.equals(subType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the value of a single element, e.g. the value of InstanceID.
     *
     * @param elementName name of an element
     * @return value of the element (a string) or null if missing
     */
    public String getElementValue(QName elementName) {
        Element element = getElement(elementName);
        if (element == null) {
            return null;
        }
        return element.getTagValue();
    }

    /**
     * Anonymize this element and its content. This overrides the parent
     * method.
     */
    @Override
    protected Element anonymize(Element.Builder builder) throws OvfException {
        // The OVF context supplies the attribute names, so it must be set up before this is
        // called.
        Ovf OVF = Ovf.getContext();

        // Configurations are written back space-joined, e.g. [a, b] becomes "a b".
        if (!_configurations.isEmpty())
            builder.attribute(OVF.configurationAttr(),
                              StringUtils.join(_configurations, " "));
        // A normal bound is the default, so only min or max is written as an attribute.
        if (!isNormalBound()) {
                builder.attribute(OVF.boundAttr(), _bound.name());
        }

        // The parsed children are added in the map's sorted order: RASD first, then by local name.
        for (Element element : _elementsMultiMap.values()) {
            builder.child(element);
        }

        // The parent finishes the element using the attributes and children gathered above.
        return super.anonymize(builder);
    }

    @Override
    public String toString() {
        // Null when the item has no ElementName child.
        String elementName = getElementValue(Constants.RASD_ELEMENT_NAME);

        return elementName;
    }

    /**
     * Return an Builder for ItemElement.
     */
    public static ItemElement.Builder itemBuilder() {
        // No parser context is given here, unlike the Builder(OvfParserContext) constructor used
        // while parsing.
        return new ItemElement.Builder(null);
    }


    /**
     * Return an Builder for Element. We support this method in order
     * to prevent having to import this subclass rather than the parent
     * class, i.e. Element.builder()
     */
    public static Element.Builder builder() {
        // Has the same name as Element.builder() but returns an ItemElement.Builder, so callers
        // keep the Element return type.
        return itemBuilder();
    }

    /**
     * Constant names are the literal bound attribute values. Builder.bound relies on
     * Marker.valueOf, which is case-sensitive: "min" is accepted and "Min" is rejected.
     */
    private static enum Marker {
        normal, min, max
    }

    /**
     * Builder for ItemElement.
     */
    public static class Builder extends Element.Builder {
        /**
         * A list rather than a set so that repeated ids can be detected and reported.
         */
        private final List<String> _configurations = new ArrayList<String>();
        /**
         * Stays normal unless a valid bound attribute replaces it.
         */
        private Marker _bound = Marker.normal;
        /**
         * Keyed by the name the element is stored under, which for InstanceId is the InstanceID
         * constant rather than the element's own name.
         */
        private final Multimap<QName, Element> _elements =
                HashMultimap.<QName, Element> create();

        public Builder(OvfParserContext ctx) {
            super(ctx);
        }

        public ItemElement.Builder configuration(String values) {
            // Ids are separated by single spaces, and each call adds to what earlier calls
            // collected.
            String[] configurations = values.split(" ");
            for (String configuration : configurations) {
                // A repeated id is reported but still added: "a b a" gives one issue and the list
                // [a, b, a].
                if (_configurations.contains(configuration)) {
                    OvfIssue issue =
                            OvfIssue.createDuplicateIdIssue(getLocation(),
                                                            configuration);
                    addError(issue);
                }
                _configurations.add(configuration);
            }
            return this;
        }

        public ItemElement.Builder bound(String bound) {
            try {
                // An unknown value reports an error and leaves the previous bound in place.
                _bound = Marker.valueOf(bound);
            }
            catch (IllegalArgumentException e) {
                addInvalidAttributeValueError("bound", bound);
            }
            return this;
        }

        public ItemElement.Builder element(QName name, String value)
                throws OvfException {
            // Wraps a plain value in a value element so it goes through the same checks as a
            // parsed child.
            element(Element.valueBuilder().build(name, value));
            return this;
        }

        public ItemElement.Builder element(Element element) {
            // Only RASD-namespace elements are checked; elements from any other namespace are
            // stored as given.
            QName name = element.getQName();


            // Elements from the RasdItem should only occur once, except
            // Connection and HostResource, let's check that.
            if ("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData"
                    .equals(name.getNamespaceURI())) {
                // Treat InstanceId as InstanceID
                if ("InstanceId".equals(name.getLocalPart())) {
                    // Only the storage key changes. The element keeps its own InstanceId name.
                    name = Constants.RASD_INSTANCE_ID;
                }
                // Connection and HostResource may occur more than once
                if (!Constants.RASD_CONNECTION.equals(name)
                    && !Constants.RASD_HOST_RESOURCE.equals(name)) {
                    // A second occurrence is reported but still stored, so the multimap can hold
                    // several values for a name meant to be single.
                    if (_elements.containsKey(name)) {
                        OvfIssue issue =
                                OvfIssue.createMultipleElementIssue(element.getLocation(),
                                                                    name);
                        addError(issue);
                    }
                }

                // Names missing from the type table count as STRING and are not checked.
                RasdParser.RasdType type = RasdParser.getRasdType(name);

                // Make sure the RASD values are valid for their type
                switch (type) {
                case STRING:
                    // Accept everything
                    break;
                case UNSIGNED:
                    validateUnsigned(element);
                    break;
                case BOOLEAN:
                    validateBoolean(element);
                    break;
                default:
                    // Only fires when assertions are enabled, so a new RasdType that is not
                    // handled here is otherwise silently accepted.
                    assert false : "Unhandled enum value: "+type;
                }
            }
            _elements.put(name, element);
            return this;
        }

        @Override
        public ItemElement.Builder attribute(QName name, String value) {
            // The configuration and bound attribute names come from the current OVF context.
            // Everything else goes to the parent as an ordinary attribute.
            if (OVF.configurationAttr().equals(name)) {
                configuration(value);
            }
            else if (OVF.boundAttr().equals(name)) {
                bound(value);
            }
            else {
                super.attribute(name, value);
            }
            return this;
        }

        @Override
        public ItemElement.Builder child(Element child) {
            Element element = null;
            // Caption, ElementName and Description are built as localizable message elements;
            // every other child becomes a plain value element.
            if (RasdParser.isLocalizable(child)) {
                element = createElement(child, new MsgElement.Builder(getContext()));
            }
            else {
                element = createElement(child, new Element.ValueBuilder(getContext()));
            }
            // A child for which createElement returns null is dropped.
            if (element != null) {
                element(element);
            }
            return this;
        }

        private Element getSingletonElement(QName name) {
            Collection<Element> values = _elements.get(name);
            // Returns the first stored value, or null when the name was never added.
            if (values.size() > 0) {
                return values.iterator().next();
            }
            return null;
        }

        @Override
        public ItemElement build() throws OvfException {
            // The tag name is always set to the OVF Item name, replacing any earlier tagName call.
            tagName(OVF.item());

            // We need to have an InstanceId
            {
                // A missing child, a null value and an empty value are all reported as the same
                // required-element issue.
                Element instanceID = getSingletonElement(Constants.RASD_INSTANCE_ID);
                if (instanceID == null || instanceID.getTagValue() == null
                        || instanceID.getTagValue().isEmpty()) {
                    OvfIssue issue =
                            OvfIssue.createRequiredElementIssue(getLocation(),
                                                                Constants.RASD_INSTANCE_ID);
                    addError(issue);
                }
            }

            // We also need a non-empty ResourceType
            {
                Element resourceType = getSingletonElement(Constants.RASD_RESOURCE_TYPE);
                if (resourceType == null || resourceType.getTagValue() == null
                        || resourceType.getTagValue().isEmpty()) {
                    OvfIssue issue =
                            OvfIssue.createRequiredElementIssue(getLocation(),
                                                                Constants.RASD_RESOURCE_TYPE);
                    addError(issue);
                }
            }
            // Construction goes ahead even after issues were recorded above.
            return new ItemElement(this);
        }

        @Override
        public ItemElement build(Element element) throws OvfException {
            // Confirms the element passed in is an OVF Item before delegating.
            checkBuildElement(element, OVF.item());
            return (ItemElement) super.build(element);
        }

        private void validateBoolean(Element element) {
             // nil is allowed, it means the element should be empty
             if (element.isNil()) {
                 return;
             }

             String value = element.getTagValue();
             // Exact, case-sensitive literals only: "TRUE" or " true" is reported as not a
             // boolean.
             if ("true".equals(value) || "1".equals(value)
                 || "false".equals(value) || "0".equals(value)) {
                 return;
             }
             // Reached only when the text matched none of the four literals; null means the
             // element had no text at all.
             if (value == null) {
                 OvfIssue issue =
                         new OvfIssue(element.getLocation(),
                                      OvfError.VALUE_ILLEGAL,
                                      OvfMessage.ELEMENT_VALUE_MISSING,
                                      element.getQName().getLocalPart());
                 addError(issue);
             } else {
                 OvfIssue issue =
                         new OvfIssue(element.getLocation(),
                                      OvfError.VALUE_ILLEGAL,
                                      OvfMessage.ELEMENT_VALUE_NOT_BOOLEAN,
                                      value,
                                      element.getQName().getLocalPart());
                 addError(issue);
             }
        }

        private void validateUnsigned(Element element) {
            // nil is allowed, it means the element should be empty
            if (element.isNil()) {
                return;
            }

            String value = element.getTagValue();
            // A null value is reported as missing, distinct from text that is present but invalid.
            if (value == null) {
                OvfIssue issue =
                        new OvfIssue(element.getLocation(),
                                     OvfError.VALUE_ILLEGAL,
                                     OvfMessage.ELEMENT_VALUE_MISSING,
                                     element.getQName().getLocalPart());
                addError(issue);
            } else {
                try {
                    // BigInteger accepts any length and a leading sign: "+5" and "-0" pass, while
                    // "-1" is reported as negative.
                    BigInteger bi = new BigInteger(value);
                    if (bi.compareTo(BigInteger.ZERO) == -1) {
                        OvfIssue issue =
                                new OvfIssue(element.getLocation(),
                                             OvfError.VALUE_ILLEGAL,
                                             OvfMessage.ELEMENT_VALUE_NEGATIVE,
                                             value,
                                             element.getQName().getLocalPart());
                        addError(issue);
                    }
                }
                catch (NumberFormatException e) {
                    // Non-integer text such as "12.5" or "abc" ends up here.
                    OvfIssue issue =
                            new OvfIssue(element.getLocation(),
                                         OvfError.VALUE_ILLEGAL,
                                         OvfMessage.ELEMENT_VALUE_NOT_NUMBER,
                                         element.getQName().getLocalPart(),
                                         value);
                    addError(issue);
                }
            }
        }
     }
}
