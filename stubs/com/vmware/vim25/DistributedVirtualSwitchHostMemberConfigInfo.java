// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DistributedVirtualSwitchHostMemberConfigInfo {
   private final ManagedObjectReference _host;
   private final DistributedVirtualSwitchHostMemberPnicBacking _backing;

   public DistributedVirtualSwitchHostMemberConfigInfo(ManagedObjectReference host, DistributedVirtualSwitchHostMemberPnicBacking backing) {
      _host = host;
      _backing = backing;
   }

   public ManagedObjectReference getHost() {
      return _host;
   }

   public DistributedVirtualSwitchHostMemberPnicBacking getBacking() {
      return _backing;
   }
}
