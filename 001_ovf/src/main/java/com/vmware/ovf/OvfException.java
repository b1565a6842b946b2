/*
 * Checked exception carrying a read-only collection of OvfIssue values. Every issue-based
 * constructor leads to the collection constructor, which copies the issues and builds the
 * exception message from them.
 */
package com.vmware.ovf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.xml.stream.Location;

public class OvfException extends Exception
{
   private static final long serialVersionUID = 1L;

   private final Collection<OvfIssue> _issues;
   
   public OvfException(OvfError error, OvfMessage message, Object ... args)
   {
      this(null, null, error, message, args);
   }

   public OvfException(Location location, OvfError error, OvfMessage message, Object ... args)
   {
      this(location, null, error, message, args);
   }

   public OvfException(Throwable cause, OvfError error, OvfMessage message, Object ... args)
   {
      this(null, cause, error, message, args);
   }

   public OvfException(Location location, Throwable cause, OvfError error, OvfMessage message,
   	Object ... args)
   {
      this(new OvfIssue(location, cause, error, message, args));
   }
   
   /**
    * Wraps a plain message and cause, leaving getIssues empty rather than null.
    */
   public OvfException(final String message, final Throwable throwable)
   {
      super(message, throwable);
      _issues = Collections.emptyList();
   }

   public OvfException(Collection<OvfIssue> issues)
   {
      super("OVF issues: " + issues);
      // The copy is taken before wrapping, so later changes to the caller's collection don't show
      // through getIssues.
      _issues = Collections.unmodifiableCollection(new ArrayList<>(issues));
   }
   
   public OvfException(OvfIssue issue)
   {
      this(Collections.singleton(issue));
   }
   
   public Collection<OvfIssue> getIssues()
   {
      return _issues;
   }

}
