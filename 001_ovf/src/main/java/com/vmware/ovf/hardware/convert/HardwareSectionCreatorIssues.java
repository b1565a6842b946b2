package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.OvfIssue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An encapsulation for warnings and errors issued by the {@link HardwareSectionFormatter}.
 */
class HardwareSectionCreatorIssues {
   /** The warnings recorded by the <code>HardwareSectionFormatter</code>. */
   private final Collection<OvfIssue> warnings;

   /** The errors recorded by the <code>HardwareSectionFormatter</code>. */
   private final Collection<OvfIssue> errors;

   /**
    * Instantiates the <code>HardwareSectionCreatorIssues</code> object with empty warnings/errors collections.
    * Subsequent warnings/errors should be added using the corresponding <code>add...()</code> methods.
    *
    * @see #addWarning(com.vmware.ovf.OvfIssue)
    * @see #addError(com.vmware.ovf.OvfIssue)
    */
   HardwareSectionCreatorIssues() {
      // Both lists start empty. The getters return these live lists, not copies.
      this.warnings = new ArrayList<>();
      this.errors = new ArrayList<>();
   }

   public void addWarning(OvfIssue issue) {
      warnings.add(issue);
   }

   public Collection<OvfIssue> getWarnings() {
      // Adding to the returned collection changes this object's warnings.
      return warnings;
   }

   public void addError(OvfIssue issue) {
      errors.add(issue);
   }

   public Collection<OvfIssue> getErrors() {
      return errors;
   }

   /**
    * One error is enough to block. Warnings never block, however many there are.
    */
   public boolean hasBlockingIssues() {
      return (errors.size() > 0);
   }

}
