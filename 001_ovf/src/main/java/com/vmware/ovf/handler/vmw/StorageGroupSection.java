package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

/**
 * 'StorageGroupSection' interface.
 * Storage policy groups are to be referenced by StorageSection.
 */
public interface StorageGroupSection extends Section {

   /**
    * @return 'id' attribute of StorageGroupSection tag
    */
   public String getId();

   /**
    * @return 'name' attribute of StorageGroupSection tag
    */
   public String getName();

   /**
    * @return optional Description tag, may be null
    */
   public Msg getDescription();

}
