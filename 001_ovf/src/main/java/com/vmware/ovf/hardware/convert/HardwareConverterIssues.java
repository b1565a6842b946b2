package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.OvfIssue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sorts issues by severity. Only errors withhold the hardware; infos and warnings never do.
 */
class HardwareConverterIssues {
    private final Collection<OvfIssue> infos = new ArrayList<OvfIssue>();
    private final Collection<OvfIssue> warnings = new ArrayList<OvfIssue>();
    private final Collection<OvfIssue> errors = new ArrayList<OvfIssue>();
	public void addInfo(OvfIssue issue) {
        infos.add(issue);
    }

	/**
	 * Returns the live list, which HardwareConverterResult shares.
	 */
	public Collection<OvfIssue> getInfos() {
        return infos;
    }

	public void addWarning(OvfIssue issue) {
        warnings.add(issue);
    }

	public Collection<OvfIssue> getWarnings() {
        return warnings;
    }

	public void addError(OvfIssue issue) {
        errors.add(issue);
    }

	public Collection<OvfIssue> getErrors() {
        return errors;
    }

	/**
	 * Tells if this instance contains any errors. In case of errors, the
	 * {@link HardwareConverter} does not produce a result.
	 * 
	 * @return true if there were any errors.
	 */
	public boolean hasBlockingIssues() {
		if (errors.size() > 0)
			return true;
		else
			return false;
	}

    @Override
    public String toString() {
    	return infos.size() + " infos, " + warnings.size() + " warnings, " +
    		errors.size() + " errors";
    }
}
