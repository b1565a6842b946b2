/*
 * Builds an Nvdimm, its optional dynamic-disk info and its images, then ties it to a controller
 * when finished. Images built through beginImage are appended to this entity by an inner callback.
 * setControllerReference must be called before finishing, because onFinish reads the controller
 * from that reference and links the two in both directions.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.DiskDynamicInfo;
import com.vmware.ovf.hardware.model.Image;
import com.vmware.ovf.hardware.model.Nvdimm;
import com.vmware.ovf.hardware.model.NvdimmController;

public class NvdimmBuilder extends NestedHardwareBuilderSimple<Nvdimm> implements DiskSectionAwareBuilder, ImageAwareBuilder {
    /**
     * The callback is an inner, non-static class, so each one adds images to the entity of the
     * builder that created it.
     */
    private final AddImageToNvdimmCallback addImageCallback = new AddImageToNvdimmCallback();
    private HardwareReference<NvdimmController> controllerReference;

    public NvdimmBuilder(final AddCallback<Nvdimm> callback) {
        super(callback);
    }

    @Override
    protected Nvdimm createEntity() {
        return new Nvdimm();
    }

    @Override
    protected void onFinish(final Nvdimm nvdimm) {
        super.onFinish(nvdimm);

        assert controllerReference != null;
        assert controllerReference.getEntity() != null;
        assert this.entity.getUnitNumber() != -1;
        // A dynamically sized disk must leave capacity at its unset value -1, so supplying both a
        // capacity and dynamic info is rejected; all these checks apply only with assertions
        // enabled.
        assert this.entity.getDynamicInfo() == null || this.entity.getCapacity() == -1L;

        final NvdimmController controller = controllerReference.getEntity();
        // Both sides of the link are set, so the module knows its controller and the controller
        // lists the module.
        nvdimm.setNvdimmController( controller);
        controller.addNvdimm( nvdimm);
    }

    @Override
    public ImageBuilder beginImage() {
        return new ImageBuilder(addImageCallback);
    }

    @Override
    public void setCapacity(final long numBytes) {
        this.entity.setCapacity(numBytes);
    }

    @Override
    public void setDynamicDiskAllocationUnit(final long size) {
        this.ensureDynamicInfo().setAllocationUnit(size);
    }

    @Override
    public void setDynamicDiskCapacityPropertyKey(final String key) {
        this.ensureDynamicInfo().setCapacityPropertyKey(key);
    }

    @Override
    public void setPopulatedSize(final long numBytes) {
        this.entity.setPopulatedSize(numBytes);
    }

    public void setUnitNumber(final int unitNumber) {
        this.entity.setUnitNumber(unitNumber);
    }

    public void setStorageGroupName(final String storageGroupName) {
        this.entity.setStorageGroupName(storageGroupName);
    }

    public void setControllerReference(final HardwareReference<NvdimmController> reference) {
        this.controllerReference = reference;
    }

    /**
     * Creates and attaches DiskDynamicInfo on first use, so the allocation-unit and capacity-key
     * setters, called in either order, write into the same object.
     */
    private DiskDynamicInfo ensureDynamicInfo() {
        DiskDynamicInfo dynamicInfo = this.entity.getDynamicInfo();
        if(null == dynamicInfo) {
            dynamicInfo = new DiskDynamicInfo();
            this.entity.setDynamicInfo(dynamicInfo);
        }
        
        return dynamicInfo;
    }

    private class AddImageToNvdimmCallback implements ImageBuilder.AddCallback {
        @Override
        public void add(final Image image) {
        	entity.addImage(image);
        }
    }

}
