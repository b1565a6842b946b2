package com.vmware.ovf.hardware.builder;

/**
 * Builders that can start an ImageBuilder whose finished image attaches to them.
 */
public interface ImageAwareBuilder {
   ImageBuilder beginImage();
}
