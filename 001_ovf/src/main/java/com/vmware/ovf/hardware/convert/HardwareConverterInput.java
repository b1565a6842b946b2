/*
 * Holds what a conversion reads: the RASD items of one configuration from a virtual hardware
 * section, plus that section and its virtual system. The main constructor parses the section's
 * items with RasdParser and keeps those of the named configuration. The two shorter constructors
 * look up the VirtualHardwareSectionElement in the virtual system and pass either the default
 * configuration or a given deployment option.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.handler.rasd.RasdParser;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.util.Collection;

public class HardwareConverterInput {
    private final Collection<ItemElement> itemElements;
    private final VirtualHardwareSectionElement virtualHardwareSectionElement;
    private final VirtualSystemElement virtualSystemElement;

    /**
     * Collects the items of the given hardware section that belong to the
     * given configuration.
     */
    public HardwareConverterInput(
        VirtualSystemElement virtualSystemElement,
        VirtualHardwareSectionElement hwElement,
        String configuration
    ) throws OvfException {
        // Parsing and configuration selection happen here, so any OvfException they raise is
        // thrown when the input is created rather than during conversion.
        RasdParser rasdParser = new RasdParser(hwElement.getItems());

        itemElements = rasdParser.getConfiguration(configuration);
        virtualHardwareSectionElement = hwElement;
        this.virtualSystemElement = virtualSystemElement;
    }
    /**
     * Adds a VirtualSystem-specific simplification over
     * {@link #HardwareConverterInput(VirtualSystemElement, VirtualHardwareSectionElement, String)}.
     */
    public HardwareConverterInput(VirtualSystemElement virtualSystemElement) throws OvfException {
        // Takes the configuration from EnvelopeUtils.getDefaultConfiguration, so only items of
        // that configuration are kept.
        this(
            virtualSystemElement, virtualSystemElement
                .findSection(VirtualHardwareSectionElement.class),
            EnvelopeUtils.getDefaultConfiguration()
        );
    }

    /**
     * Adds a VirtualSystem-specific simplification over
     * {@link #HardwareConverterInput(VirtualSystemElement, VirtualHardwareSectionElement, String)}.
     * 
     * @param deploymentOption
     *            Identifies the deployment option to parse.
     */
    public HardwareConverterInput(
        VirtualSystemElement virtualSystemElement, String deploymentOption
    ) throws OvfException {
        // Same section lookup as the one-argument form, but the deployment option names the
        // configuration whose items are kept.
        this(
            virtualSystemElement, virtualSystemElement
                .findSection(VirtualHardwareSectionElement.class),
            deploymentOption
        );
    }

    public Collection<ItemElement> getItemElements() {
        return itemElements;
    }

    public VirtualHardwareSectionElement getVirtualHardwareSectionElement() {
        return virtualHardwareSectionElement;
    }

    public VirtualSystemElement getVirtualSystemElement() {
        return virtualSystemElement;
    }
}
