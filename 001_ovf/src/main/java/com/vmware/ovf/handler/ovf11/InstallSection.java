/*
 * Section interface that exposes the initial boot stop delay as an int.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Section;

public interface InstallSection extends Section {

   int getInitialBootStopDelay();
}
