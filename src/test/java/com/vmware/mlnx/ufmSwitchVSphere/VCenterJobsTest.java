/*
 * Runs the adapter against the vCenter from HostExample.createVCenter and checks its reactions.
 * start runs before each test and stop after it. Events posted to that vCenter reach the
 * EventMonitor thread. The tests then check which datacenters the switches get and what is posted
 * to the REST server.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.mlnx.ufmSwitchVSphere.model.Switch;
import com.vmware.vim25.DatacenterEventArgument;
import com.vmware.vim25.EventEx;
import com.vmware.vim25.HostEventArgument;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VimPortType;
import com.vmware.vise.usersession.UserSessionService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.HostExample;

public class VCenterJobsTest extends NeoTestBase {
   private final VimPortType _vim = HostExample.createVCenter();
   private UfmSwitchVSphereDataAdapter _adapter;

   @Before
   public void startPlugin() throws Exception {
      _adapter = new UfmSwitchVSphereDataAdapter(_objectStore, _uriResolver, _refService);
      // The session service overrides nothing; an empty anonymous instance is enough here.
      _adapter.start(_vim, _vim.getServiceContent(), new UserSessionService() {
      });
   }

   @After
   public void stopPlugin() throws Exception {
      // Some tests have already stopped the adapter in postEvent; stopping again clears the flag
      // once more and joins a finished thread, which returns at once.
      _adapter.stop();
   }

   /**
    * The event names both the host and the datacenter.
    */
   private boolean post(String message) throws Exception {
      return _vim.postEvent(new EventEx(message, new HostEventArgument(HostExample.HOST),
            new DatacenterEventArgument(HostExample.DATACENTER)));
   }

   private void postEvent(String message) throws Exception {
      assertTrue(post(message));
      // stop waits for the monitor to finish the event in hand, so the assertions that follow see
      // its effect.
      _adapter.stop();
   }

   @Test
   public void switchesOfAUfmInAKnownDatacenterAreLinkedToIt() {
      // A UFM whose dc equals a datacenter's uid gets that datacenter on each of its switches,
      // because start stored the datacenters by uid.
      String dcUid = _refService.getUid(HostExample.DATACENTER);
      for (Switch switchNode : ufm(createUfm("ufm-a", dcUid, "secret")).getSwitch()) {
         Object[] datacenters = switchNode.getDatacenters();
         assertEquals(1, datacenters.length);
         assertEquals(dcUid, _refService.getUid(datacenters[0]));
      }
      // Appending "0" gives a uid that no stored datacenter has, so the switch gets none.
      assertEquals(0, firstSwitch(createUfm("ufm-b", dcUid + "0", "secret")).getDatacenters().length);
   }

   @Test
   public void vxlanAgentEventPostsTheNetworkAndThePortToNeo() throws Exception {
      createUfm("ufm-a", "dc", "secret");
      postEvent("Agent added to host esx-1.example (vShield-VXLAN-service)");
      String networkId = "8d5c-4a1e-9f3b-11e6-ab12";
      // The network is posted before the port, and both carry the same network id.
      assertEquals(Arrays.asList(
            "/neo/cloudx/Network {\"id\":\"" + networkId + "\",\"provider:segmentation_id\":100}",
            "/neo/cloudx/Port {\"binding:host_id\":\"esx-1.example\",\"network_id\":\"" + networkId
                  + "\",\"mac_address\":\"00:50:56:a0:00:02\"}"),
            _neo.getPosts());
   }

   @Test
   public void otherEventsPostNothing() throws Exception {
      createUfm("ufm-a", "dc", "secret");
      postEvent("Agent added to host esx-1.example (other-service)");
      assertEquals(Collections.emptyList(), _neo.getPosts());
   }

   @Test
   public void anEventWhoseHandlingFailsDoesNotHoldBackLaterOnes() throws Exception {
      // The first event is handled after the portgroup property is set. The test passes if the
      // second event still posts successfully and stop returns.
      _vim.setProperty(new ManagedObjectReference("DistributedVirtualPortgroup", "dvportgroup-30"), "name",
            "vxw-dvs-20-virtualwire-one-8d5c-4a1e-9f3b-11e6-ab12");
      assertTrue(post("Agent added to host esx-1.example (vShield-VXLAN-service)"));
      postEvent("Agent added to host esx-1.example (other-service)");
   }
}
