/*
 * Groups NVDIMM devices under one bus number, which is -1 until set. addNvdimm appends to the live
 * collection that getNvdimms returns, without setting each device's controller link.
 */
package com.vmware.ovf.hardware.model;

import java.util.ArrayList;
import java.util.Collection;

public class NvdimmController extends HardwareBase {

   private int busNumber = -1;
   private final Collection<Nvdimm> nvdimms = new ArrayList<Nvdimm>();

   public int getBusNumber() {
      return busNumber;
   }

   public void setBusNumber(int busNumber) {
      this.busNumber = busNumber;
   }

   public Collection<Nvdimm> getNvdimms() {
      return nvdimms;
   }

   public void addNvdimm(Nvdimm nvdimm) {
      nvdimms.add(nvdimm);
   }
   
}
