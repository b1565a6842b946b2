/*
 * Answers the hardware converter's questions about one OVF envelope: storage group names, storage
 * sections, file references, envelope-level sections and the two hardware providers. Storage group
 * names are read once, in the constructor, into a map. Everything else is looked up in the
 * envelope on each call. A storage section is resolved by checking the virtual system first and
 * then the chain of collections that contain it, innermost first. The one-argument constructor
 * uses the lenient providers, so no hardware limits apply.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.handler.vmw.StorageGroupSectionElement;
import com.vmware.ovf.handler.vmw.StorageSection;
import com.vmware.ovf.handler.vmw.StorageSectionElement;
import com.vmware.ovf.hardware.config.FixedHardwareConfigurationProvider;
import com.vmware.ovf.hardware.config.HardwareConfigurationProvider;
import com.vmware.ovf.hardware.config.HardwareVersionProvider;
import com.vmware.ovf.hardware.config.LenientHardwareVersionProvider;
import com.vmware.ovf.ost.ContentElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.Section;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;
import com.vmware.ovf.ost.VirtualSystemElement;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A default implementation of {@link HardwareConverterContext} that
 * provides basic information about an OVF descriptor to the
 * hardware converter.
 */
public class DefaultHardwareConverterContext
   implements HardwareConverterContext
{
   private static final Logger logger = LoggerHelper.getLogger(
      DefaultHardwareConverterContext.class);

   private final EnvelopeElement envelopeElement;
   private final HardwareConfigurationProvider hardwareConfigurationProvider;
   private final HardwareVersionProvider hardwareVersionProvider;
   /**
    * Filled only by buildStorageGroupNameMap during construction and read afterwards by
    * getStorageGroupName.
    */
   private final Map<String, String> storageGroupNameMap =
      new HashMap<String, String>();

   /**
    * Constructs a hardware converter context from the given
    * <i>envelopeElement</i> against which the given <i>hardwareConfigurationProvider</i>
    * and <i>hardwareVersionProvider</i> will be used.
    *
    * @param envelopeElement to process.
    * @param hardwareConfigurationProvider to use.
    * @param hardwareVersionProvider to use.
    */
   public DefaultHardwareConverterContext(
      final EnvelopeElement envelopeElement,
      final HardwareConfigurationProvider hardwareConfigurationProvider,
      final HardwareVersionProvider hardwareVersionProvider)
   {
      this.envelopeElement = envelopeElement;
      this.hardwareConfigurationProvider = hardwareConfigurationProvider;
      this.hardwareVersionProvider = hardwareVersionProvider;
      // Must follow the field assignments because it reads envelopeElement; run earlier, it would
      // see a null envelope.
      buildStorageGroupNameMap();
   }

   /**
    * Constructs a hardware converter context for the given
    * <i>envelopeElement</i>, relying on the
    * <b>lenient instances of the hardware configuration provider</b> and
    * the <b>hardware version provider</b>.
    *
    * @param envelopeElement to process.
    */
   public DefaultHardwareConverterContext(
      final EnvelopeElement envelopeElement)
   {
      // Uses the lenient configuration, which returns no limits, and the lenient version provider,
      // which offers every hardware version.
      this(envelopeElement, FixedHardwareConfigurationProvider.getLenientInstance(),
           LenientHardwareVersionProvider.getInstance());
   }

   private void buildStorageGroupNameMap()
   {
      List<StorageGroupSectionElement> storageGroups = EnvelopeUtils.getSections(envelopeElement,
                                                                                 StorageGroupSectionElement.class,
                                                                                 false);
      for (StorageGroupSectionElement storageGroup : storageGroups) {
         String groupId = storageGroup.getId();
         String storageGroupName = storageGroup.getName();
         // Keyed by group ID, so a repeated ID keeps the name from the last section read; HashMap
         // also accepts a null ID or name as given.
         storageGroupNameMap.put(groupId, storageGroupName);
      }
   }

   @Override
   public String getStorageGroupName(final String groupId)
   {
      // Returns null for an ID that no storage group section declared.
      return storageGroupNameMap.get(groupId);
   }

   /**
    * Returns the chain of collections from the one directly containing
    * <i>vs</i> up to <i>vsCollection</i>, or <b>null</b> if <i>vs</i> is not
    * below <i>vsCollection</i>.
    */
   @SuppressWarnings("unchecked")
   private static List<VirtualSystemCollectionElement> getPathToVirtualSystem(VirtualSystemElement vs, VirtualSystemCollectionElement vsCollection)
   {
      Collection<ContentElement> children = vsCollection.getChildren();
      // contains relies on the children's equals, and only direct children are matched at this
      // level.
      if (children.contains(vs)) {
         return Collections.singletonList(vsCollection);
      }

      for (ContentElement child : children) {
         if (!(child instanceof VirtualSystemCollectionElement)) continue;
         VirtualSystemCollectionElement childVs = (VirtualSystemCollectionElement)child;
         // Depth-first search: the first child collection whose subtree holds vs decides the path,
         // and later siblings are not examined.
         List<VirtualSystemCollectionElement> forChild = getPathToVirtualSystem(vs, childVs);
         if (forChild != null) {
            List<VirtualSystemCollectionElement> forVs = new ArrayList<>(forChild.size() + 1);
            forVs.addAll(forChild);
            // Adding the current collection after the child's path orders the list innermost
            // first. For content C0 holding C1 holding vs, the call on C1 returns [C1] and the
            // call on C0 returns [C1, C0].
            forVs.add(vsCollection);
            return forVs;
         }
      }

      // Null, not an empty list, tells the caller that vs lies nowhere below this collection.
      return null;
   }


   @SuppressWarnings("unchecked")
   @Override
   public StorageSection getStorageSection(HardwareConverterInput input)
   {
      VirtualSystemElement vs = input.getVirtualSystemElement();
      // A storage section on the virtual system itself takes precedence over any on its enclosing
      // collections.
      StorageSectionElement directOnVS = EnvelopeUtils.getSection(vs, StorageSectionElement.class);
      if (directOnVS != null) {
         return directOnVS;
      }

      ContentElement content = envelopeElement.getContent();
      if (!(content instanceof VirtualSystemCollectionElement)) {
         // With a single virtual system as content there is no collection to fall back on, so the
         // result is null either way. The warning only flags that vs is not that content.
         if (!vs.equals(content)) {
            logger.warn("Expected virtual system {0} to be the content, got {1}", vs.getOvfId(), content);
         }
         return null;
      }
      VirtualSystemCollectionElement vsCollection = (VirtualSystemCollectionElement)content;

      List<VirtualSystemCollectionElement> vscs = getPathToVirtualSystem(vs, vsCollection);
      // Null means vs does not lie below the top collection, so there is no path to search.
      if (vscs == null) {
         logger.warn("Virtual system {0} was not found in the envelope", vs.getOvfId());
         return null;
      }

      // The innermost collection that has a storage section wins.
      for (VirtualSystemCollectionElement curVsc : vscs) {
         StorageSectionElement vscStorage = EnvelopeUtils.getSection(curVsc, StorageSectionElement.class);
         if (vscStorage != null) return vscStorage;
      }

      // Reached when neither vs nor any collection on its path carries a storage section.
      return null;
   }

   @Override
   public EnvelopeElement.References.FileElement getFileElement(String fileRef)
   {
      EnvelopeElement.References references = envelopeElement.getReferences();
      if (references != null) {
         EnvelopeElement.References.FileElement fileElement = references.getFile(fileRef);
         return fileElement;
      } else {
         // An envelope without a References section has no files, so any fileRef yields null.
         return null;
      }
   }

   @Override
   public Collection<EnvelopeElement.References.FileElement> getFileElements()
   {
      EnvelopeElement.References references = envelopeElement.getReferences();
      if (references != null) {
         return references.getFiles();
      } else {
         // An empty immutable list rather than null lets callers iterate without a null check.
         return Collections.emptyList();
      }
   }

   @Override
   public <T extends Section>
   T getSection(final Class<T> sectionClass) throws MultipleElementsException
   {
      final Collection<T> candidates = new ArrayList<T>();
      // Only sections attached directly to the envelope are searched, not those inside virtual
      // systems or collections.
      final List<SectionElement> sections = this.envelopeElement.getSections();
      for (final SectionElement section : sections)
      {
         // isInstance also matches subclasses of sectionClass, so instances of two different
         // subclasses count as two candidates.
         if (sectionClass.isInstance(section))
         {
            final T cast = sectionClass.cast(section);
            candidates.add(cast);
         }
      }
      if (candidates.isEmpty())
      {
         return null;
      }
      if (candidates.size() == 1)
      {
         return candidates.iterator().next();
      }
      // Two or more matches raise an exception carrying all candidates, rather than returning one
      // of them.
      throw new MultipleElementsException(sectionClass, candidates);
   }

   @Override
   public HardwareConfigurationProvider getHardwareConfigurationProvider()
   {
      return hardwareConfigurationProvider;
   }

   @Override
   public HardwareVersionProvider getHardwareVersionProvider()
   {
      return hardwareVersionProvider;
   }
}
