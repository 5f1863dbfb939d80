// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class HostConfigInfo {
   private final HostNetworkInfo _network;

   public HostConfigInfo(HostNetworkInfo network) {
      _network = network;
   }

   public HostNetworkInfo getNetwork() {
      return _network;
   }
}
