package com.vmware.ovf.hardware.builder;

/**
 * A builder for the nvram image.
 */
public class NvramBuilder implements ImageAwareBuilder {
    /**
     * The name of the nvram file image extension.
     */
    public static final String NVRAM_IMAGE_EXTENSION_NAME = "nvram";
    
    /**
     * Every image builder handed out by this builder reports to this one callback, given at
     * construction.
     */
    private final ImageBuilder.AddCallback addCallback;

    protected NvramBuilder(final ImageBuilder.AddCallback addCallback) {
        this.addCallback = addCallback;
    }

    @Override
    public ImageBuilder beginImage() {
        return new ImageBuilder(addCallback);
    }
}
