package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.handler.vmw.StorageSection;
import com.vmware.ovf.hardware.config.HardwareConfigurationProvider;
import com.vmware.ovf.hardware.config.HardwareVersionProvider;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.Section;

import java.util.Collection;

/**
 * Supplies envelope-wide lookups that the converter needs beyond the items of the hardware
 * section.
 */
public interface HardwareConverterContext {
    String getStorageGroupName(String storageRef);

    StorageSection getStorageSection(HardwareConverterInput hardwareConverterInput);

    EnvelopeElement.References.FileElement getFileElement(String backingFileRef);

    Collection<EnvelopeElement.References.FileElement> getFileElements();
    
    <T extends Section> T getSection(Class<T> sectionClass)
        throws MultipleElementsException;

    /**
     * Returns {@link HardwareConfigurationProvider} instance which will be used to
     * provide additional information about supported features and limitations.
     *
     * @return {@link HardwareConfigurationProvider}
     */
    HardwareConfigurationProvider getHardwareConfigurationProvider();

    /**
     * Returns {@link HardwareVersionProvider} instance which will be used to
     * provide additional information about supported HW versions and how to parse
     * them.
     *
     * @return {@link HardwareVersionProvider}
     */
    HardwareVersionProvider getHardwareVersionProvider();
}
