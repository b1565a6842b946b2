package com.vmware.ovf.handler.rasd;

import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.ost.Element;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

/**
 * Contains the static methods for the RasdItem type, plus it is used for
 * running the actual logic to parse RasdItems.
 */
public class RasdParser {
    // The RasdItem element value types: strings, unsigned integers and booleans
    public enum RasdType { STRING, UNSIGNED, BOOLEAN }

    // This maps from the RasdItem element QName to the type.
    private static Map<QName, RasdType> rasdElementTypeMap = new HashMap<QName, RasdParser.RasdType>();

    static {
        // The map is filled locally and then published as unmodifiable, so the lookup table cannot
        // change after class loading.
        Map<QName, RasdType> typeMap = new HashMap<QName, RasdParser.RasdType>();

        typeMap.put(Constants.RASD_ADDRESS, RasdType.STRING);
        typeMap.put(Constants.RASD_ADDRESS_ON_PARENT, RasdType.UNSIGNED);
        typeMap.put(Constants.RASD_ALLOCATION_UNITS, RasdType.STRING);
        typeMap.put(Constants.RASD_AUTOMATIC_ALLOCATION, RasdType.BOOLEAN);
        typeMap.put(Constants.RASD_AUTOMATIC_DEALLOCATION, RasdType.BOOLEAN);
        typeMap.put(Constants.RASD_CAPTION, RasdType.STRING);
        typeMap.put(Constants.RASD_CHANGEABLE_TYPE, RasdType.STRING);
        typeMap.put(Constants.RASD_CONFIGURATION_NAME, RasdType.STRING);
        typeMap.put(Constants.RASD_CONNECTION, RasdType.STRING);
        typeMap.put(Constants.RASD_CONSUMER_VISIBILITY, RasdType.STRING);
        typeMap.put(Constants.RASD_DESCRIPTION, RasdType.STRING);
        typeMap.put(Constants.RASD_ELEMENT_NAME, RasdType.STRING);
        typeMap.put(Constants.RASD_GENERATION, RasdType.STRING);
        typeMap.put(Constants.RASD_HOST_RESOURCE, RasdType.STRING); // anyURI
        typeMap.put(Constants.RASD_INSTANCE_ID, RasdType.STRING);
        typeMap.put(Constants.RASD_LIMIT, RasdType.UNSIGNED);
        typeMap.put(Constants.RASD_MAPPING_BEHAVIOR, RasdType.STRING);
        typeMap.put(Constants.RASD_OTHER_RESOURCE_TYPE, RasdType.STRING);
        typeMap.put(Constants.RASD_PARENT, RasdType.STRING);
        typeMap.put(Constants.RASD_POOL_ID, RasdType.STRING);
        typeMap.put(Constants.RASD_RESERVATION, RasdType.UNSIGNED);
        typeMap.put(Constants.RASD_RESOURCE_SUB_TYPE, RasdType.STRING);
        typeMap.put(Constants.RASD_RESOURCE_TYPE, RasdType.UNSIGNED);
        typeMap.put(Constants.RASD_VIRTUAL_QUANTITY, RasdType.UNSIGNED);
        typeMap.put(Constants.RASD_VIRTUAL_QUANTITY_UNITS, RasdType.STRING);
        // Weight is typed STRING, so its value is not checked when built: it may hold a shares
        // level such as "high". Where a min or max item bounds it, validateRangeMarker needs a number.
        typeMap.put(Constants.RASD_WEIGHT, RasdType.STRING);

        rasdElementTypeMap = Collections.unmodifiableMap(typeMap);
    }

    /**
     * Return true if the element is a RASD element that has a text value
     * which should be processed for localization.
     */
    public static boolean isLocalizable(Element element) {
        // These are currently the only elements that are localizable
        if (Constants.RASD_CAPTION.equals(element.getQName())
                || Constants.RASD_ELEMENT_NAME.equals(element.getQName())
                || Constants.RASD_DESCRIPTION.equals(element.getQName())) {
            return true;
        }
        return false;
    }

    /**
     * Return true if the element is one of the RASD integer elements
     * (Limit, Reservation, VirtualQuantity or Weight) that min and max
     * items may bound.
     */
    public static boolean isIntegerElement(Element element) {
        // Matches full QNames, so a same-named element from another namespace is not an integer
        // element.
        if (Constants.RASD_LIMIT.equals(element.getQName())
                || Constants.RASD_RESERVATION.equals(element.getQName())
                || Constants.RASD_VIRTUAL_QUANTITY.equals(element.getQName())
                || Constants.RASD_WEIGHT.equals(element.getQName())) {
            return true;
        }
        return false;
    }

    /**
     * Return true if the elements is a RASD element, i.e. from the RASD NS.
     */
    public static boolean isRasdElement(Element element) {
        return "http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData"
                .equals(element.getQName().getNamespaceURI());
    }

    public static RasdType getRasdType(QName qName) {
        RasdType type = rasdElementTypeMap.get(qName);

        // Return STRING if unknown
        return type == null ? RasdType.STRING : type;
    }

    /**
     * A list of all items, initialized in constructor
     */
    final Collection<ItemElement> _items;

    /**
     * The NS URI of the Item elements, used to pick the OVF version.
     */
    private final String _namespaceURI;

    /**
     * The collection is kept as given. A null or empty collection gives no namespace, and
     * getConfiguration then returns an empty list.
     */
    public RasdParser(Collection<ItemElement> items) {
        _items = items;
        if (_items != null && _items.size() > 0) {
            // The first item's namespace picks the OVF version for the whole collection.
            _namespaceURI = _items.iterator().next().getQName()
                    .getNamespaceURI();
        } else {
            _namespaceURI = null;
        }
    }

    /**
     * Determine what items belong to the configuration. If the item has no
     * "configuration" attribute, then it belongs to all configurations.
     *
     * @param configuration the configuration id
     * @return copies of the normal items of the configuration
     * @throws OvfException if the min, max or normal items are invalid
     */
    public List<ItemElement> getConfiguration(String configuration)
            throws OvfException {
        if (_namespaceURI == null) {
            return Collections.emptyList();
        }
        // The caller's context is saved and restored in finally, or cleared if there was none,
        // even when an exception is thrown.
        Ovf savedContext = Ovf.getContext();
        try {
            // The OVF 1 envelope namespace selects Ovf1; any other namespace selects Ovf2. This
            // context is in place while items are combined and copied below.
            if (Ovf.Ovf1.NAMESPACE_URI.equals(_namespaceURI)) {
                Ovf.Ovf1.getInstance().setupContext();
            } else {
                Ovf.Ovf2.getInstance().setupContext();
            }

            // The min, normal and max items keyed by InstanceID
            Map<String, Bound<ItemElement>> itemMap =
                    new LinkedHashMap<String, Bound<ItemElement>>();

            for (ItemElement item : _items) {
                // Add the item if it is part of the requested configuration
                if (item.getConfigurations().size() == 0
                        || item.getConfigurations().contains(configuration)) {
                    // Items with no configuration attribute are added for every configuration; a
                    // null configuration matches only those.
                    addItem(item, itemMap);
                }
            }

            // Runs only after all items are added, since a min or max item may come before its
            // normal item.
            validateConfiguration(itemMap);

            // There is one entry per InstanceID, in the order each InstanceID first appeared,
            // because itemMap is a LinkedHashMap.
            List<ItemElement> result = new ArrayList<ItemElement>(itemMap.size());
            for (Bound<ItemElement> item : itemMap.values()) {
                // Only normal items are returned, and each is rebuilt, so callers get new
                // ItemElement instances.
                result.add(copyItem(item.getNormal()));
            }

            return result;
        } finally {
            if (savedContext == null) {
                Ovf.clearContext();
            } else {
                savedContext.setupContext();
            }
        }
    }

    /**
     * Create a copy of {@code item}.
     */
    private ItemElement copyItem(ItemElement item) throws OvfException {
        ItemElement.Builder builder = ItemElement.itemBuilder();

        builder.required(item.isRequired()).location(item.getLocation()).tagName(item.getQName());
        if (!item.getTagValue().isEmpty()) {
            builder.tagValue(item.getTagValue());
        }
        for (Element child : item.getAnyChildren()) {
            builder.child(child);
        }
        for (java.util.Map.Entry<QName, String> entry : item.getAnyAttributes().entrySet()) {
            builder.attribute(entry.getKey(), entry.getValue());
        }


        // Elements go through builder.element again, so duplicate and type checks are repeated on
        // the copy.
        for (Element element : item.getElements().values()) {
            builder.element(element);
        }

        return builder.build();
    }

    /**
     * Add item to the list of items.
     * <p>
     * Add normal items (normal bound). If there are multiple with the same
     * InstanceID, they are combined, preferring the values of the item added
     * last.
     * <p>
     * Add and check min max items (min and max bounds).
     *
     * @param item item to add
     * @param items item list to add to
     * @throws OvfException if we have more than one min or max item
     */
    private void addItem(ItemElement item, Map<String, Bound<ItemElement>> items)
            throws OvfException {
        // An item without InstanceID gives null here. LinkedHashMap accepts a null key, so all
        // such items share one entry.
        String instanceID = item.getElementValue(Constants.RASD_INSTANCE_ID);
        Bound<ItemElement> existing = items.get(instanceID);
        if (existing == null) {
            existing = new Bound<ItemElement>();
            items.put(instanceID, existing);
        }

        // If a normal item already exists we have to combine it with the
        // new item.
        if (item.isNormalBound()) {
            if (existing.getNormal() == null) {
                existing.setNormal(item);
            } else {
                // The newer item is passed first, so its values win. VirtualQuantity 2 then 4
                // under one InstanceID combine to 4.
                ItemElement copy =
                        combineItems(item, existing.getNormal());
                existing.setNormal(copy);
            }
        } else if (item.isMinBound()) {
            if (existing.getMin() != null) {
                // A second min item for one InstanceID in the same configuration aborts the whole
                // getConfiguration call.
                throw new OvfException(item.getLocation(),
                        OvfError.ELEMENT_ILLEGAL,
                        OvfMessage.DUPLICATE_BOUNDARY, "minimum");
            }

            existing.setMin(item);
        } else { // assume "max"
            if (existing.getMax() != null) {
                throw new OvfException(item.getLocation(),
                        OvfError.ELEMENT_ILLEGAL,
                        OvfMessage.DUPLICATE_BOUNDARY, "maximum");
            }

            existing.setMax(item);
        }
    }

    /**
     * Check that if we have a min or max item, they have valid values.
     *
     * @param items the items keyed by InstanceID
     * @throws OvfException if a normal item is missing or a bound is invalid
     */
    private void validateConfiguration(Map<String, Bound<ItemElement>> items)
            throws OvfException {

        for (Bound<ItemElement> item : items.values()) {
            // Entries are created only by addItem, so when the normal item is missing, at least
            // one of min and max is set.
            if (item.getNormal() == null) {
                // There is no normal item, so report the location of the min
                // item, or of the max item if there is no min item.
                Location location = (item.getMin() == null)
                        ? item.getMax().getLocation() : item.getMin().getLocation();
                throw new OvfException(
                        location,
                        OvfError.ELEMENT_REQUIRED,
                        OvfMessage.MARKER_NO_NORMAL_ITEM);
            }
            // Each bound is checked against the normal item only; min and max are not compared
            // with each other.
            if (item.getMin() != null) {
                validateRangeMarker(item.getNormal(), item.getMin());
            }
            if (item.getMax() != null) {
                validateRangeMarker(item.getNormal(), item.getMax());
            }
        }
    }

    /**
     * Validate that the range item, min or max, has valid values.
     * Verify that each integer element of {@code item} has a matching
     * element in {@code normal} whose value lies within the bound.
     * <p>
     * The min and max item must contain at least one integer value.
     *
     * @param normal the normal bound item
     * @param item either the min or the max bound item
     * @throws OvfException if require values are missing
     */
    private void validateRangeMarker(ItemElement normal, ItemElement item)
            throws OvfException {

        boolean hasIntegerElement = false;

        // Only Limit, Reservation, VirtualQuantity and Weight are checked; the other elements of a
        // min or max item are ignored.
        for (Element e : item.getElements().values()) {
            if (isIntegerElement(e)) {
                hasIntegerElement = true;
                // Verify that the normal item has a matching element, which
                // is either of the same element name, or called
                // VirtualQuantity.
                QName elementName = e.getQName();
                // Example: a min item with Reservation 512 and a normal item with only
                // VirtualQuantity 1024 compares 1024 with 512.
                Element defaultElement = normal.getElement(elementName);
                if (defaultElement == null) {
                    defaultElement = normal.getElement(Constants.RASD_VIRTUAL_QUANTITY);
                }

                if (defaultElement == null) {
                    throw new OvfException(
                            normal.getLocation(),
                            OvfError.ELEMENT_REQUIRED,
                            OvfMessage.MARKER_NO_DEFAULT_VALUE,
                            elementName.getLocalPart());
                }

                // Verify that the normal value is within the min/max bound.
                String defaultValue = defaultElement.getTagValue();

                // Only a Weight can hold a value that is not an integer; it is reported as such.
                int cmp;
                try {
                    cmp = compareElementValues(defaultValue, e.getTagValue());
                }
                catch (NumberFormatException ex) {
                    Element notNumber = defaultValue.matches("[+-]?\\d+") ? e : defaultElement;
                    throw new OvfException(
                            notNumber.getLocation(),
                            OvfError.VALUE_ILLEGAL,
                            OvfMessage.ELEMENT_VALUE_NOT_NUMBER,
                            notNumber.getQName().getLocalPart(),
                            notNumber.getTagValue());
                }
                // Equal values pass. A min of 2 with normal 1 gives cmp < 0 and throws; a max of 8
                // with normal 16 gives cmp > 0 and throws.
                if ((item.isMinBound() && cmp < 0)
                        || (item.isMaxBound() && cmp > 0)) {
                    throw new OvfException(
                            defaultElement.getLocation(),
                            OvfError.VALUE_ILLEGAL,
                            OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE,
                            defaultValue,
                            elementName);
                }
            }
        }

        // We must have at least one integer element
        if (!hasIntegerElement) {
            throw new OvfException(
                    item.getLocation(),
                    OvfError.ELEMENT_REQUIRED,
                    OvfMessage.MARKER_NO_INTEGER_ELEMENTS);
        }
    }

    /**
     * Compare two element values
     *
     * @param defaultValue the value of the normal item
     * @param value the value of the min or max item
     * @return a negative integer, zero, or a positive integer as this object
     *         is numerically less than, equal to, or greater than the
     *         specified object
     */
    private int compareElementValues(String defaultValue, String value) {
        // Argument order matters: a positive result means the normal value is the larger one.
        BigInteger default1 = new BigInteger(defaultValue);
        BigInteger value1 = new BigInteger(value);
        return default1.compareTo(value1);
    }

    /**
     * Combine two item elements. Create a new ItemElement combining the
     * elements of the input items. If the same element appears in both RASD
     * elements, then the one from item1 is preferred.
     *
     * @param item1 first item, preferred elements
     * @param item2 second item
     * @return the resulting item as a new element
     * @throws OvfException if the combined item is invalid
     */
    private ItemElement combineItems(ItemElement item1, ItemElement item2) throws OvfException {
        // Location, tag name, tag value and plain attributes come from item1 only.
        ItemElement.Builder builder = ItemElement.itemBuilder();

        builder.required(item1.isRequired()).location(item1.getLocation()).tagName(item1.getQName());
        if (!item1.getTagValue().isEmpty()) {
            builder.tagValue(item1.getTagValue());
        }
        for (Element child : item1.getAnyChildren()) {
            builder.child(child);
        }
        for (java.util.Map.Entry<QName, String> entry : item1.getAnyAttributes().entrySet()) {
            builder.attribute(entry.getKey(), entry.getValue());
        }


        // Copy all elements from item1 but only first "instance" from item2
        for (Element element : item1.getElements().values()) {
            builder.element(element);
        }
        // RASD names present in item1 keep only item1's values. RASD names only in item2 take just
        // its first value, so a second Connection there is dropped.
        for (QName key : item2.getElements().keySet()) {
            if ("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData"
                    .equals(key.getNamespaceURI())) {
                if (item1.getElements().containsKey(key)) {
                    continue;
                } else {
                    builder.element(item2.getElement(key));
                }
            } else {
                // Get all items for all non-RASD namespaces
                for (Element element : item2.getElements(key)) {
                    builder.element(element);
                }
            }
        }
        // Children of item2 are added only when item1 has no child with the same QName.
        for (Element child : item2.getAnyChildren()) {
            boolean found = false;
            for (Element e2 : item1.getAnyChildren()) {
                if (e2.getQName().equals(child.getQName())) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                builder.child(child);
            }
        }

        return builder.build();
    }
}
