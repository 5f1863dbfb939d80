// Example of the host's part (the Web Client's Java server, which is not rebuilt here): creates the
// stand-ins and the plug-in's classes as the host would, and builds the in-memory vCenter's inventory.
package standin;

import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicBacking;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicSpec;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.HostListSummaryConfigSummary;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.VMwareDVSConfigInfo;
import com.vmware.vim25.VimPortType;

public class HostExample {
   public static final ManagedObjectReference DATACENTER = new ManagedObjectReference("Datacenter", "datacenter-2");
   public static final ManagedObjectReference HOST = new ManagedObjectReference("HostSystem", "host-10");

   /**
    * @return an in-memory vCenter with one datacenter, one host with an
    * uplink NIC, one DVS and one port group named in ten parts on that host
    */
   public static VimPortType createVCenter() {
      VimPortType vim = new VimPortType();
      vim.setProperty(DATACENTER, "name", "DC1");

      HostConfigInfo hostConfig = new HostConfigInfo(new HostNetworkInfo());
      hostConfig.getNetwork().getPnic().add(new PhysicalNic("vmnic0", "00:50:56:a0:00:01"));
      hostConfig.getNetwork().getPnic().add(new PhysicalNic("vmnic1", "00:50:56:a0:00:02"));
      vim.setProperty(HOST, "config", hostConfig);
      vim.setProperty(HOST, "summary", new HostListSummary(new HostListSummaryConfigSummary("esx-1.example")));

      ManagedObjectReference dvs = new ManagedObjectReference("VmwareDistributedVirtualSwitch", "dvs-20");
      DistributedVirtualSwitchHostMemberPnicBacking uplinks = new DistributedVirtualSwitchHostMemberPnicBacking();
      uplinks.getPnicSpec().add(new DistributedVirtualSwitchHostMemberPnicSpec("vmnic1"));
      VMwareDVSConfigInfo dvsConfig = new VMwareDVSConfigInfo(9000);
      dvsConfig.getHost().add(new DistributedVirtualSwitchHostMember(
            new DistributedVirtualSwitchHostMemberConfigInfo(HOST, uplinks)));
      vim.setProperty(dvs, "config", dvsConfig);

      ManagedObjectReference portgroup = new ManagedObjectReference("DistributedVirtualPortgroup", "dvportgroup-30");
      ArrayOfManagedObjectReference hosts = new ArrayOfManagedObjectReference();
      hosts.getManagedObjectReference().add(HOST);
      vim.setProperty(portgroup, "name", "vxw-dvs-20-virtualwire-100-8d5c-4a1e-9f3b-11e6-ab12");
      vim.setProperty(portgroup, "host", hosts);
      vim.setProperty(portgroup, "config", new DVPortgroupConfigInfo(dvs));
      return vim;
   }
}
