// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class DistributedVirtualSwitchHostMemberPnicBacking {
   private final List<DistributedVirtualSwitchHostMemberPnicSpec> _pnicSpec = new ArrayList<DistributedVirtualSwitchHostMemberPnicSpec>();

   public List<DistributedVirtualSwitchHostMemberPnicSpec> getPnicSpec() {
      return _pnicSpec;
   }
}
