/*
 * Drive kinds: CD and DVD.
 */
package com.vmware.ovf.hardware;

public enum DriveType {

   CD,
   DVD;

}
