/*
 * Names the integer resource type codes, 1 through 33 with no gaps, so callers can compare type
 * fields against names instead of bare numbers. The blank lines split the list into groups, and
 * the class holds nothing but these constants.
 */
package com.vmware.ovf.handler.ovf11;

public class CimResourceType {

   /**
    * Codes start at 1, and there is no name for 0 or for any value above 33.
    */
   public static final int OTHER = 1;
   public static final int COMPUTER_SYSTEM = 2;
   public static final int PROCESSOR = 3;
   public static final int MEMORY = 4;
   public static final int IDE_CONTROLLER = 5;
   public static final int PARALLEL_SCSI_HBA = 6; 
   public static final int FC_HBA = 7;
   public static final int ISCSI_HBA = 8;
   public static final int IB_HBA = 9;
   public static final int ETHERNET_ADAPTER = 10;
   public static final int OTHER_NETWORK = 11;
   
   public static final int IO_SLOT = 12;
   public static final int IO_DEVICE = 13; 
   public static final int FLOPPY_DRIVE = 14; 
   public static final int CD_DRIVE = 15;
   public static final int DVD_DRIVE = 16; 
   public static final int DISK_DRIVE = 17; 
   public static final int TAPE_DRIVE = 18; 
   public static final int STORAGE_EXTENT = 19; 
   public static final int OTHER_STORAGE = 20; 
   
   public static final int SERIAL_PORT = 21; 
   public static final int PARALLEL_PORT = 22; 
   public static final int USB_CONTROLLER = 23;
   public static final int GRAPHICS = 24; 
   public static final int IEEE1394 = 25; 
   public static final int PARTITIONABLE_UNIT = 26; 
   public static final int BASE_PARTITIONABLE = 27; 
   public static final int POWER_SUPPLY = 28; 
   
   public static final int COOLING_DEVICE = 29;		 
   public static final int ETHERNET_SWITCH_PORT = 30; 
   public static final int LOGICAL_DISK = 31; 		
   public static final int STORAGE_VOLUME = 32;		
   public static final int ETHERNET_CONNECTION = 33;	
}
