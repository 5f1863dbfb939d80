// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class PhysicalNic {
   private final String _device;
   private final String _mac;

   public PhysicalNic(String device, String mac) {
      _device = device;
      _mac = mac;
   }

   public String getDevice() {
      return _device;
   }

   public String getMac() {
      return _mac;
   }
}
