package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Section;

/**
 * 'StorageSection' interface
 */
public interface StorageSection extends Section {
   
   /**
    * @return 'group' attribute
    */
   public String getGroup();
   
}
