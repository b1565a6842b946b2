/*
 * Models a placement section that carries only a required group attribute naming a placement
 * group. The Builder takes the group from the matching attribute and passes any other attribute to
 * the base builder. build checks that the group is present and constructs the element, and
 * anonymize writes the group back out.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

public class PlacementSectionElement extends SectionElement implements PlacementSection {
  private static final long serialVersionUID = 1L;
  private final String _group;

  protected PlacementSectionElement(Builder builder) throws OvfException {
    super(builder);
    _group = builder._group;
  }

  public String getGroup() {
    return _group;
  }

  public void dump(StringBuilder sb, String indent) {
    sb.append(indent).append(toString()).append("\n");
  }

  @Override
  protected Element anonymize(Element.Builder builder) throws OvfException {
    builder.attribute(Ovf.Ovf2.GROUP_ATTR, _group);
    return super.anonymize(builder);
  }

  public static Builder newBuilder() {
    return new Builder(null);
  }

  public static Element.Builder builder() {
    return newBuilder();
  }

  public static class Builder extends SectionElement.Builder {
    private String _group;

    public Builder(OvfParserContext ctx) {
      super(ctx, "Placement policy group reference");
    }

    /**
     * Overridden with an empty body, so no child elements are declared for this section.
     */
    @Override
    protected void seqSchema() {
      // none
    }

    public Builder group(String group) {
      _group = group;
      return this;
    }

    @Override
    public Builder attribute(QName name, String value) {
      if (Ovf.Ovf2.GROUP_ATTR.equals(name))
        group(value);
      else
        super.attribute(name, value);

      return this;
    }

    @Override
    public PlacementSectionElement build() throws OvfException {
      tagName(Ovf.Ovf2.PLACEMENT_SECTION);
      // The group is only required to be present here; whether it names an existing placement
      // group is checked by the section handler.
      checkRequiredAttribute(Ovf.Ovf2.GROUP_ATTR.getLocalPart(), _group);
      return new PlacementSectionElement(this);
    }

    @Override
    public PlacementSectionElement build(Element section) throws OvfException {
      checkBuildElement(section, Ovf.Ovf2.PLACEMENT_SECTION);
      return (PlacementSectionElement) super.build(section);
    }
  }
}
