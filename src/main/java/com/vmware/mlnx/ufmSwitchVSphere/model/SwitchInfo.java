/*
 * Public holder for the twelve string fields of a switch, in Switch's constructor order.
 */
package com.vmware.mlnx.ufmSwitchVSphere.model;

public class SwitchInfo {

   public String name;
   public String ip;
   public String status;
   public String systemType;
   public String softwareVersion;
   public String health;
   public String ports;
   public String links;
   public String events;
   public String os;
   public String inventorys;
   public String ufmvpi;

   public SwitchInfo() {
   }

   /**
    * Fills the fields by position, so data needs at least twelve elements or an
    * ArrayIndexOutOfBoundsException is thrown.
    */
   public SwitchInfo(String[] data) {
      this.name = data[0];
      this.ip = data[1];
      this.status = data[2];
      this.systemType = data[3];
      this.softwareVersion = data[4];
      this.health = data[5];
      this.ports = data[6];
      this.links = data[7];
      this.events = data[8];
      this.os = data[9];
      this.inventorys = data[10];
      this.ufmvpi = data[11];
   }
}
