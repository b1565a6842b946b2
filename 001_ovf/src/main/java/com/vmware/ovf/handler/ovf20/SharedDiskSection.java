package com.vmware.ovf.handler.ovf20;

import java.util.Collection;

/**
 * Helper interface for the SharedDiskSection element.
 */
public interface SharedDiskSection {
  /**
   * Get all Disks.
   *
   * @return   unmodifiable Collection<Disk> (not null)
   */
  public Collection<? extends Disk> getDisks();

  /**
   * Get Disk specified by the diskId. Could return null if not found
   *
   * @param diskId
   * @return Disk. Could return null if not found
   */
  public Disk getDisk(String diskId);

  /**
   * Does this section have a Disk with diskId.
   *
   * @param diskId
   * @return true if contains a disk named diskId
   */
  public boolean hasDisk(String diskId);



  /**
   * One disk of the section, located through getDisk or hasDisk by its disk id. Capacity is
   * available both as a byte count and as the raw property reference string. The allocation unit
   * and populated size are in bytes, and the file and parent references point to the backing data
   * and, for a differencing image, to the parent disk.
   */
  public interface Disk {
    /**
     * The disk id.
     */
    public String getDiskId();
    /**
     * The 'capacity' attribute, normalized to bytes.
     *
     * @return 'capacity' in bytes
     */
    public long getCapacityInBytes();

    /**
     * The 'capacity' attribute, property reference.
     *
     * @return raw 'capacity' string
     */
    public String getCapacityProperty();

    /**
     * The allocation unit of the disk capacity, in bytes.
     *
     * @return allocation unit in bytes
     */
    public long getAllocationUnit();

    /**
     * The amount of bytes of the capacity that are populated (filled with
     * data).
     *
     * @return  the number of populated bytes in the underlying data
     */
    public long getPopulatedSize();

    /**
     * Reference to the File element describing the underlying data for this
     * disk.
     *
     * @return   reference to file
     */
    public String getFileRef();

    /**
     * If the disk represents a differencing image, then this reference
     * describes the parent disk.
     *
     * @return   reference to parent disk
     */
    public String getParentRef();

    /**
     * The format of the disk.
     */
    public String getFormat();

    /**
     * True if the disk must be accepted as read-only.
     *
     * @return true if read-only
     */
    public boolean isReadOnly();
  }
}
