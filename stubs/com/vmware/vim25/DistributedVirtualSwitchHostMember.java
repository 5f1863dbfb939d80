// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DistributedVirtualSwitchHostMember {
   private final DistributedVirtualSwitchHostMemberConfigInfo _config;

   public DistributedVirtualSwitchHostMember(DistributedVirtualSwitchHostMemberConfigInfo config) {
      _config = config;
   }

   public DistributedVirtualSwitchHostMemberConfigInfo getConfig() {
      return _config;
   }
}
