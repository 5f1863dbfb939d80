// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DVPortgroupConfigInfo {
   private final ManagedObjectReference _distributedVirtualSwitch;

   public DVPortgroupConfigInfo(ManagedObjectReference distributedVirtualSwitch) {
      _distributedVirtualSwitch = distributedVirtualSwitch;
   }

   public ManagedObjectReference getDistributedVirtualSwitch() {
      return _distributedVirtualSwitch;
   }
}
