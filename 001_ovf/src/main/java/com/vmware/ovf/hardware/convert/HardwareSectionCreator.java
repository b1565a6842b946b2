/*
 * HardwareSectionFormatter fills a fresh builder and an empty issue collector, which are then
 * turned into one result holding the section and all issues.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;

public class HardwareSectionCreator {
   public static HardwareSectionCreatorResult createHardwareSection(
         final HardwareSectionCreatorInput input,
         final HardwareSectionCreatorContext context){
      final VirtualHardwareSectionElement.Builder hardwareSectionBuilder= VirtualHardwareSectionElement.createBuilder();
      final HardwareSectionCreatorIssues issues = new HardwareSectionCreatorIssues();

      HardwareSectionFormatter.createHardwareSection(input, context, hardwareSectionBuilder, issues);
      // The section is null if either the builder or the collector recorded an error; the warnings
      // and errors of both are merged.
      return HardwareSectionCreatorResult.create(hardwareSectionBuilder, issues);
   }
}
