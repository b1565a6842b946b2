/*
 * Unchecked exception for conversion failures, thrown by HardwareConverterResult.getHardware when
 * errors kept the hardware from being built. Each constructor passes its arguments straight to
 * RuntimeException, including the form that controls suppression and writable stack traces.
 */
package com.vmware.ovf.hardware.convert;

public class HardwareConverterException extends RuntimeException {
	private static final long serialVersionUID = -9093618692674336475L;

	public HardwareConverterException() {
        super();
    }

    public HardwareConverterException(String message, Throwable cause,
        boolean enableSuppression, boolean writableStackTrace) {
        super(
            message, cause, enableSuppression,
            writableStackTrace
        );
    }

    public HardwareConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    public HardwareConverterException(String message) {
        super(message);
    }

    public HardwareConverterException(Throwable cause) {
        super(cause);
    }

}
