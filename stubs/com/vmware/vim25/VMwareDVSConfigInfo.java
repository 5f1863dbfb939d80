// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class VMwareDVSConfigInfo extends DVSConfigInfo {
   private final int _maxMtu;

   public VMwareDVSConfigInfo(int maxMtu) {
      _maxMtu = maxMtu;
   }

   public int getMaxMtu() {
      return _maxMtu;
   }
}
