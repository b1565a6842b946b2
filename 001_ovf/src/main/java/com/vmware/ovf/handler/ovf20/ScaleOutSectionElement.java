/*
 * Holds a parsed or built ScaleOutSection: an id naming a member of a VirtualSystemCollection, an
 * optional localizable Description, and InstanceCount entries giving minimum, default and maximum
 * instance counts for each deployment configuration. Values reach the element only through its
 * Builder, either set directly or fed from XML through attribute and child, and build checks them
 * and then passes the builder to the constructor. InstanceCountElement has its own Builder, which
 * checks the counts; the section Builder collects the count elements in a map keyed by
 * configuration name. Both element classes can write themselves back out through anonymize, which
 * refills an Element.Builder with attributes and children.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The &lt;ScaleOutSection&gt; element contains scale out section information.
 *
 * (This class represents a ScaleOutSection_Type complex type in the OVF schema).
 */
public class ScaleOutSectionElement extends SectionElement
                                   implements ScaleOutSection {
  private static final long serialVersionUID = 1L;

  protected ScaleOutSectionElement(ScaleOutSectionElement.Builder builder)
    throws OvfException {
    super(builder);
    _id = builder._id;
    _description = builder._description;
    // The builder's map is copied before it is wrapped, so later calls on the builder cannot
    // change a built element. The copy keeps the document order of the builder's LinkedHashMap.
    _instanceCounts = Collections.unmodifiableMap(
                               new LinkedHashMap<String, InstanceCountElement>
                                  (builder._instanceCounts));
  }

  @Override
  public String getOvfId() {
    return _id;
  }

  @Override
  public MsgElement getDescription() {
    return _description;
  }

  /**
   * The keys are configuration names, with "" for an entry that has no configuration attribute,
   * and iteration follows the order in which the builder received the entries.
   */
  @Override
  public Map<String, ? extends InstanceCountElement> getInstanceCounts() {
    return _instanceCounts;
  }

  /**
   * Writes only this element's toString on one line; the description and the counts are not dumped
   * separately.
   */
  @Override
  public void dump(StringBuilder sb, String indent) {
    sb.append(indent).append(toString()).append("\n");
  }

  /**
   * Puts the id first, then the description if there is one, then every InstanceCount in map
   * order, and only then hands the filled builder to the superclass.
   */
  @Override
  protected Element anonymize(Element.Builder builder) throws OvfException {
    builder.attribute(Ovf.Ovf2.ID_ATTR, _id);
    if (_description != null) {
      builder.child(_description.anonymize());
    }
    for (InstanceCountElement count : _instanceCounts.values()) {
      builder.child(count.anonymize());
    }
    return super.anonymize(builder);
  }

  private final String _id;
  private MsgElement _description;
  private final Map<String, InstanceCountElement> _instanceCounts;


  /**
   * One InstanceCount entry whose values are fixed at construction; the range and ordering checks
   * live in Builder.build, which records errors through addError and then still constructs the
   * element.
   */
  public static class InstanceCountElement extends Element
                                           implements InstanceCount {
    private static final long serialVersionUID = 1L;

    protected InstanceCountElement(InstanceCountElement.Builder builder)
      throws OvfException {
      super(builder);
      _configuration = builder._configuration;
      _minimum = builder._minimum;
      _default = builder._default;
      _maximum = builder._maximum;
    }

    /**
     * The configuration name that these InstanceCount parameters applies to
     *  (optional) -- "" if not present (not null)
     *
     * @return   name of the configuration that these instance counts relates to
     */
    @Override
    public String getConfiguration() {
      return _configuration;
    }

    /**
     * The minimum number of instances of this VirtualSystemCollection for this
     * configuration.
     * (optional and default value is 1)
     *
     * @return   minimum number of instances
     */
    @Override
    public int getMinimum() {
      return _minimum;
    }

    /**
     * The default number of instances of this VirtualSystemCollection for this
     * configuration (required).
     *
     * @return  default number of instances
     */
    @Override
    public int getDefault() {
      return _default;
    }

    /**
     * The maximum number of instances of this VirtualSystemCollection for this
     * configuration -- to indicate infinity use -1.
     * (optional)
     *
     * @return   maximum number of instances
     */
    @Override
    public int getMaximum() {
      return _maximum;
    }

    /**
     * Leaves out each attribute that holds its builder default, so reading the output back gives
     * the same values: for example configuration "" with minimum 1, default 3 and maximum -1
     * writes only default="3".
     */
    @Override
    protected Element anonymize(Element.Builder builder) throws OvfException {
      if (!_configuration.isEmpty()) {
        builder.attribute(Ovf.Ovf2.CONFIGURATION_ATTR, _configuration);
      }
      if (_minimum != 1) {
        builder.attribute(Ovf.Ovf2.MINIMUM_ATTR, Integer.toString(_minimum));
      }
      builder.attribute(Ovf.Ovf2.DEFAULT_ATTR, Integer.toString(_default));
      // -1 means no upper bound, so a maximum is written only when it is 0 or more.
      if (_maximum > -1) {
        builder.attribute(Ovf.Ovf2.MAXIMUM_ATTR, Integer.toString(_maximum));
      }
      return super.anonymize(builder);
    }


    private final String _configuration;
    private final int _minimum;
    private final int _default;
    private final int _maximum;

    /**
     * Matches the builder's initial maximum; build skips both of its maximum checks when the
     * maximum still holds this value.
     */
    public static final int MAXIMUM_NOT_SET = -1;


    /**
     * Creates a builder with no parser context, for building an element in code rather than while
     * parsing.
     */
    public static InstanceCountElement.Builder newBuilder() {
      return new Builder(null);
    }

    public static Element.Builder builder() {
      return InstanceCountElement.newBuilder();
    }

    public static class Builder extends Element.Builder {
      public Builder(OvfParserContext ctx) {
        super(ctx);
      }

      @Override
      protected void seqSchema() {
        seqNone();
      }

      /**
       * A null configuration records an invalid-value error and is stored as "", so
       * getConfiguration never returns null.
       */
      public Builder configuration(String configuration) {
        if(configuration == null) {
          addInvalidAttributeValueError("configuration", "null");
          configuration = "";
        }
        _configuration = configuration;
        return this;
      }

      /**
       * A negative minimum records an error and is stored as 0, so the stored minimum is never
       * below 0.
       */
      public Builder minimumCount(int count) {
        if(count < 0) {
          addNegativeAttributeValueError(Ovf.Ovf2
                                                          .MINIMUM_ATTR.getLocalPart(),
                                                      count);
          count = 0;
        }
        _minimum = count;
        return this;
      }

      /**
       * Clamps a negative default to 0 after recording an error, which means a stored default
       * below 0 can only be the initial -1.
       */
      public Builder defaultCount(int count) {
        if(count < 0) {
          addNegativeAttributeValueError(
                                    "default",
                                    count);
          count = 0;
        }
        _default = count;
        return this;
      }

      /**
       * A negative maximum records an error and is stored as 0, so this method cannot put
       * MAXIMUM_NOT_SET back; that value only survives from the builder's initial state.
       */
      public Builder maximumCount(int count) {
        if(count < 0) {
          addNegativeAttributeValueError(Ovf.Ovf2
                                                          .MAXIMUM_ATTR.getLocalPart(),
                                                      count);
          count = 0;
        }
        _maximum = count;
        return this;
      }

      /**
       * Routes the four count attributes to their setters, converting the numeric ones with
       * intAttrValue; every other attribute goes to the superclass.
       */
      @Override
      public Builder attribute(QName name, String value) {
        if(Ovf.Ovf2.CONFIGURATION_ATTR.equals(name)) {
          configuration(value);
        } else if(Ovf.Ovf2.MINIMUM_ATTR.equals(name)) {
          minimumCount(intAttrValue(name, value));
        } else if(Ovf.Ovf2.DEFAULT_ATTR.equals(name)) {
          defaultCount(intAttrValue(name, value));
        } else if(Ovf.Ovf2.MAXIMUM_ATTR.equals(name)) {
          maximumCount(intAttrValue(name, value));
        } else {
          super.attribute(name, value);
        }
        return this;
      }


      @Override
      public InstanceCountElement build() throws OvfException {
        tagName(Ovf.Ovf2.INSTANCE_COUNT_QNAME);

        // The setters never store a negative default, so this is true only when default was never
        // given. The same initial -1 is also below the minimum of 1 or more, so the check further
        // down reports it a second time.
        if(_default < 0) {
          addRequiredAttributeError("default");
        }
        // Checks the minimum against the maximum only when a maximum was given: minimum 4 with
        // maximum 3 records an illegal minimum, while minimum 4 with no maximum passes.
        if((_maximum != MAXIMUM_NOT_SET) && (_minimum > _maximum)) {
          addError(new OvfIssue(getLocation(),
                                             OvfError.VALUE_ILLEGAL,
                                             OvfMessage
                                                 .ATTRIBUTE_VALUE_ILLEGAL,
                                             Integer.valueOf(_minimum),
                                             Ovf.Ovf2.MINIMUM_ATTR
                                                 .getLocalPart()));
        }
        // The default must lie between the minimum and the maximum, and only one error is
        // reported: minimum 2 with default 1 fails the lower bound and skips the upper check,
        // while minimum 1, default 5 and maximum 3 fails the upper bound.
        if(_default < _minimum) {
          addError(new OvfIssue(getLocation(),
                                             OvfError.VALUE_ILLEGAL,
                                             OvfMessage
                                                 .ATTRIBUTE_VALUE_NOT_GTE,
                                             Integer.valueOf(_default),
                                             Ovf.Ovf2.DEFAULT_ATTR.getLocalPart(),
                                             Integer.valueOf(_minimum)));
        } else if((_maximum != MAXIMUM_NOT_SET) && (_default > _maximum)) {
          addError(new OvfIssue(getLocation(),
                                             OvfError.VALUE_ILLEGAL,
                                             OvfMessage
                                                 .ATTRIBUTE_VALUE_NOT_LTE,
                                             Integer.valueOf(_default),
                                             Ovf.Ovf2.DEFAULT_ATTR.getLocalPart(),
                                             Integer.valueOf(_maximum)));
        }

        return new InstanceCountElement(this);
      }  // build()


      @Override
      public InstanceCountElement build(Element element)
                                                        throws OvfException {
        return (InstanceCountElement)super.build(element);
      }  // build()

      /**
       * Initial values: no configuration, minimum 1, default -1 so that a missing default can be
       * detected, and no maximum.
       */
      private String _configuration = "";
      private int _minimum = 1;
      private int _default = -1;
      private int _maximum = MAXIMUM_NOT_SET;
    }
  }  // InstanceCountElement


  public static ScaleOutSectionElement.Builder newBuilder() {
    return new Builder(null);
  }

  public static Element.Builder builder() {
    return ScaleOutSectionElement.newBuilder();
  }

  /**
   * Collects the id, the description and the InstanceCount entries, either through the setters or
   * from parsed attributes and children.
   */
  public static class Builder extends SectionElement.Builder {
    public Builder(OvfParserContext ctx) {
      super(ctx, "The number of VM instances");
    }

    /**
     * Declares the expected child order: an optional Description followed by one or more
     * InstanceCount elements.
     */
    @Override
    protected void seqSchema() {
      seqOpt(Ovf.Ovf2.DESCRIPTION);
      seqReqMany(Ovf.Ovf2.INSTANCE_COUNT_QNAME);
    }

    public Builder id(String id) {
      _id = id;
      return this;
    }

    /**
     * When schema checking is on, a second description records a multiple-element error; in every
     * case the last description given replaces the earlier one.
     */
    public Builder description(MsgElement description) {
      if (_checkSchema && (_description != null)) {
        OvfIssue issue =
          OvfIssue.createMultipleElementIssue(
                                    description.getLocation(),
                                    "Description");
        addError(issue);
      }
      _description = description;
      return this;
    }

    /**
     * Wraps the text in a MsgElement tagged as Description and passes it to the other description
     * method, so the duplicate check applies here too.
     */
    public Builder description(String description) throws OvfException {
      this.description(MsgElement.builder().build(
                                             Ovf.Ovf2.DESCRIPTION, description));
      return this;
    }

    /**
     * Entries are keyed by configuration, with "" as the entry for no configuration. A second
     * entry for the same key records an error and then replaces the first entry's value, while the
     * LinkedHashMap keeps the key at its first position.
     */
    public Builder instanceCount(InstanceCountElement count) {
      if(_instanceCounts.containsKey(count.getConfiguration())) {
        OvfIssue issue;
        if(count.getConfiguration().isEmpty()) {
          issue = new OvfIssue(count.getLocation(),
                                     OvfError.VALUE_ILLEGAL,
                                     OvfMessage.CONFIGURATION_DEFAULT_DUPLICATE);
        } else {
          issue = new OvfIssue(count.getLocation(),
                               OvfError.VALUE_ILLEGAL,
                               OvfMessage.CONFIGURATION_DUPLICATE,
                               count.getConfiguration());
        }
        addError(issue);
      }
      _instanceCounts.put(count.getConfiguration(), count);
      return this;
    }

    @Override
    public Builder attribute(QName name, String value) {
      if (Ovf.Ovf2.ID_ATTR.equals(name)) {
        id(value);
      } else {
        super.attribute(name, value);
      }
      return this;
    }

    @Override
    public Builder child(Element child) {
      // Builds Description and InstanceCount children with their own builders and hands the
      // results to description or instanceCount; a child that createElement returns as null is
      // dropped, and every other child goes to the superclass.
      if(Ovf.Ovf2.DESCRIPTION.equals(child.getQName())) {
        MsgElement msg = createElement(child,
                                  new MsgElement.Builder(getContext()));
        if (msg != null) {
          description(msg);
        }

      } else if(Ovf.Ovf2.INSTANCE_COUNT_QNAME.equals(child.getQName())) {
        InstanceCountElement countInfo =
            createElement(child,
                          new InstanceCountElement.Builder(getContext()));
        if(countInfo != null) { instanceCount(countInfo); }

      } else {
        super.child(child);
      }
      return this;
    }


    @Override
    public ScaleOutSectionElement build() throws OvfException {
      // The tag name is set and the id is required to be non-empty before the constructor copies
      // the builder's state.
      tagName(Ovf.Ovf2.SCALE_OUT_SECTION);
      checkRequiredAttributeNonEmpty("id", _id);
      return new ScaleOutSectionElement(this);
    }

    @Override
    public ScaleOutSectionElement build(Element section)
                                                    throws OvfException {
      checkBuildElement(section, Ovf.Ovf2.SCALE_OUT_SECTION);
      return (ScaleOutSectionElement)super.build(section);
    }


    private String _id;
    private MsgElement _description;
    /**
     * A LinkedHashMap keeps the entries in the order they were added, and anonymize writes them
     * back out in that order.
     */
    private final Map<String, InstanceCountElement> _instanceCounts =
      new LinkedHashMap<String, InstanceCountElement>();
  }  // Builder
}
