package com.vmware.ovf.hardware.model;

/**
 * Implementations in this package return -1 from getUnitNumber until a unit number is set.
 */
public interface DiskControllerAware {    

   /**
    * The controller that this item is connected to.
    * @return Disk controller of this unit, or null if no controller is specified.
    */
   public DiskController getDiskController();

   /**
    * Unit number for this item in its disk controller.
    * @return Unit number, the meaning of which depends on the type of device connected to the controller.
    */
   public int getUnitNumber();
      
}
