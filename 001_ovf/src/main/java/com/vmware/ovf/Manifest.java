/*
 * Parses manifest bytes, read as UTF-8 one line at a time, into a map from file reference to hex
 * digest, and checks whether the envelope's file references are covered by that map. parse is the
 * only way to build an instance. It stops at the first line that matches neither pattern, or at
 * the first mix of SHA1 and SHA256 lines, and in either case reports the line number and returns a
 * result with no manifest set. validateCoverage and getSha read the map that parse filled, and
 * getRawContent returns the exact bytes a signature is checked over.
 */
package com.vmware.ovf;

import com.google.common.base.Charsets;
import com.vmware.ovf.impl.LocationImpl;
import com.vmware.ovf.ost.EnvelopeElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.Location;

import org.apache.commons.lang3.StringUtils;

/**
 * A collection of SHA1/256 signatures for each file in the OVF package.
 */
public class Manifest implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Group 1 captures the file reference between the parentheses and group 2 the digest: 40 hex
    * digits here and 64 in the SHA256 form, with whitespace allowed around each part.
    */
   private static final String manifestSha1Entry = "\\s*SHA1\\s*[(]\\s*(.+)\\s*[)]\\s*=\\s*([a-fA-F0-9]{40})\\s*";
   private static final String manifestSha256Entry = "\\s*SHA256\\s*[(]\\s*(.+)\\s*[)]\\s*=\\s*([a-fA-F0-9]{64})\\s*";

   private static Pattern sha1Pattern = Pattern.compile(manifestSha1Entry);
   private static Pattern sha256Pattern = Pattern.compile(manifestSha256Entry);
   
   private byte[] _content;
   /**
    * Keyed by file reference; if a reference repeats, the digest from its last line wins.
    */
   private HashMap<String, String> _shaMap;
   private boolean _isSha256;
   
   private Manifest()
   {
   }
   
   public static OvfResult<Manifest> parse(String name, byte[] content)
   {
      OvfResult<Manifest> result = new OvfResult<>();
      Manifest manifest = new Manifest();
      manifest._content = content;
      manifest._shaMap = new HashMap<String, String>();
      boolean isSha1 = false;
      boolean isSha256 = false;
      try (LineNumberReader lineReader = new LineNumberReader(new InputStreamReader(
         new ByteArrayInputStream(content), Charsets.UTF_8)))
      {
         String line;
         while ((line = lineReader.readLine()) != null)
         {
            // Blank lines are skipped and count toward neither hash kind.
            if (line.isEmpty())
            {
               continue;
            }
            
            Matcher m = sha1Pattern.matcher(line);
            if (m.matches())
            {
               isSha1 = true;
            }
            else
            {
               // This pattern is tried only when the SHA1 pattern failed, so m below is the SHA256
               // matcher for any line that is not SHA1.
               m = sha256Pattern.matcher(line);
               isSha256 |= m.matches();
            }
            
            if (!m.matches())
            {
               result.addError(new OvfIssue(getLocation(name, lineReader),
                  OvfError.PARSE_ERROR, OvfMessage.MANIFEST_INVALID_LINE));
               return result;
            }
            
            // The flags persist across lines, so a SHA256 line anywhere after a SHA1 line (or the
            // reverse) fails at the first line of the second kind.
            if (isSha1 && isSha256)
            {
               result.addError(new OvfIssue(getLocation(name, lineReader),
                  OvfError.PARSE_ERROR, OvfMessage.MANIFEST_MIX_OF_HASH));
               return result;
            }
            
            String fileRef = m.group(1);
            String hash = m.group(2);
            manifest._shaMap.put(fileRef, hash);
         }
      }
      catch (IOException ex)
      {
         // An IOException is rethrown unchecked instead of being reported as an issue.
         throw new RuntimeException(ex);
      }
      
      // An empty manifest, or one with only SHA1 lines, leaves this false.
      manifest._isSha256 = isSha256;
      result.setResult(manifest);
      return result;
   }

   /**
    * Check if manifest contains signatures for all files from the ovf descriptor.
    * 
    * @param basename
    * @param e
    * @param isSigned 
    * @return the result of validateCoverage
    */
   public OvfResult<Void> validateCoverage(String basename, EnvelopeElement e, boolean isSigned)
   {
      OvfResult<Void> result = new OvfResult<Void>();
      
      // check for existence of ovf entry
      if (!_shaMap.containsKey(basename + ".ovf"))
      {
         OvfIssue oe = new OvfIssue(OvfError.VALIDATION_ERROR,
            OvfMessage.MANIFEST_MISSING_DESCRIPTOR_ENTRY);
         result.addIssue(oe, isSigned);
      }
      
      // check for existence of each file element
      EnvelopeElement.References references = e.getReferences();
      for (EnvelopeElement.References.FileElement file : references.getFiles())
      {
         String href = file.getHref();
         // A file is covered by either a whole-file entry or entries for every one of its chunks.
         boolean ok = checkManifestEntries(file);
         if (!ok)
         {
            OvfIssue oe = new OvfIssue(file.getLocation(), OvfError.VALIDATION_ERROR,
               OvfMessage.FILE_MISSING_MANIFEST_ENTRY, href);
            result.addIssue(oe, isSigned);
         }
      }
      
      return result;
   }

   public byte[] getRawContent()
   {
      return _content;
   }
   
   public boolean isSha256()
   {
      return _isSha256;
   }

   public String getSha(String fileRef)
   {
      return _shaMap.get(fileRef);
   }
   
   /**
    * Uses the number of the line just read, counted from 1, so the issue points at the offending
    * line.
    */
   private static Location getLocation(String id, LineNumberReader reader)
   {
      return new LocationImpl(reader.getLineNumber(), 1, 0, id, id);
   }

   private boolean checkManifestEntries(EnvelopeElement.References.FileElement file)
   {
      String href = file.getHref();
      if (_shaMap.get(href) != null)
      {
         // check the full file entry
         return true;
      }
      
      // check the chunked entries
      long chunkSize = file.getChunkSize();
      // Without a positive chunk size there are no chunk entries to look for, so a missing
      // whole-file entry is final; this also prevents dividing by zero below.
      if (chunkSize <= 0)
      {
         return false;
      }
      
      // Ceiling division: size 10 with chunk size 4 gives (10+3)/4 = 3 chunks. Size 0 gives no
      // chunks, so the loop is skipped and the check passes.
      long numChunks = (file.getSize() +  chunkSize - 1) / chunkSize;
      for (long i = 0L; i <  numChunks; ++i)
      {
         String x = "" + i;
         // Dropping one leading character of the literal per digit pads the index to nine digits,
         // so i = 3 gives href + ".000000003" and i = 12 gives href + ".000000012".
         String ref = href + "."
            + "X00000000".substring(x.length()) + x;
         if (_shaMap.get(ref) == null)
         {
            return false;
         }
      }
      
      return true;
   }
   
   @Override
   public String toString()
   {
      if (_content != null)
      {
         try
         {
            // A null charset makes StringUtils decode with the platform default charset.
            String s = StringUtils.toString(_content, null);
            return s;
         }
         catch (UnsupportedEncodingException e)
         {
            return "Unsupported encoding";
         }
      }
      else
      {
         return "No content";
      }
   }
}
