/*
 * Holds a conversion's outcome: the built Hardware, or null, and the info, warning and error
 * lists. create fills in the hardware only when no errors were recorded, and getHardware turns a
 * null hardware into an exception.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.hardware.builder.HardwareBuilder;
import com.vmware.ovf.hardware.model.Hardware;

import java.util.Collection;

public class HardwareConverterResult {
	private final Hardware hardware;
	private final Collection<OvfIssue> infos;
	private final Collection<OvfIssue> warnings;
	private final Collection<OvfIssue> errors;

	public HardwareConverterResult(
		Hardware hardware, Collection<OvfIssue> infos,
		Collection<OvfIssue> warnings, Collection<OvfIssue> errors
	) {
		this.hardware = hardware;
		this.infos = infos;
		this.warnings = warnings;
		this.errors = errors;
	}

	public Collection<OvfIssue> getInfos() {
		return infos;
	}

	public Collection<OvfIssue> getWarnings() {
		return warnings;
	}

	public Collection<OvfIssue> getErrors() {
		return errors;
	}

	/**
	 * With errors, the exception message lists them; a null hardware without errors yields
	 * IllegalStateException instead.
	 */
	public Hardware getHardware() throws HardwareConverterException {
		if (hardware == null) {
			if (errors.size() > 0)
				throw new HardwareConverterException(
					"There were " + errors.size() + " errors: " + errors + ", " +
					"so could not convert OVF"
				);
			else
				throw new IllegalStateException(
					"There were no errors, yet the result has not been set!?"
				);
		} else
			return hardware;
	}
	static HardwareConverterResult create(HardwareBuilder builder, HardwareConverterIssues issues) {
		Hardware hardware;
		// Only errors block the hardware; infos and warnings are passed through without preventing
		// a result.
		if (!issues.hasBlockingIssues())
			hardware = builder.getResult();
		else {
			hardware = null;
		}
		// These are the same lists HardwareConverterIssues holds, passed on without copying.
		Collection<OvfIssue> infos = issues.getInfos();
		Collection<OvfIssue> warnings = issues.getWarnings();
		Collection<OvfIssue> errors = issues.getErrors();

		return new HardwareConverterResult(
			hardware, infos, warnings, errors
		);
	}
}
