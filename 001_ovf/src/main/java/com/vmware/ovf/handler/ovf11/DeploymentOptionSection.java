/*
 * A read-only view of a section listing configurations by id, each with a label, a description and
 * a default flag, plus the default configuration's id.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

import java.util.Collection;

public interface DeploymentOptionSection extends Section {

    public Collection<? extends Configuration> getConfigurations();

    public String getDefaultConfigurationId();

    public boolean hasConfiguration(String id);


    public static interface Configuration {
        public String getId();

        public boolean isDefault();

        // get the label
        public Msg getLabel();

        // get description
        public Msg getDescription();
    }
}
