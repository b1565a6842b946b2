/*
 * Plugs the OVF 1.x DiskSection into DiskSectionHandlerBase. The constructor binds the section
 * constant to DiskSectionElement, and getSectionBuilder supplies the builder that parses the
 * section. The three remaining overrides give the generic base class the disk list, each disk's
 * fileRef and each disk's capacity property through this version's types.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.DiskSectionHandlerBase;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collection;

public class DiskSectionHandler extends DiskSectionHandlerBase<DiskSectionElement, DiskSectionElement.DiskElement> {

   /**
    * Constructor
    */
   public DiskSectionHandler() {
      super(Ovf.Ovf1.DISK_SECTION, DiskSectionElement.class);
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new DiskSectionElement.Builder(ctx);
   }

   @Override
   protected String getFileRef(DiskSectionElement.DiskElement disk) {
      return disk.getFileRef();
   }

   @Override
   protected Collection<? extends DiskSectionElement.DiskElement> getDisks(DiskSectionElement section) {
      return section.getDisks();
   }

   @Override
   protected String getCapacityProperty(DiskSectionElement.DiskElement disk) {
      return disk.getCapacityProperty();
   }
}
