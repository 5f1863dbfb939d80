// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DistributedVirtualSwitchHostMemberPnicSpec {
   private final String _pnicDevice;

   public DistributedVirtualSwitchHostMemberPnicSpec(String pnicDevice) {
      _pnicDevice = pnicDevice;
   }

   public String getPnicDevice() {
      return _pnicDevice;
   }
}
