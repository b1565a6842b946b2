package com.vmware.ovf.ost;

/**
 * An OVF entity identified by ovf:id, with Name and Info available both as messages and as
 * localized text.
 */
public interface ContentNode extends Node {
	
   /**
    * @return the ovf:id of the entity
    */
   String getOvfId();

   /**
    * @return the ovf:Name of the entity
    */
	public Msg getName();

	/**
    * @return the ovf:Name of the entity
    */
	public String getLocalizedName();

	/**
    * @return the ovf:Info of the entity
    */
	public Msg getInfo();

	/**
    * @return the ovf:Info of the entity
    */
	public String getLocalizedInfo();
	
}
