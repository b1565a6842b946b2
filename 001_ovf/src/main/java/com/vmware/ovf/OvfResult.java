package com.vmware.ovf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This class allows results for a method on a class to be returned. This allows
 * the call to report the success as well as any errors, warnings, or infos
 * generated.
 * <p>
 * The result of the method's operation is only available when no errors were
 * recorded.
 */
public class OvfResult<T> {
   /**
    * The three issue lists are final and created in the constructor, so they are never null.
    * _result stays null until setResult is called.
    */
   private final List<OvfIssue> _errors;
   private final List<OvfIssue> _warnings;
   private final List<OvfIssue> _infos;
   private T _result;

   /**
    * Creates a new OvfResult.
    */
   public OvfResult() {
      _errors = new ArrayList<OvfIssue>();
      _warnings = new ArrayList<OvfIssue>();
      _infos = new ArrayList<OvfIssue>();
   }

   /**
    * Returns the errors found during the process of the matching method.
    *
    * @return The collection of errors generated
    */
   public Collection<OvfIssue> getErrors() {
      // This is a read-only view over the live list, not a copy. Issues added later show up in a
      // view obtained earlier.
      return Collections.unmodifiableCollection(_errors);
   }

   /**
    * Returns the warnings found during the process of the matching method.
    *
    * @return The collection of warnings generated
    */
   public Collection<OvfIssue> getWarnings() {
      return Collections.unmodifiableCollection(_warnings);
   }

   /**
    * Returns the infos found during the process of the matching method.
    *
    * @return The collection of infos generated
    */
   public Collection<OvfIssue> getInfos() {
      return Collections.unmodifiableCollection(_infos);
   }

   /**
    * Adds an issue to this result. It will sort it into the appropriate list
    * base on the <code>isError</code> parameter.
    *
    * @param issue   The issue to add
    * @param isError If true, add this to the errors list; otherwise add it to the
    *                warnings list
    */
   public void addIssue(OvfIssue issue, boolean isError) {
      // There is no info branch here; infos can only be added through addInfo.
      if (isError) {
         addError(issue);
      } else {
         addWarning(issue);
      }
   }

   /**
    * Adds an error to the list of errors on the result.
    *
    * @param error The error to add
    */
   public void addError(OvfIssue error) {
      _errors.add(error);
   }

   /**
    * Adds the errors found during the process of the these methods.
    *
    * @param errors The errors to copy to this result
    */
   public void addErrors(Collection<OvfIssue> errors) {
      // A null collection throws NullPointerException at size(). An empty one leaves the list
      // untouched.
      if (errors.size() > 0) {
         _errors.addAll(errors);
      }
   }

   /**
    * If the results indicate errors on the result.
    *
    * @return true if error exist
    */
   public boolean hasErrors() {
      return !_errors.isEmpty();
   }

   /**
    * Adds a warning to the list of warnings on the result.
    *
    * @param warning The warning to add
    */
   public void addWarning(OvfIssue warning) {
      _warnings.add(warning);
   }

   /**
    * Adds the warnings found during the process of the these methods.
    *
    * @param warnings The warnings to copy to this result
    */
   public void addWarnings(Collection<OvfIssue> warnings) {
      if (warnings.size() > 0) {
         _warnings.addAll(warnings);
      }
   }

   /**
    * If the results indicate warnings on the result.
    *
    * @return true if warnings exist
    */
   public boolean hasWarnings() {
      return !_warnings.isEmpty();
   }

   /**
    * Adds an info to the list of infos on the result.
    *
    * @param info The info to add
    */
   public void addInfo(OvfIssue info) {
      _infos.add(info);
   }

   /**
    * Adds the infos found during the process of the these methods.
    *
    * @param infos The infos to copy to this result
    */
   public void addInfos(Collection<OvfIssue> infos) {
      if (infos.size() > 0) {
         _infos.addAll(infos);
      }
   }

   /**
    * If the results indicate infos on the result.
    *
    * @return true if info exist
    */
   public boolean hasInfos() {
      return !_infos.isEmpty();
   }

   /**
    * Add a result's errors, warnings, and infos to these result's lists. It can
    * then be merged into one result.
    *
    * @param child The child result to copy
    */
   public void addResult(OvfResult<?> child) {
      // The child's lists are read through its unmodifiable views and appended in order. The
      // child's result value is not carried over.
      addErrors(child.getErrors());
      addWarnings(child.getWarnings());
      addInfos(child.getInfos());
   }

   /**
    * Returns the results of this operations.
    *
    * @return the result of the operation
    * @throws RuntimeException if getResult called but errors existed
    */
   public T getResult() {
      // Only errors block access; warnings and infos do not. Errors can never be removed, so once
      // one is added this always throws, even if a result was set earlier.
      if (!_errors.isEmpty()) {
         throw new RuntimeException("getResult called - but errors existed");
      }
      return _result;
   }

   /**
    * Sets the result for this operation.
    *
    * @param result The result to be set
    */
   public void setResult(T result) {
      // No error check happens here. A result stored alongside errors can never be read through
      // getResult.
      _result = result;
   }

   @Override
   public String toString() {
      // This reads _result directly, so it works even when errors exist and getResult would throw.
      return new ToStringBuilder(this).append("result", _result).append("errors", _errors).append("warnings", _warnings)
            .append("infos", _infos).toString();
   }
}
