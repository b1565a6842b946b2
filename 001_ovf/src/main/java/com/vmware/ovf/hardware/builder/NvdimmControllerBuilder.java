/*
 * Builds an NvdimmController whose bus number must be set before finishing. The finished entity is
 * wrapped in an NvdimmControllerReference rather than a plain reference, a type that
 * NvdimmBuilder.setControllerReference accepts.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.model.NvdimmController;

public class NvdimmControllerBuilder extends NestedHardwareBuilderSimple<NvdimmController> implements BusNumberAwareBuilder {
    public NvdimmControllerBuilder(final AddCallback<NvdimmController> callback) {
        super(callback);
    }

    @Override
    protected NvdimmController createEntity() {
        return new NvdimmController();
    }

    @Override
    protected NvdimmControllerReference createReference(final NvdimmController entity) {
        return new NvdimmControllerReference(entity);
    }

    @Override
    protected void onFinish(final NvdimmController nvdimmController) {
        super.onFinish(nvdimmController);

        assert entity != null;
        // -1 means the bus number was never set; this is checked only with assertions enabled.
        assert entity.getBusNumber() != -1;
    }

    @Override
    public void setBusNumber(final int busNumber) {
        this.entity.setBusNumber(busNumber);
    }

    @Override
    public Integer getBusNumber() {
        final int busNumber = this.entity.getBusNumber();
        // The entity stores a plain int, so the value goes through HardwareCommons.getNullIfNotSet
        // to give callers an Integer.
        return HardwareCommons.getNullIfNotSet(busNumber);
    }
}
