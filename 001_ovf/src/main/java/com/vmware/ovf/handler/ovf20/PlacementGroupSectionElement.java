/*
 * Models a placement group section with a required id and policy, plus an optional policy id,
 * name, priority and a single Description child. The Builder maps each incoming attribute to a
 * setter: it validates and lower-cases the policy and parses the priority as an int. A Description
 * child becomes a MsgElement. build checks the required attributes and passes the builder to the
 * constructor, which copies every value. anonymize writes the values back as attributes and a
 * child, leaving out those still at their defaults.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

public class PlacementGroupSectionElement extends SectionElement implements PlacementGroupSection {
  private static final long serialVersionUID = 1L;

  /**
   * Qualified names for the optional priority, name and policy id attributes, used both when
   * reading attributes and when writing them back in anonymize.
   */
  public static final javax.xml.namespace.QName ATTR_PRIORITY_QNAME = new javax.xml.namespace.QName("http://www.vmware.com/schema/ovf", "priority");
  public static final javax.xml.namespace.QName ATTR_NAME_QNAME = new javax.xml.namespace.QName("http://www.vmware.com/schema/ovf", "name");
  public static final javax.xml.namespace.QName ATTR_POLICY_ID_QNAME = new javax.xml.namespace.QName("http://www.vmware.com/schema/ovf", "policyId");

  private final String _name;
  private final String _id;
  private final String _policy;
  private final String _policyId;
  private final int _priority;
  private final MsgElement _description;
  /**
   * Priority used when the attribute is absent; anonymize omits the attribute at this value.
   */
  public static final int DEFAULT_PRIORITY = 0;

  protected PlacementGroupSectionElement(Builder builder) throws OvfException {
    super(builder);
    _id = builder._id;
    _policy = builder._policy;
    _policyId = builder._policyId;
    _priority = builder._priority;
    _description = builder._description;
    _name = builder._name;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getId() {
    return _id;
  }

  @Override
  public String getPolicy() {
    return _policy;
  }

  @Override
  public String getPolicyId() {
    return _policyId;
  }

  @Override
  public int getPriority() {
    return _priority;
  }

  @Override
  public MsgElement getDescription() {
    return _description;
  }

  public void dump(StringBuilder sb, String indent) {
    sb.append(indent).append(toString()).append("\n");
  }

  @Override
  protected Element anonymize(Element.Builder builder) throws OvfException {
    builder.attribute(Ovf.Ovf2.ID_ATTR, _id);
    builder.attribute(Ovf.Ovf2.POLICY_ATTR, _policy);

    if (_policyId != null)
      builder.attribute(PlacementGroupSectionElement.ATTR_POLICY_ID_QNAME, _policyId);

    // A priority of 0 is not written, so both priority="0" on input and an absent priority come
    // out without the attribute, while 5 is written as "5".
    if (_priority != DEFAULT_PRIORITY)
      builder.attribute(PlacementGroupSectionElement.ATTR_PRIORITY_QNAME, Integer.toString(_priority));

    if (_name != null)
      builder.attribute(PlacementGroupSectionElement.ATTR_NAME_QNAME, _name);

    if (_description != null)
      builder.child(_description.anonymize());

    return super.anonymize(builder);
  }

  public static Builder newBuilder() {
    return new Builder(null);
  }

  public static Element.Builder builder() {
    return newBuilder();
  }

  public static class Builder extends SectionElement.Builder {
    private String _name = null;
    private String _id;
    private String _policy;
    private String _policyId;
    private int _priority = DEFAULT_PRIORITY;
    private MsgElement _description;

    public Builder(OvfParserContext ctx) {
      super(ctx, "Placement policy for group of VMs");
    }

    /**
     * Declares Description as the only child in the expected sequence, and an optional one.
     */
    @Override
    protected void seqSchema() {
      seqOpt(Ovf.Ovf2.DESCRIPTION);
    }

    public Builder name(String name) {
      _name = name;
      return this;
    }

    public Builder id(String id) {
      _id = id;
      return this;
    }

    public Builder policy(String policy) {
      // Any value other than availability or affinity, in any case, is reported, including null,
      // yet it is still stored lower-cased: "Affinity" becomes "affinity" and "spread" stays
      // "spread".
      if (!PlacementGroupSection.Policy.AVAILABILITY.equalsIgnoreCase(policy) && !PlacementGroupSection.Policy.AFFINITY.equalsIgnoreCase(policy))
        addError(OvfIssue.createInvalidAttributeValueIssue(getLocation(), Ovf.Ovf2.POLICY_ATTR, policy));
      _policy = StringUtils.lowerCase(policy);
      return this;
    }

    public Builder policyId(String policyId) {
      _policyId = policyId;
      return this;
    }

    public Builder priority(int priority) {
      _priority = priority;
      return this;
    }

    public Builder description(MsgElement description) {
      // A second Description is reported only when _checkSchema is set.
      if (_checkSchema && _description != null) {
        OvfIssue issue = OvfIssue.createMultipleElementIssue(description.getLocation(), "Description");
        addError(issue);
        // Replace previous value with new value
      }

      _description = description;
      return this;
    }

    public Builder description(String description) throws OvfException {
      // Wraps plain text in a MsgElement tagged as a Description, then goes through the same
      // duplicate check.
      description(MsgElement.builder().build(Ovf.Ovf2.DESCRIPTION, description));
      return this;
    }

    @Override
    public Builder attribute(QName name, String value) {
      if (Ovf.Ovf2.ID_ATTR.equals(name)) {
        id(value);
      } else if (Ovf.Ovf2.POLICY_ATTR.equals(name)) {
        policy(value);
      } else if (PlacementGroupSectionElement.ATTR_POLICY_ID_QNAME.equals(name)) {
        policyId(value);
      } else if (PlacementGroupSectionElement.ATTR_PRIORITY_QNAME.equals(name)) {
        priority(intAttrValue(name, value));
      } else if (PlacementGroupSectionElement.ATTR_NAME_QNAME.equals(name)) {
        name(value);
      } else {
        super.attribute(name, value);
      }

      return this;
    }

    @Override
    public Builder child(Element child) {
      if (Ovf.Ovf2.DESCRIPTION.equals(child.getQName())) {
        // createElement may return null, in which case no description is set and no duplicate is
        // reported.
        MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
        if (msg != null)
          description(msg);
      } else {
        super.child(child);
      }
      return this;
    }

    @Override
    public PlacementGroupSectionElement build() throws OvfException {
      tagName(Ovf.Ovf2.PLACEMENT_GROUP_SECTION);

      // Only id and policy are required, and they use checkRequiredAttribute rather than the
      // non-empty variant used for file elements.
      checkRequiredAttribute("id", _id);
      checkRequiredAttribute(Ovf.Ovf2.POLICY_ATTR.getLocalPart(), _policy);

      return new PlacementGroupSectionElement(this);
    }

    @Override
    public PlacementGroupSectionElement build(Element section) throws OvfException {
      checkBuildElement(section, Ovf.Ovf2.PLACEMENT_GROUP_SECTION);
      return (PlacementGroupSectionElement) super.build(section);
    }
  }

}
