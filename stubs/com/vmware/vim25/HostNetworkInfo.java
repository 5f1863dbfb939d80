// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostNetworkInfo {
   private final List<PhysicalNic> _pnic = new ArrayList<PhysicalNic>();

   public List<PhysicalNic> getPnic() {
      return _pnic;
   }
}
