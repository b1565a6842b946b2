/*
 * Resolves a VIM guest OS type string from an OVF OperatingSystemSection: a non-blank vmw-type
 * value is returned as is, and otherwise the numeric CIM OS id and version are mapped through
 * OsMap and the first mapped type is used.
 */
package com.vmware.ovf.os;

import com.vmware.ovf.handler.ovf11.OperatingSystemSection;
import com.vmware.ovf.util.OsMap;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OperatingSystemSectionUtils {
   private static final Logger logger =
         LoggerHelper.getLogger(OperatingSystemSectionUtils.class);

   public static String getOsId(OperatingSystemSection section) {
      logger.trace("Getting OS id from section...");

      // First check OS-specific (vmw-type) attribute and prefer it if present
      String vmwOsType = section.getVmxOsType();
      // isNotBlank means an empty or all-whitespace vmw-type is ignored and the CIM mapping is
      // used instead.
      if (StringUtils.isNotBlank(vmwOsType)) {
         logger.trace("Got {0} from vmw-type", vmwOsType);
         return vmwOsType;
      }

      // Otherwise use common 'id' attribute
      int cimType = section.getOsType();
      String cimVersion = section.getVersion();
      List<String> vimTypes = OsMap.getVimOsTypesFromCim(cimType, cimVersion);
      logger.trace("OS id {0} and version {1} map to {2}, will pick first",
            cimType,
            cimVersion,
            vimTypes);
      // The assert is checked only when assertions are enabled; otherwise an empty mapping makes
      // get(0) throw.
      assert !CollectionUtils.isEmpty(vimTypes);

      String vimType = vimTypes.get(0);
      return vimType;
   }
}
