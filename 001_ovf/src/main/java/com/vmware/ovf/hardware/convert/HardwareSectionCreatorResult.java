package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A POJO for collecting all data resulting from a call to
 * {@link HardwareSectionCreator#createHardwareSection(HardwareSectionCreatorInput, HardwareSectionCreatorContext)}.
 */
public class HardwareSectionCreatorResult {
   /**
    * Used only to log a build failure before it is turned into an AssertionError.
    */
   private static final Logger logger = LoggerHelper.getLogger(HardwareSectionCreatorResult.class);

   /** The resulting virtual hardware section. */
   private final VirtualHardwareSectionElement section;

   /** The warnings recorded while creating the hardware section. */
   private final Collection<OvfIssue> warnings;

   /** The errors recorded while creating the hardware section. */
   private final Collection<OvfIssue> errors;

   /**
    * The collections are stored by reference. The section is null whenever errors were recorded.
    */
   public HardwareSectionCreatorResult(
         final VirtualHardwareSectionElement section,
         final Collection<OvfIssue> warnings,
         final Collection<OvfIssue> errors) {
      this.section = section;
      this.warnings = warnings;
      this.errors = errors;
   }

   /**
    * Gets the warnings issued during the creation of the hardware section.
    *
    * @return the warnings
    */
   public Collection<OvfIssue> getWarnings() {
      return warnings;
   }

   /**
    * Gets the errors issued during the creation of the hardware section.
    *
    * @return the errors
    */
   public Collection<OvfIssue> getErrors() {
      return errors;
   }

   /**
    * Gets the virtual hardware section element of this result.
    *
    * @return the virtual hardware section element; <code>null</code> if errors were recorded
    */
   public VirtualHardwareSectionElement getSection() {
      return section;
   }

   /**
    * Return a new collection containing the elements of both <code>lhs</code> and
    * <code>rhs</code>.
    * The returned collection may be modified.
    *
    * @param lhs first collection
    * @param rhs second collection
    *
    * @return concatenated collection of <code>lhs</code> and <code>rhs</code>
    */
   private static Collection<OvfIssue> concat(final Collection<OvfIssue> lhs,
                                              final Collection<OvfIssue> rhs) {
      // Sized up front to hold both inputs. The lhs elements come first, followed by the rhs
      // elements.
      final Collection<OvfIssue> result = new ArrayList<>(lhs.size() + rhs.size());
      result.addAll(lhs);
      result.addAll(rhs);
      return result;
   }

   /**
    * The section is built only when neither the formatter issues nor the builder reports an error.
    * Issues from both sources are merged either way.
    */
   static HardwareSectionCreatorResult create(
         final VirtualHardwareSectionElement.Builder builder,
         final HardwareSectionCreatorIssues issues) {
      final VirtualHardwareSectionElement section;
      // Building despite errors could yield an incomplete section, so the result carries null
      // instead.
      if (issues.hasBlockingIssues() || builder.hasErrors()) {
         // Only build the section if no errors have been recorded.
         section = null;
      } else {
         try {
            // Reaching build() means no error was recorded. A failure here is therefore treated as
            // an internal inconsistency, not a user-facing issue.
            section = builder.build();
         } catch (OvfException e) {
            final String msg = new StringBuilder()
                  .append("Error building HW section: ")
                  .append(e.getMessage()).toString();
            logger.error(e,
                         msg);
            // Callers never see OvfException from create(); the message is logged and rethrown as
            // an AssertionError.
            throw new AssertionError(msg);
         }
      }

      // Builder issues are listed before formatter issues in both merged lists.
      final Collection<OvfIssue> warnings = concat(builder.getWarnings(),
                                                   issues.getWarnings());
      final Collection<OvfIssue> errors = concat(builder.getErrors(),
                                                 issues.getErrors());

      return new HardwareSectionCreatorResult(section,
                                              warnings,
                                              errors);
   }

}
