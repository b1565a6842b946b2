package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.ost.Section;

import java.util.Collection;

/**
 * Section listing files to place in the OVF environment and the transports that may carry it.
 */
public interface EnvironmentFilesSection extends Section {
  Collection<String> getTransports();

  Collection<? extends EnvironmentFile> getEnvironmentFiles();

  interface EnvironmentFile {
    /**
     * fileRef attribute
     * @return id of the file
     */
    String getFileRef();

    /**
     * path attribute.
     * @return path of the file in OVF Environment
     */
    String getPath();
  }
}
