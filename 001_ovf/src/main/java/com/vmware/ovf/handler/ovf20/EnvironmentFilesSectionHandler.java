/*
 * Registers the environment files section and supplies its builder. After parsing, it checks that
 * each file entry points at a file declared in the envelope's References. validate gathers the
 * matching sections from the envelope and runs validateFileReferences on each one, adding one
 * error to the result for every reference that does not resolve.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.SectionElement;

import java.util.List;

public class EnvironmentFilesSectionHandler extends AbstractSectionHandler {
  public EnvironmentFilesSectionHandler() {
    super(Ovf.Ovf2.ENVIRONMENT_FILES_SECTION);
  }

  public OvfSectionHandler.Restriction getRestrictionVs() {
    // At most one such section is allowed where this restriction applies.
    return OvfSectionHandler.Restriction.ZERO_OR_ONE;
  }

  public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
    return new EnvironmentFilesSectionElement.Builder(ctx);
  }

  public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result) {
    List<EnvironmentFilesSectionElement> sections = EnvelopeUtils.getSections(ost, EnvironmentFilesSectionElement.class, true);

    for (EnvironmentFilesSectionElement section : sections) {
      validateFileReferences(ost, section, result);
    }
  }

  private void validateFileReferences(EnvelopeElement ost, EnvironmentFilesSectionElement section, OvfResult<?> result) {
    EnvelopeElement.References references = ost.getReferences();
    for (EnvironmentFilesSectionElement.EnvironmentFileElement file : section.getEnvironmentFiles()) {
      String fileRef = file.getFileRef();
      // A null fileRef is skipped here, leaving a missing reference to the builder's
      // required-attribute check.
      if (fileRef == null || references.containsFile(fileRef))
        continue;

      // The issue carries the missing value, the attribute name and the References section name,
      // for example fileRef "f9" not found in References.
      result.addError(new OvfIssue(file.getLocation(),
                                   OvfError.VALUE_ILLEGAL,
                                   OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
                                   fileRef,
                                   "fileRef",
                                   "References"));
    }
  }
}
