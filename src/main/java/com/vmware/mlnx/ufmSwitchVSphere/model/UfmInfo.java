/*
 * Public holder for UFM settings, filled directly or from an array ordered name, dc, ip, username,
 * password.
 */
package com.vmware.mlnx.ufmSwitchVSphere.model;

public class UfmInfo {

   public String name;
   public String dc;
   public String ip;
   public String username;
   public String password;

   public UfmInfo() {
   }

   public UfmInfo(String[] data) {
      this.name = data[0];
      this.dc = data[1];
      this.ip = data[2];
      this.username = data[3];
      this.password = data[4];
   }
}
