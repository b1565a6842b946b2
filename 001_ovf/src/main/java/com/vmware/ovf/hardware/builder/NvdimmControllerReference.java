/*
 * Reference type for NVDIMM controllers, with a shared INVALID_REFERENCE that wraps a null
 * controller instead of a real one.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.NvdimmController;

public class NvdimmControllerReference extends HardwareReference<NvdimmController> {
    public static final NvdimmControllerReference INVALID_REFERENCE = new NvdimmControllerReference(null);

    protected NvdimmControllerReference(NvdimmController entity) {
        super(entity);
    }
}
