package com.vmware.ovf;

import com.vmware.ovf.ost.StringsElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The localization information for each OVF entity.
 */
public class MsgBundle
{
   /**
    * Message id to localized text, merged from every strings element that is added.
    */
   private final Map<String, String> _messages;
   
   public MsgBundle()
   {
      _messages = new HashMap<String, String>();
   }
   
   /**
    * Get the localized message for the given message id.
    * 
    * @param msgId, the id for the message.
    * @param defaultMessage, the message to be returned if no mapping for the given msgId.
    * 
    * @return the localized message or the defaultMessage.
    */
   public String getLocalizedMsg(final String msgId, final String defaultMessage)
   {
      // A null id never matches, so the default is returned.
      if (msgId != null)
      {
         String localized = _messages.get(msgId);
         if (localized != null)
         {
            return localized;
         }
      }
      
      return defaultMessage;
   }
   
   public void addStrings(StringsElement strings)
   {
      strings.addAllMsgs(_messages);
   }
}
