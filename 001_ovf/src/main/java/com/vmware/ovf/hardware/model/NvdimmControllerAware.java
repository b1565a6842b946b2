package com.vmware.ovf.hardware.model;

public interface NvdimmControllerAware {    
    
    /**
     * The controller that this item is connected to.
     * @return NVDIMM controller of this unit, or null if no controller is specified.
     */
    public NvdimmController getNvdimmController();  
             
    
    /**
     * Implementations in this package return -1 until a unit number is set.
     */
    public int getUnitNumber();
         
}
