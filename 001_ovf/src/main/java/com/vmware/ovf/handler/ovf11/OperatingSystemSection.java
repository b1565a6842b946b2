/*
 * Read-only view of an operating system section: numeric type, extension type string, version and
 * description.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

public interface OperatingSystemSection extends
      Section {

   int getOsType();

   String getVmxOsType();

   String getVersion();

   Msg getDescription();
}
