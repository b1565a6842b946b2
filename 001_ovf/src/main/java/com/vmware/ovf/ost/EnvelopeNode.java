/*
 * Read-only view of an envelope's Strings elements, content node and References.
 */
package com.vmware.ovf.ost;

import java.util.List;

public interface EnvelopeNode extends Node {

   public abstract List<? extends Strings> getStrings();

   public abstract ContentNode getContent();

   public abstract EnvelopeElement.References getReferences();

}
