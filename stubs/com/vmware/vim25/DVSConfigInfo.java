// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class DVSConfigInfo {
   private final List<DistributedVirtualSwitchHostMember> _host = new ArrayList<DistributedVirtualSwitchHostMember>();

   public List<DistributedVirtualSwitchHostMember> getHost() {
      return _host;
   }
}
