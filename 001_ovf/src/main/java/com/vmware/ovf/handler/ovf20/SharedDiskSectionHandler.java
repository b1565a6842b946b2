/*
 * Connects the OVF 2.0 shared disk section to the common disk section handling. It names the
 * section tag and element class, supplies the builder used when parsing, and exposes each disk's
 * capacity property and file reference to the base class. Validation first reports shared disks
 * whose IDs also appear in the envelope's DiskSection, then runs the base checks.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.DiskSectionHandlerBase;
import com.vmware.ovf.handler.ovf11.DiskSectionElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collection;

public class SharedDiskSectionHandler
      extends
      DiskSectionHandlerBase<SharedDiskSectionElement, SharedDiskSectionElement.DiskElement>
{

   public SharedDiskSectionHandler()
   {
      super(Ovf.Ovf2.SHARED_DISK_SECTION, SharedDiskSectionElement.class);
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx)
   {
      return new SharedDiskSectionElement.Builder(ctx);
   }

   @Override
   protected void doValidate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result,
         SharedDiskSectionElement section)
   {
      validateDiskIds(ost, section, result);
      super.doValidate(ost, ctx, result, section);
   }

   @Override
   protected String getCapacityProperty(SharedDiskSectionElement.DiskElement disk)
   {
      return disk.getCapacityProperty();
   }

   @Override
   protected Collection<? extends SharedDiskSectionElement.DiskElement> getDisks(SharedDiskSectionElement section)
   {
      return section.getDisks();
   }

   @Override
   protected String getFileRef(SharedDiskSectionElement.DiskElement disk)
   {
      return disk.getFileRef();
   }

   /**
    * Does nothing when the envelope has no DiskSection. Otherwise, each shared disk whose ID is
    * also found there is added to the result as a duplicate-ID error.
    */
   private void validateDiskIds(EnvelopeElement ost, SharedDiskSectionElement section,
         OvfResult<?> result)
   {
      DiskSectionElement diskSection = EnvelopeUtils.getSection(ost, DiskSectionElement.class);
      if (diskSection == null) return;
      for (SharedDiskSectionElement.DiskElement disk : section.getDisks())
      {
         if (diskSection.hasDisk(disk.getDiskId()))
         {
            result.addError(new OvfIssue(disk.getLocation(), OvfError.VALUE_ILLEGAL,
                  OvfMessage.DUPLICATE_ID, disk.getDiskId()));
         }
      }
   }

}
