// Example of the host's part (the Web Client's Java server, which is not rebuilt here): creates the
// stand-ins and the plug-in's classes as the host would, starts the plug-in, and makes the calls that
// the UI and the data service make. Arguments: the NEO address (host:port), user name and password.
package standin;

import com.vmware.mlnx.ufmSwitchVSphere.ModelObjectUriResolver;
import com.vmware.mlnx.ufmSwitchVSphere.ObjectStore;
import com.vmware.mlnx.ufmSwitchVSphere.SwitchService;
import com.vmware.mlnx.ufmSwitchVSphere.SwitchServiceImpl;
import com.vmware.mlnx.ufmSwitchVSphere.UfmService;
import com.vmware.mlnx.ufmSwitchVSphere.UfmServiceImpl;
import com.vmware.mlnx.ufmSwitchVSphere.UfmSwitchVSphereDataAdapter;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DatacenterEventArgument;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicBacking;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicSpec;
import com.vmware.vim25.EventEx;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostEventArgument;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.HostListSummaryConfigSummary;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.VMwareDVSConfigInfo;
import com.vmware.vim25.VimPortType;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.usersession.UserSessionService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class HostExample {
   public static final ManagedObjectReference DATACENTER = new ManagedObjectReference("Datacenter", "datacenter-2");
   public static final ManagedObjectReference HOST = new ManagedObjectReference("HostSystem", "host-10");

   private static final MorReferenceService _refService = new MorReferenceService();
   private static UfmSwitchVSphereDataAdapter _adapter;

   public static void main(String[] args) throws Exception {
      VimPortType vim = createVCenter();
      ModelObjectUriResolver uriResolver = new ModelObjectUriResolver();
      ObjectStore objectStore = new ObjectStore(uriResolver, _refService);
      _adapter = new UfmSwitchVSphereDataAdapter(objectStore, uriResolver, _refService);
      UfmService ufmService = new UfmServiceImpl(uriResolver, objectStore);
      SwitchService switchService = new SwitchServiceImpl(uriResolver, objectStore);
      _adapter.start(vim, vim.getServiceContent(), new UserSessionService() {
      });
      objectStore.init();

      UfmInfo ufmInfo = new UfmInfo(new String[] {
            "example-ufm", _refService.getUid(DATACENTER), args[0], args[1], args[2] });
      URI ufm = ufmService.createUfm(ufmInfo);
      System.out.println("createUfm: " + ufm);
      QuerySpec allUfms = new QuerySpec();
      allUfms.targetType = UfmSwitchVSphereDataAdapter.UFM_TYPE;
      printQuery("UFMs", allUfms);
      QuerySpec allSwitches = new QuerySpec();
      allSwitches.targetType = UfmSwitchVSphereDataAdapter.SWITCH_TYPE;
      ResultItem[] switches = printQuery("switches", allSwitches);
      if (switches.length > 0) {
         URI switchUri = (URI) switches[0].resourceObject;
         System.out.println("refreshSwitch: " + switchService.refreshSwitch(switchUri));
         QuerySpec oneSwitch = new QuerySpec();
         oneSwitch.target = switchUri;
         printQuery("refreshed switch", oneSwitch);
      }
      EventEx event = new EventEx("Agent added to host esx-1.example (vShield-VXLAN-service)",
            new HostEventArgument(HOST), new DatacenterEventArgument(DATACENTER));
      System.out.println("VXLAN agent event taken: " + vim.postEvent(event));
      _adapter.stop();
      System.out.println("deleteUfm: " + ufmService.deleteUfm(ufm));
   }

   // asks the data adapter as the data service does, and prints its answer
   private static ResultItem[] printQuery(String title, QuerySpec query) throws Exception {
      query.properties = new String[] { "name", "ip", "status", "systemType", "health", "datacenter" };
      RequestSpec request = new RequestSpec();
      request.querySpec = new QuerySpec[] { query };
      ResultItem[] items = _adapter.getData(request).resultSet[0].items;
      System.out.println(title + ": " + items.length);
      for (ResultItem item : items) {
         StringBuilder line = new StringBuilder("  " + item.resourceObject);
         for (PropertyValue property : item.properties) {
            Object value = property.value;
            if (value instanceof Object[]) {
               List<String> uids = new ArrayList<String>();
               for (Object ref : (Object[]) value) {
                  uids.add(_refService.getUid(ref));
               }
               value = uids;
            }
            line.append(" ").append(property.propertyName).append("=").append(value);
         }
         System.out.println(line);
      }
      return items;
   }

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
