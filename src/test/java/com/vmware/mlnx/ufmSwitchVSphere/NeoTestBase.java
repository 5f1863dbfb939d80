/*
 * Sets up each test with a REST server on a free port, fed from a temporary copy of the data file,
 * and a fresh ObjectStore and UfmServiceImpl. The content of ufm.xml is read once before all tests
 * and written back after them. Helpers create a UFM against that server and reach its objects
 * through the store.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.Switch;
import com.vmware.mlnx.ufmSwitchVSphere.model.Ufm;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.MorReferenceService;
import standin.NeoRestServer;

/**
 * Starts the NEO stand-in on a free loopback port with a copy of the shipped
 * data file, and joins the plug-in's classes as the host does. ufm.xml is
 * emptied before each test and restored at the end.
 */
public abstract class NeoTestBase {
   protected static final Path UFM_XML = Paths.get("/storage/vsphere-client/mellanox/ufmplugin/ufm.xml");
   private static byte[] _savedUfmXml;
   protected static NeoRestServer _neo;
   protected static File _dataFile;
   protected final ModelObjectUriResolver _uriResolver = new ModelObjectUriResolver();
   protected final MorReferenceService _refService = new MorReferenceService();
   protected ObjectStore _objectStore;
   protected UfmServiceImpl _ufmService;

   @BeforeClass
   public static void startNeo() throws Exception {
      new PersistenceStore();
      _savedUfmXml = Files.readAllBytes(UFM_XML);
      _dataFile = File.createTempFile("neo-data", ".json");
      // Port 0 lets the system pick a free port, which createUfm reads back with getPort. The
      // credentials are those createUfm sends; a test passing "wrong" makes the login fail.
      _neo = new NeoRestServer(0, _dataFile, "admin", "secret");
      _neo.start();
   }

   @AfterClass
   public static void stopNeo() throws Exception {
      _neo.stop();
      _dataFile.delete();
      Files.write(UFM_XML, _savedUfmXml);
   }

   @Before
   public void joinPlugin() throws Exception {
      // An empty root leaves no persisted UFM from an earlier test.
      Files.write(UFM_XML, "<root />".getBytes());
      // The data file is copied again because tests rewrite it, as refreshSwitchReadsItAgain does.
      Files.copy(Paths.get("stubs/neo-data.json"), _dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      // Cleared so each test sees only the posts it caused.
      _neo.getPosts().clear();
      _objectStore = new ObjectStore(_uriResolver, _refService);
      _ufmService = new UfmServiceImpl(_uriResolver, _objectStore);
   }

   protected URI createUfm(String name, String dc, String password) {
      String ip = "127.0.0.1:" + _neo.getPort();
      // UfmInfo reads the array as name, dc, ip with port, user and password.
      return _ufmService.createUfm(new UfmInfo(new String[] { name, dc, ip, "admin", password }));
   }

   protected Ufm ufm(URI uri) {
      return _objectStore.getUfm(_uriResolver.getUid(uri));
   }

   protected Switch firstSwitch(URI ufmUri) {
      return ufm(ufmUri).getSwitch().get(0);
   }
}
