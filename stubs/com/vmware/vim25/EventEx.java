// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class EventEx {
   private final String _fullFormattedMessage;
   private final HostEventArgument _host;
   private final DatacenterEventArgument _datacenter;

   public EventEx(String fullFormattedMessage, HostEventArgument host, DatacenterEventArgument datacenter) {
      _fullFormattedMessage = fullFormattedMessage;
      _host = host;
      _datacenter = datacenter;
   }

   public String getFullFormattedMessage() {
      return _fullFormattedMessage;
   }

   public HostEventArgument getHost() {
      return _host;
   }

   public DatacenterEventArgument getDatacenter() {
      return _datacenter;
   }
}
