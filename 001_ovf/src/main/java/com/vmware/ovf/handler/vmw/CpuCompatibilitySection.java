package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Section;

import java.util.Collection;

/**
 * CpuCompatibilitySection component interface. 
 * CPU compatibility requirements for the Virtual Machine described in the OVF package
 * Inside of VirtualSystem  and VirtualSystemCollection:
<pre> &lt;element ref="CpuCompatibilitySection" minOccurs="0" maxOccurs="1"/&gt;
 </pre>
<pre>   CpuCompatibilitySection:
     Attributes:
     Children:
       Info minOccurs="1" maxOccurs="1" http://schemas.dmtf.org/ovf/envelope/1
       Level minOccurs="1" maxOccurs="unbounded"
</pre>
 *  Like:<br>
 *  <pre>&lt;CpuCompatibilitySection&gt;
 *    &lt;ovf:Info&gt;CPU compatibility requirements&lt;/ovf:Info&gt;
 *  &lt;/CpuCompatibilitySection&gt;
 *  </pre>
 */
public interface CpuCompatibilitySection extends Section {
	
	/**
	 * Get the levels of this element
	 * @return the levels
	 */
	public Collection<? extends Level> getLevels();
	
	/**
	 * Level element used by the CpuCompatibilitySection element.
     * <pre>   Level:
 *     Attributes:
  *      level, vendor, eax, ebx, ecx, edx
*     Children:
  *     None    
*   </pre>
 */
public static interface Level {
	/**
	 * Get the level
	 * @return the level
	 */
	public int getLevel();
	/**
	 * Gets the vendor
	 * @return the vendor
	 */
	public String getVendor();
	/**
	 * Gets the eax register mask
	 * @return the eax register mask
	 */
	public String getEax();
	/**
	 * Gets the ebx register mask
	 * @return the ebx register mask
	 */
	public String getEbx();
	/**
	 * Gets the ecx register mask
	 * @return the ecx register mask
	 */
	public String getEcx();
	/**
	 * Gets the edx register mask
	 * @return the edx register mask
	 */
	public String getEdx();
}
}
