package com.vmware.ovf.util;

import com.vmware.ovf.ost.ContentNode;
import com.vmware.ovf.ost.VirtualSystemCollectionNode;

/**
 * Helper class for common OVF content checks
 */
public class OvfContentUtil {

   /**
    * Null or any other node type yields false.
    */
   public static boolean isVapp(ContentNode content)
   {
      return content instanceof VirtualSystemCollectionNode;
   }

}
