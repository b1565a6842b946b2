package com.vmware.ovf;

import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.StringsElement;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

/**
 * Factory class for creating message bundles for a given locale.
 */
public class MsgBundleFactory
{
   
   public static MsgBundleFactory newInstance()
   {
      return new MsgBundleFactory();
   }
   
   private MsgBundleFactory()
   {
   }
   
   /**
    * Utility class to identify localized files.
    */
   public static class StringsFile
   {
      private final String _fileId;
      private final boolean _matchLocale;
      StringsFile(final String fileId, final boolean matchLocale)
      {
         _fileId = fileId;
         _matchLocale = matchLocale;
      }
      
      public String getFileId()
      {
         return _fileId;
      }

      public boolean matchLocale()
      {
         return _matchLocale;
      }
   }

   /**
    * Identify the list of all strings files and whether each matches the given locale.
    */
   public List<StringsFile> getStringsFiles(EnvelopeElement ovfDescriptor, String locale)
   {
      List<StringsFile> sfs = new ArrayList<>();

      // Strings elements keyed by file reference. If two elements share a reference, the later
      // one's locale match wins.
      HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
      for (StringsElement se : ovfDescriptor.getStrings())
      {
         // Embedded strings have no file reference and are not files.
         if (se.getFileRef().isEmpty())
         {
            continue;
         }
         
         hm.put(se.getFileRef(), se.matchLocale(locale));
      }
      EnvelopeElement.References r = ovfDescriptor.getReferences();
      // Output follows the order of the References section and leaves out files that no strings
      // element names.
      for (EnvelopeElement.References.FileElement fe : r.getFiles())
      {
         Boolean match = hm.get(fe.getId());
         if (match == null)
         {
            // given file is not a strings file
            continue;
         }
         sfs.add(new StringsFile(fe.getId(), match.booleanValue()));
      }
      
      return sfs;
   }
   /**
    * Create a message bundle for the given locale from the provided ovf descriptor
    * and the given external strings files.
    *
    * @param parser
    * @param descriptor
    * @param externalStringsMap
    * @param locale
    *
    * @return An OvfResult containing an MsgBundle
    */
   public OvfResult<MsgBundle> createMessageBundle(OvfParser parser, EnvelopeElement descriptor,
      Map<String, byte[]> externalStringsMap, final String locale)
   {
      OvfResult<MsgBundle> result = new OvfResult<>();
      MsgBundle msgBundle = new MsgBundle();
      
      for (StringsElement se : descriptor.getStrings())
      {
         // Strings for other locales are skipped entirely, embedded and external alike.
         if (!se.matchLocale(locale))
         {
            continue;
         }
         // Embedded messages are added before the external file's messages.
         msgBundle.addStrings(se);
         
         String fileRef = se.getFileRef();
         if (!fileRef.isEmpty())
         {
            byte[] unparsedStrings = externalStringsMap.get(fileRef);
            // A missing external file is thrown as an unchecked exception, not reported as an
            // issue.
            if (unparsedStrings == null) throw new RuntimeException("Missing string bundle for " + fileRef);
            OvfResult<StringsElement> parseResult = parser.parseStrings(new StreamSource(
               new ByteArrayInputStream(unparsedStrings)));
            result.addResult(parseResult);
            // The returned result then carries the parse issues and no bundle.
            if (parseResult.hasErrors())
            {
               // give up trying to create the message bundle if any parse error has occurred
               return result;
            }
            msgBundle.addStrings(parseResult.getResult());
         }
      }

      result.setResult(msgBundle);
      return result;
   } 
}
