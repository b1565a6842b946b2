/*
 * A read-only view of a section that carries one annotation message.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

public interface AnnotationSection extends Section {

    public Msg getAnnotation();
}
