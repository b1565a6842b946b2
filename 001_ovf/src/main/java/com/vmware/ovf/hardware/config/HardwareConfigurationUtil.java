package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.HardwareCommons;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for hardware configurations.
 */
public class HardwareConfigurationUtil
{
   /**
    * Returns the slot numbers SLOT_START .. SLOT_START + count - 1.
    */
   public static List<Integer> sequence(final int count)
   {
      final List<Integer> slots = new ArrayList<>(count);
      for (int i = 0; i < count; i++)
      {
         slots.add(HardwareCommons.SLOT_START + i);
      }
      return slots;
   }
}
