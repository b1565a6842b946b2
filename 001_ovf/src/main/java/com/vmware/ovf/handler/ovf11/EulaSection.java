/*
 * Section interface that exposes the end-user license text as a message.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

public interface EulaSection extends Section {

   /**
    * @return License text.
    */
   Msg getLicense();
}
