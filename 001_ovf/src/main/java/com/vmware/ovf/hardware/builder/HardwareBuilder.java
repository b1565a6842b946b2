/*
 * Assembles one Hardware model from many small builders. Each begin method returns a new child
 * builder wired to a callback. When the child's finishAndAdd runs, that callback stores the
 * finished item in the single Hardware object held here. CPU and memory are created lazily by the
 * first call that touches them. Disk controllers must be finished before the disks and drives that
 * use them, because those builders need the reference the controller's finishAndAdd returns. build
 * asserts that a hardware version was set and marks the result complete, and getResult returns the
 * Hardware only after that.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.model.Allocation;
import com.vmware.ovf.hardware.model.Cpu;
import com.vmware.ovf.hardware.model.Disk;
import com.vmware.ovf.hardware.model.DiskController;
import com.vmware.ovf.hardware.model.Drive;
import com.vmware.ovf.hardware.model.Floppy;
import com.vmware.ovf.hardware.model.Hardware;
import com.vmware.ovf.hardware.model.Image;
import com.vmware.ovf.hardware.model.Memory;
import com.vmware.ovf.hardware.model.NetworkAdapter;
import com.vmware.ovf.hardware.model.Nvdimm;
import com.vmware.ovf.hardware.model.NvdimmController;
import com.vmware.ovf.hardware.model.ParallelPort;
import com.vmware.ovf.hardware.model.SerialPort;
import com.vmware.ovf.hardware.model.SoundCard;
import com.vmware.ovf.hardware.model.USBController;
import com.vmware.ovf.hardware.model.VideoCard;

public class HardwareBuilder {

   /**
    * Receives the image finished by the NvramBuilder from beginNvram and stores it with setNvram.
    */
   private class AddNvramCallback implements ImageBuilder.AddCallback {
      @Override
      public void add(Image image) {
         hardware.setNvram(image);
      }
   }

   private final AddNvramCallback addNvramCallback = new AddNvramCallback();

   /**
    * Each entity callback below forwards one finished entity to the matching add method on the
    * shared Hardware. They are inner classes so they can reach the hardware field. One instance of
    * each is reused by every builder of that kind.
    */
   private class AddDiskControllerCallback implements NestedHardwareBuilder.AddCallback<DiskController> {
      @Override
      public void add(DiskController entity) {
         hardware.addDiskController(entity);
      }
   }

   private class AddNvdimmControllerCallback implements NestedHardwareBuilder.AddCallback<NvdimmController> {
      @Override
      public void add(NvdimmController entity) {
         hardware.addNvdimmController(entity);
      }
   }

   private class AddUSBControllerCallback implements NestedHardwareBuilder.AddCallback<USBController> {
      @Override
      public void add(USBController entity) {
         hardware.addUSBController(entity);
      }
   }

   private class AddDiskCallback implements NestedHardwareBuilder.AddCallback<Disk> {
      @Override
      public void add(Disk entity) {
         hardware.addDisk(entity);
      }
   }

   private class AddDriveCallback implements NestedHardwareBuilder.AddCallback<Drive> {
      @Override
      public void add(Drive entity) {
         hardware.addDrive(entity);
      }
   }

   private class AddFloppyCallback implements NestedHardwareBuilder.AddCallback<Floppy> {
      @Override
      public void add(Floppy entity) {
         hardware.addFloppy(entity);
      }
   }

   private class AddNetworkAdapterCallback implements NestedHardwareBuilder.AddCallback<NetworkAdapter> {
      @Override
      public void add(NetworkAdapter entity) {
         hardware.addNetworkAdapter(entity);
      }
   }

   private class AddNvdimmCallback implements NestedHardwareBuilder.AddCallback<Nvdimm> {
      @Override
      public void add(Nvdimm entity) {
         hardware.addNvdimm(entity);
      }
   }

   private class AddParallelPortCallback implements NestedHardwareBuilder.AddCallback<ParallelPort> {
      @Override
      public void add(ParallelPort entity) {
         hardware.addParallelPort(entity);
      }
   }

   private class AddSerialPortCallback implements NestedHardwareBuilder.AddCallback<SerialPort> {
      @Override
      public void add(SerialPort entity) {
         hardware.addSerialPort(entity);
      }
   }

   private class AddVideoCardCallback implements NestedHardwareBuilder.AddCallback<VideoCard> {
      @Override
      public void add(VideoCard entity) {
         hardware.addVideoCard(entity);
      }
   }

   private class AddSoundCardCallback implements NestedHardwareBuilder.AddCallback<SoundCard> {
      @Override
      public void add(SoundCard entity) {
         hardware.addSoundCard(entity);
      }
   }

   /**
    * Every callback writes into this one model, and getResult returns this same object.
    */
   private final Hardware hardware = new Hardware();
   /**
    * Makes a second build call throw, and makes getResult throw before build.
    */
   private boolean built = false;

   /**
    * build asserts that this has been called, so set it before build.
    */
   public void setHardwareVersion(HardwareVersion hardwareVersion) {
      hardware.setHardwareVersion(hardwareVersion);
   }

   // CPU
   private class AddCpuAllocationCallback implements AllocationBuilder.AddCallback {
      /**
       * A finished CPU AllocationBuilder lands here. The Cpu is created first if no CPU setter has
       * run yet.
       */
      @Override
      public void add(Allocation allocation) {
         getOrCreateCpu().setAllocation(allocation);
      }
   }

   /**
    * Creates the Cpu lazily, so setCpuNums, setCpuCoresPerSocket and a CPU allocation can arrive
    * in any order and all land on one Cpu object.
    */
   private Cpu getOrCreateCpu() {
      Cpu cpu = hardware.getCpu();
      if (null == cpu) {
         cpu = new Cpu();
         hardware.setCpu(cpu);
      }
      return cpu;
   }

   private final AddCpuAllocationCallback addCpuAllocationCallback = new AddCpuAllocationCallback();

   // Storage Group
   public void setStorageGroupName(String storageGroupName) {
      // Applies to the hardware as a whole; DiskBuilder has its own setStorageGroupName for a
      // single disk.
      hardware.setStorageGroupName(storageGroupName);
   }

   // Memory
   private class AddMemoryAllocationCallback implements AllocationBuilder.AddCallback {
      /**
       * Same pattern as the CPU callback: a finished memory AllocationBuilder is attached to the
       * lazily created Memory.
       */
      @Override
      public void add(Allocation allocation) {
         getOrCreateMemory().setAllocation(allocation);
      }
   }

   /**
    * Mirrors getOrCreateCpu. The first of setMemoryMb, setMemoryAllocation or a finished memory
    * allocation creates the Memory, and the others reuse it.
    */
   private Memory getOrCreateMemory() {
      Memory memory = hardware.getMemory();
      if (null == memory) {
         memory = new Memory();
         hardware.setMemory(memory);
      }
      return memory;
   }

   private final AddMemoryAllocationCallback addMemoryAllocationCallback = new AddMemoryAllocationCallback();

   /**
    * Order does not matter: calling setCpuCoresPerSocket before setCpuNums still fills one Cpu,
    * because both go through getOrCreateCpu.
    */
   public void setCpuNums(int cpuNums) {
      getOrCreateCpu().setCpuNums(cpuNums);
   }

   public void setCpuCoresPerSocket(int cpuCoresPerSocket) {
      getOrCreateCpu().setCoresPerSocket(cpuCoresPerSocket);
   }

   /**
    * Returns a fresh AllocationBuilder on each call. Nothing reaches the Cpu until that builder's
    * finishAndAdd runs.
    */
   public AllocationBuilder beginCpuAllocation() {
      return new AllocationBuilder(addCpuAllocationCallback);
   }

   public void setMemoryMb(int memoryMb) {
      getOrCreateMemory().setMemoryMb(memoryMb);
   }

   /**
    * Attaches a ready Allocation directly, skipping the AllocationBuilder path that
    * beginMemoryAllocation offers.
    */
   public void setMemoryAllocation(Allocation allocation) {
      getOrCreateMemory().setAllocation(allocation);
   }

   public AllocationBuilder beginMemoryAllocation() {
      return new AllocationBuilder(addMemoryAllocationCallback);
   }

   /**
    * These callbacks hold no state beyond the link to this builder, which is why one instance can
    * serve every child builder of its kind.
    */
   private final AddDiskControllerCallback addDiskControllerCallback = new AddDiskControllerCallback();
   private final AddNvdimmControllerCallback nvdimmControllerCallback = new AddNvdimmControllerCallback();
   private final AddUSBControllerCallback addUsbControllerCallback = new AddUSBControllerCallback();
   private final AddDiskCallback addDiskCallback = new AddDiskCallback();
   private final AddDriveCallback addDriveCallback = new AddDriveCallback();
   private final AddFloppyCallback addFloppyCallback = new AddFloppyCallback();
   private final AddNetworkAdapterCallback addNetworkAdapterCallback = new AddNetworkAdapterCallback();
   private final AddNvdimmCallback addNvdimmCallback = new AddNvdimmCallback();
   private final AddParallelPortCallback addParallelPortCallback = new AddParallelPortCallback();
   private final AddSerialPortCallback addSerialPortCallback = new AddSerialPortCallback();
   private final AddVideoCardCallback addVideoCardCallback = new AddVideoCardCallback();
   private final AddSoundCardCallback addSoundCardCallback = new AddSoundCardCallback();

   /**
    * Finish the returned builder first. Its finishAndAdd yields the DiskControllerReference that
    * disk and drive builders need before their own finishAndAdd.
    */
   public DiskControllerBuilder beginDiskController() {
      return new DiskControllerBuilder(addDiskControllerCallback);
   }

   public USBControllerBuilder beginUSBController() {
      return new USBControllerBuilder(addUsbControllerCallback);
   }

   public NvdimmControllerBuilder beginNvdimmController() {
      return new NvdimmControllerBuilder(nvdimmControllerCallback);
   }

   /**
    * The disk builder needs setDiskControllerReference and setUnitNumber before finishAndAdd. That
    * call links the disk to the controller and also adds it to the hardware through
    * addDiskCallback.
    */
   public DiskBuilder beginDisk() {
      return new DiskBuilder(addDiskCallback);
   }

   /**
    * Same contract as beginDisk: a controller reference and a unit number must be set before
    * finishAndAdd.
    */
   public DriveBuilder beginDrive() {
      return new DriveBuilder(addDriveCallback);
   }

   /**
    * A floppy needs only a bus number before finishAndAdd and takes no controller reference.
    */
   public FloppyBuilder beginFloppy() {
      return new FloppyBuilder(addFloppyCallback);
   }

   public NetworkAdapterBuilder beginNetworkAdapter() {
      return new NetworkAdapterBuilder(addNetworkAdapterCallback);
   }

   public NvdimmBuilder beginNvdimm() {
      return new NvdimmBuilder(addNvdimmCallback);
   }

   public ParallelPortBuilder beginParallelPort() {
      return new ParallelPortBuilder(addParallelPortCallback);
   }

   public SerialPortBuilder beginSerialPort() {
      return new SerialPortBuilder(addSerialPortCallback);
   }

   public VideoCardBuilder beginVideoCard() {
      return new VideoCardBuilder(addVideoCardCallback);
   }

   public SoundCardBuilder beginSoundCard() {
      return new SoundCardBuilder(addSoundCardCallback);
   }

   /**
    * The NvramBuilder gets the image callback, so finishing it calls setNvram instead of an add
    * method.
    */
   public NvramBuilder beginNvram() {
      return new NvramBuilder(addNvramCallback);
   }

   /**
    * The version check is a Java assert and runs only when assertions are enabled. If it fails,
    * built stays false and getResult keeps throwing. Once build has succeeded, a second call
    * throws IllegalStateException.
    */
   public void build() throws IllegalStateException {
      if (built) {
         throw new IllegalStateException("Result has already been built");
      }

      assert hardware.getHardwareVersion() != null : "No HW version has been set";

      built = true;
   }

   /**
    * Throws until build has succeeded once; after that, every call returns the same Hardware.
    */
   public Hardware getResult() throws IllegalStateException {
      if (!built) {
         throw new IllegalStateException("Result has not been built");
      }
      return this.hardware;
   }
}
