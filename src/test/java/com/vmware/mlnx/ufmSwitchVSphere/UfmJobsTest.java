/*
 * Exercises the UFM jobs end to end against the REST server and the real ufm.xml. Covered are
 * create, edit, delete, switch refresh, datacenter linking, restoring from the persisted file, and
 * how the REST client handles a failed login, a failed connection or a malformed answer. Each test
 * starts from the empty store and file that NeoTestBase prepares.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.mlnx.ufmSwitchVSphere.model.ModelObject;
import com.vmware.mlnx.ufmSwitchVSphere.model.Switch;
import com.vmware.mlnx.ufmSwitchVSphere.model.Ufm;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UfmJobsTest extends NeoTestBase {
   /**
    * Id "none" is never created, so these URIs drive the failure paths.
    */
   private final URI _unknownUfm = _uriResolver.createUri(UfmSwitchVSphereDataAdapter.UFM_TYPE, "none");
   private final URI _unknownSwitch = _uriResolver.createUri(UfmSwitchVSphereDataAdapter.SWITCH_TYPE, "none");

   @Test
   public void createUfmPersistsItAndDiscoversItsSwitches() throws Exception {
      URI uri = createUfm("ufm-a", "dc", "secret");
      assertEquals("ufm-a", ufm(uri).getName());
      assertEquals("ufm-a", new PersistenceStore().getUfmPersistenceEntries().get(0).name);
      // The persisted file is left readable and writable by its owner only.
      assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(UFM_XML)));
      List<Switch> switches = ufm(uri).getSwitch();
      assertEquals(2, switches.size());
      Switch leaf = switches.get(0);
      assertEquals(Arrays.asList("leaf-1", "192.0.2.11", "OK", "SX1036", "3.6.1002", "Healthy"),
            Arrays.asList(leaf.getName(), leaf.getIp(), leaf.getStatus(), leaf.getSystemType(),
                  leaf.getSoftwareVersion(), leaf.getHealth()));
      // The per-switch views are kept as JSON text, so they are checked by looking for a quoted
      // value.
      assertTrue(leaf.getPorts().contains("\"40Gbps\""));
      assertTrue(leaf.getLinks().contains("\"192.0.2.12:Eth1/1\""));
      assertTrue(leaf.getEvents().contains("\"Port Eth1/1 is up\""));
      assertTrue(leaf.getOs().contains("\"MLNX-OS\""));
      assertTrue(leaf.getInventory().contains("\"MT1501X00011\""));
      // a system with an empty name is named by its IP; a view it lacks is empty
      assertEquals("192.0.2.12", switches.get(1).getName());
      assertEquals("[]", switches.get(1).getEvents());

      // A second UFM with the same name is refused even with another dc, so duplicates are found
      // by name.
      assertNull(createUfm("ufm-a", "other", "secret"));
   }

   @Test
   public void createUfmFailsWhenUfmXmlCannotBeRead() throws Exception {
      // Unparseable ufm.xml makes createUfm return null and leaves the store without any UFM.
      Files.write(UFM_XML, "not xml".getBytes());
      assertNull(createUfm("ufm-a", "dc", "secret"));
      assertTrue(_objectStore.getAllUfm().isEmpty());
   }

   /**
    * The timeout turns a hang on the unreachable address into a failure.
    */
   @Test(timeout = 10000)
   public void neoFailuresAreNotTakenForAnswers() throws Exception {
      UfmRestClient rest = new UfmRestClient(new UfmInfo(new String[] { "ufm-a", "dc", "127.0.0.1:" + _neo.getPort(),
            "admin", "secret" }));
      String unreachable;
      // The socket only reserves a free port and is closed by try-with-resources, leaving a port
      // that nothing is likely listening on.
      try (ServerSocket socket = new ServerSocket(0)) {
         unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/neo/cloudx/Network";
      }
      // the login succeeds, the request after it cannot connect
      assertNull(rest.UfmRestQuery(unreachable));
      assertEquals(0, rest.UfmRestPost(unreachable, "{}"));
      // an object where the systems array is expected
      assertTrue(rest.parseUfmSystems("{\"Name\": \"leaf-1\"}").isEmpty());
   }

   @Test
   public void wrongPasswordRegistersTheUfmWithoutSwitches() {
      // A failed login still registers the UFM, but its switch list stays null rather than empty.
      URI uri = createUfm("ufm-a", "dc", "wrong");
      assertEquals("ufm-a", ufm(uri).getName());
      assertNull(ufm(uri).getSwitch());
   }

   @Test
   public void editUfmReplacesIt() {
      URI uri = createUfm("ufm-a", "dc", "secret");
      assertTrue(_ufmService.editUfm(uri));
      assertEquals("dc_X", ufm(uri).getDc());
      assertFalse(_ufmService.editUfm(_unknownUfm));
   }

   @Test
   public void deleteUfmRemovesItsSwitchesAndItsEntryOnly() {
      URI uri = createUfm("ufm-a", "dc", "secret");
      // This UFM's login fails, so it adds no switches. After the first UFM is deleted, no switch
      // is left and only this entry stays persisted.
      createUfm("ufm-b", "dc", "wrong");
      assertTrue(_ufmService.deleteUfm(uri));
      assertNull(ufm(uri));
      assertTrue(_objectStore.getAllSwitchs().isEmpty());
      List<UfmInfo> entries = new PersistenceStore().getUfmPersistenceEntries();
      assertEquals(1, entries.size());
      assertEquals("ufm-b", entries.get(0).name);
      // A second delete of the same URI returns false.
      assertFalse(_ufmService.deleteUfm(uri));
   }

   @Test
   public void refreshSwitchReadsItAgain() throws Exception {
      URI uri = createUfm("ufm-a", "dc", "secret");
      Switch leaf = firstSwitch(uri);
      String data = new String(Files.readAllBytes(_dataFile.toPath()));
      // Rewriting the data file changes what the server reports. The assertion reads the same
      // Switch instance, so the refresh updates it in place.
      Files.write(_dataFile.toPath(), data.replace("Healthy", "Degraded").getBytes());
      SwitchServiceImpl switchService = new SwitchServiceImpl(_uriResolver, _objectStore);
      assertTrue(switchService.refreshSwitch(leaf.getUri(_uriResolver)));
      assertEquals("Degraded", leaf.getHealth());
      assertFalse(switchService.refreshSwitch(_unknownSwitch));
   }

   @Test
   public void addDatacenterOncePerSwitch() {
      URI switchUri = firstSwitch(createUfm("ufm-a", "dc", "secret")).getUri(_uriResolver);
      ManagedObjectReference dc = new ManagedObjectReference("Datacenter", "datacenter-2");
      assertTrue(_ufmService.addDatacenter(dc, switchUri));
      assertArrayEquals(new Object[] { dc },
            (Object[]) _objectStore.getModelObject(switchUri).getProperty("datacenter"));
      // An equal but distinct reference is refused as well, so a repeated datacenter is detected
      // by value, not by identity.
      assertFalse(_ufmService.addDatacenter(new ManagedObjectReference("Datacenter", "datacenter-2"), switchUri));
      assertFalse(_ufmService.addDatacenter(dc, _unknownSwitch));
   }

   @Test
   public void initRegistersEveryPersistedUfmAgain() {
      createUfm("ufm-a", "dc", "secret");
      // A second store on the same resolver: init reads ufm.xml and reconnects, so the UFM returns
      // with both its switches.
      ObjectStore restored = new ObjectStore(_uriResolver, _refService);
      restored.init();
      List<ModelObject> ufms = new ArrayList<ModelObject>(restored.getAllUfm().values());
      assertEquals(1, ufms.size());
      assertEquals("ufm-a", ufms.get(0).getProperty("name"));
      assertEquals(2, ((Ufm) ufms.get(0)).getSwitch().size());
   }
}
