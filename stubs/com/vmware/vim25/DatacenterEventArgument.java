// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DatacenterEventArgument {
   private final ManagedObjectReference _datacenter;

   public DatacenterEventArgument(ManagedObjectReference datacenter) {
      _datacenter = datacenter;
   }

   public ManagedObjectReference getDatacenter() {
      return _datacenter;
   }
}
