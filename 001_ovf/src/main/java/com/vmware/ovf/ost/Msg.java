package com.vmware.ovf.ost;

import com.vmware.ovf.MsgBundle;

/**
 * Internal representation of a localized string.
 *
 * @see MsgBundle
 *
 */
public interface Msg {
   /**
    * @return the value of the {@code msgid} attribute.
    */
   String getMsgid();

   /**
    * @return the DEFAULT rendering of this Msg;
    * use as alternate text in the absence of a {@link MsgBundle}.
    */
   String getText();

   /**
    * @return a localized message, using the correct {@link MsgBundle}.
    * In case of absence of MsgBundle, use {@link Msg#getText()}.
    */
   String getMessage(MsgBundle msgb);
}
