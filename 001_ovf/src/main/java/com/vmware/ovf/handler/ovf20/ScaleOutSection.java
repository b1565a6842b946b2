package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

import java.util.Map;

/**
 * Specifies the number of instances of a VirtualSystemCollection when
 * deploying; the counts may differ between deployment configurations.
 *
 * (This class represents a ScaleOutSection_Type complex type in the OVF schema).
 */
public interface ScaleOutSection extends Section {
  /**
   * The id attribute. For each VirtualSystemCollection, validation requires it to match a child of
   * that collection, and no two ScaleOutSections of the same collection may use the same id.
   */
  public String getOvfId();

  /**
   * Get the description for this element (element to use for localization).
   *
   * @return     localizable info
   */
  public Msg getDescription();

  /**
   * Get Map<configuration, InstanceCount>.
   *
   * @return   Map<configuration, InstanceCount> (unmodifiable)
   */
  Map<String, ? extends InstanceCount> getInstanceCounts();

  /**
   * The &lt;InstanceCount&gt; element represents instance count section
   * information.
   *
   * (This class represents a InstanceCount_Type complex type in the OVF schema).
   */
  public interface InstanceCount {
    /**
     * The configuration name that these InstanceCount parameters applies to
     *  (optional) -- "" if not present (not null)
     *
     * @return   name of the configuration that these instance counts relates to
     */
    String getConfiguration();

    /**
     * The minimum number of instances of this VirtualSystemCollection for this
     * configuration.
     * (optional and default value is 1)
     *
     * @return   minimum number of instances
     */
    int getMinimum();

    /**
     * The default number of instances of this VirtualSystemCollection for this
     * configuration (required).
     *
     * @return  default number of instances
     */
    int getDefault();

    /**
     * The maximum number of instances of this VirtualSystemCollection for this
     * configuration -- to indicate infinity use -1.
     * (optional)
     *
     * @return   maximum number of instances
     */
    int getMaximum();

  }
}
