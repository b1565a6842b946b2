/*
 * Unchecked HardwareConverterException subtype carrying only a message, with no cause or
 * suppression options.
 */
package com.vmware.ovf.hardware.convert;

public class HardwareConverterOvfFormatException extends HardwareConverterException {
	private static final long serialVersionUID = -7474572139777224535L;

	public HardwareConverterOvfFormatException(String message) {
        super(message);
    }

}
