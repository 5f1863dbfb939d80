// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class HostEventArgument {
   private final ManagedObjectReference _host;

   public HostEventArgument(ManagedObjectReference host) {
      _host = host;
   }

   public ManagedObjectReference getHost() {
      return _host;
   }
}
