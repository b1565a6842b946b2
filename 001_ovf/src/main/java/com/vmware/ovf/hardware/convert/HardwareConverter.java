/*
 * Runs one conversion: parses the input into a fresh HardwareBuilder while collecting issues,
 * calls build, then wraps both in a result whose hardware is null when any error was recorded.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.builder.HardwareBuilder;

public class HardwareConverter {
    public static HardwareConverterResult parseHardwareSection(HardwareConverterInput input, HardwareConverterContext context) {
        HardwareBuilder builder = new HardwareBuilder();
        HardwareConverterIssues issues = new HardwareConverterIssues();
        HardwareSectionParser.parseHardwareSection(
            input, context, builder, issues
        );
        builder.build();

        HardwareConverterResult result = HardwareConverterResult.create(
            builder, issues
        );
        return result;
    }
}
