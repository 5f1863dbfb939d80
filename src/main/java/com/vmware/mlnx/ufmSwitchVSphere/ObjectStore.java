/*
 * Keeps in-memory registries of UFM instances, switches and datacenter references, each keyed by
 * uid and guarded by synchronizing on its own map. init reads the saved UFM entries from
 * PersistenceStore; initUfm then registers each UFM, asks its REST API for all systems and builds
 * one Switch per returned row, attaching the ports, links, events, OS and inventory JSON. A new
 * switch is linked to its Ufm and to any stored datacenter whose key equals the UFM's dc value.
 * refreshSwitch re-queries one switch and updates the matching entry in place, and the query
 * methods scan the maps.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.ModelObject;
import com.vmware.mlnx.ufmSwitchVSphere.model.Switch;
import com.vmware.mlnx.ufmSwitchVSphere.model.Ufm;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the objects of this data adapter.
 */
public class ObjectStore {
   private static final Log _logger = LogFactory.getLog(ObjectStore.class);
   
   /**
    * Initial capacities for the three HashMaps; they only size the tables, and the maps grow past
    * them as needed.
    */
   private static final int UFM_COUNT = 500;
   private static final int SWITCH_COUNT = 5000;
   
   private static final int DATACENTER_COUNT = 30;

   /**
    * Shared with the data adapter so getModelObject and the query methods compare against the same
    * type names.
    */
   private static final String UFM_TYPE = UfmSwitchVSphereDataAdapter.UFM_TYPE;
   private static final String SWITCH_TYPE = UfmSwitchVSphereDataAdapter.SWITCH_TYPE;
   
   // map of ufm instances by uid
   private final Map<String, Ufm> _ufmMap = new HashMap<String, Ufm>(UFM_COUNT);
   // map of switch instances by uid
   private final Map<String, Switch> _switchMap = new HashMap<String, Switch>(SWITCH_COUNT);
   // map of datacenter instances by uid
   private final Map<String, Object> _datacenterMap = new HashMap<String, Object>(DATACENTER_COUNT);
   // index used in the construction of uid strings
   private static int _index = 0;

   // service used to get the uids of vSphere object references
   private final VimObjectReferenceService _vimObjectRefService;
   
   // utility class used to create uids from object references
   private final ModelObjectUriResolver _uriResolver;
   
   // utility class to read and write changes to ufm.xml
   private PersistenceStore doc = new PersistenceStore();
   
   private String emptyJson = "[]";
   
   /**
    * URLs are built as prefix + UFM ip + view path + object id + suffix, where the object id is a
    * switch ip; only the events URL leaves the suffix off.
    */
   private static final String HTTP_PREFIX = "http://";
   private static final String HTTP_SUFIX = ".system";
   
   private static final String SYSTEMS = "/neo/repository/views/systems";
   private static final String SYSTEMS_OBJ = "/neo/repository/views/systems?object_ids=";
   private static final String SYSTEM_PORTS = "/neo/repository/views/system-ports?object_ids=";
   private static final String SYSTEM_LINKS = "/neo/repository/views/system-links?object_ids=";
   /**
    * The events URL takes the bare object id, with no HTTP_SUFIX appended.
    */
   private static final String SYSTEM_EVENTS = "/neo/events?object_ids=";
   private static final String SYSTEM_INSTALLED_OS = "/neo/repository/views/system-installed-os?object_ids=";
   private static final String SYSTEM_INVENTORY = "/neo/repository/views/system-inventory?object_ids=";
   
   
   /**
    * The PersistenceStore field is built before this body runs, and it creates the settings
    * directory and an empty XML file if the file is missing.
    */
   public ObjectStore(ModelObjectUriResolver uriResolver, VimObjectReferenceService vimObjectRefService) {
      _uriResolver = uriResolver;
      _vimObjectRefService = vimObjectRefService;
   }

   /**
    * checkName is false here, so saved entries skip the duplicate-name check and are not written
    * back to the XML file a second time.
    */
   public void init() {
      //initialize from persistent ufms
      ArrayList<UfmInfo> ufmList = new ArrayList<UfmInfo>(doc.getUfmPersistenceEntries());
      Iterator<UfmInfo> itr= ufmList.iterator();
      while ( itr.hasNext() ) 
      {
         UfmInfo ufminfo = itr.next();
         initUfm(ufminfo,false);
      }

   
   }

   public void destroy() {
      // nothing to do yet
   }

   /**
    * Returns a copy made under the lock so callers can iterate without holding it; the copy still
    * refers to the live Ufm objects.
    */
   Map<String, ModelObject> getAllUfm() {
      synchronized(_ufmMap) {
         return new HashMap<String,ModelObject>(_ufmMap);
      }
   }

   Map<String, ModelObject> getAllSwitchs() {
      synchronized(_switchMap) {
         return new HashMap<String,ModelObject>(_switchMap);
      }
   }

   /**
    * The resolver splits the uri into a resource type and a uid; any type other than UFM or switch
    * yields null.
    */
   ModelObject getModelObject(URI uri) {
      String type = _uriResolver.getResourceType(uri);
      String uid = _uriResolver.getUid(uri);
      if (UFM_TYPE.equals(type)) {
         return getUfm(uid);
      } else if (SWITCH_TYPE.equals(type)) {
         return getSwitch(uid);
      } else {
         return null;
      }
   }

   Ufm getUfm(String uid) {
      synchronized (_ufmMap) {
         return _ufmMap.get(uid);
      }
   }
   
   Object getDc(String uid) {
      synchronized (_datacenterMap) {
         return _datacenterMap.get(uid);
      }
   }
   
   Object removeDc(String uid) {
      synchronized (_datacenterMap) {
         return _datacenterMap.remove(uid);
      }
   }
   
   /**
    * Stores obj under uid, replacing any earlier entry with that uid, and hands the same object
    * back.
    */
   Object createDc(Object obj, String uid) {
      synchronized(_datacenterMap) {
         _datacenterMap.put(uid, obj);
      }
      
      return obj;
   }
   
   Map<String, Object> getAllDc() {
      synchronized(_datacenterMap) {
         return new HashMap<String,Object>(_datacenterMap);
      }
   }
   
   /**
    * Finds the switch by reference identity rather than by uid, so the scan is linear in the
    * number of switches; it removes the first entry holding that exact object. The switch is
    * detached from ufm only if it was found and ufm is non-null, and null is returned when it was
    * not in the map.
    */
   Switch removeSwitch(Switch switchEntry, Ufm ufm) {
      synchronized (_switchMap) {
         Switch switchNode = null;
         Iterator<Map.Entry<String, Switch>> entries = _switchMap.entrySet().iterator();
         while (entries.hasNext()) {
             Map.Entry<String, Switch> thisEntry = entries.next();
                if (switchEntry == thisEntry.getValue()) {
                   switchNode = _switchMap.remove(thisEntry.getKey());
                   break;
                }
         }
         if (switchNode != null && ufm!=null) {
            ufm.removeSwitch(switchNode);
         }
         return switchNode;
      }
   }
   
   /**
    * The map entry is removed first and put back if the XML entry cannot be removed, so the map
    * and the file list the same UFMs. The UFM's switches are then removed while _ufmMap is held;
    * removeSwitch also takes _switchMap, so the lock order here is _ufmMap then _switchMap.
    */
   Ufm removeUfm(String uid) {
      synchronized (_ufmMap) {
         Ufm ufm = _ufmMap.remove(uid);
         if (ufm == null) {
            return null;
         }
         //XML
         if (!doc.RemoveUfmPersistenceEntry(ufm)) {
            _ufmMap.put(uid, ufm);
            return null;
         }
         List<Switch> switches = ufm.getSwitch();
         
         if (switches != null) {
            for (int i=0; i<switches.size(); i++) {
               removeSwitch(switches.get(i), ufm);
            }
         }
         
         return ufm;
      }
   }
   /**
    * Rebuilds the UfmInfo from the switch's Ufm in the order name, dc, ip, username, password,
    * which is the order PersistenceStore uses. It then queries the systems view filtered by the
    * switch ip and passes each row to updateSwitch. It returns the switch from the last row, or
    * the original switch when the query returns null or no rows.
    */
   Switch refreshSwitch(String uid) {
      synchronized (_switchMap) {
         Switch switchNode = _switchMap.get(uid);
         Ufm ufm = switchNode.getUfm();
         String data[] = new String[] {ufm.getName(), ufm.getDc(), ufm.getIp(), ufm.getUsername(), ufm.getPassword()};
         UfmInfo ufminfo = new UfmInfo(data);

         String _systemsPath = HTTP_PREFIX+ufminfo.ip+SYSTEMS_OBJ + switchNode.getIp() + HTTP_SUFIX;
         
         UfmRestClient rest = new UfmRestClient(ufminfo);
         String json = rest.UfmRestQuery(_systemsPath);
         if (json != null) {
            // Row columns as used below: 0 status, 1 system type, 2 name, 3 ip, 4 software
            // version, 5 health; the ip in column 3 is the object id for the five follow-up views.
            List<List<String>> systemsData = new ArrayList<List<String>>(rest.parseUfmSystems(json));
            for (int i=0; i<systemsData.size(); i++) {
               List<String> list = new ArrayList<String>(systemsData.get(i));
               
               String ports = emptyJson;
               String _portsPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_PORTS + list.get(3) + HTTP_SUFIX;
               ports = rest.UfmRestQuery(_portsPath);
               
               String links = emptyJson;
               String _linksPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_LINKS + list.get(3) + HTTP_SUFIX;
               links = rest.UfmRestQuery(_linksPath);

               String events = emptyJson;
               String _eventsPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_EVENTS + list.get(3);
               events = rest.UfmRestQuery(_eventsPath);
               
               String os = emptyJson;
               String _osPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_INSTALLED_OS + list.get(3) + HTTP_SUFIX;
               os = rest.UfmRestQuery(_osPath);
               
               String inventory = emptyJson;
               String _inventoryPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_INVENTORY + list.get(3) + HTTP_SUFIX;
               inventory = rest.UfmRestQuery(_inventoryPath);
               
               switchNode = updateSwitch(list.get(2),list.get(3),list.get(0),list.get(1),list.get(4), list.get(5),ports, links, events, os, inventory, ufm);
            }
            
         }
         
         return switchNode;
      }
   }
   /**
    * Looks for an existing switch with the same name and ip and updates its properties in place;
    * only when none matches is a new switch created and registered. getAllSwitchs and getSwitch
    * take _switchMap again, which works because Java monitors are reentrant for the same thread.
    */
   private Switch updateSwitch(String name, String ip, String status, String systemType,
         String softwareVersion, String health,String ports, String links, String events, String os, String inventory, Ufm relatedUfm) {
      synchronized (_switchMap) {
         boolean addSw = true;
         Map<String, ModelObject> allSwitches = getAllSwitchs();
         List<String> uids = new ArrayList<String>(allSwitches.keySet());
         Iterator<String> itr= uids.iterator();
         while (itr.hasNext()) {
            String switchUid = itr.next();
            Switch switchNode = getSwitch(switchUid);
            if ((name.equals(switchNode.getName())) &&
                (ip.equals(switchNode.getIp()))) {
               addSw = false;
               switchNode.updateProperties(status, systemType, softwareVersion, health, ports, links, events, os, inventory);
               return switchNode;
            }
         }

         if (addSw) {
            return createSwitch(name,ip,status, systemType, softwareVersion, health, ports,  links, events, os, inventory, relatedUfm);
         }
      }
      return null;
   }
  
 
   /**
    * Ids come from a static counter shared with createSwitch and restarting at 0 on each JVM
    * start. For example, a first UFM with two systems gets ufm-0, then switch-1 and switch-2, and
    * the next UFM gets ufm-3.
    */
   Ufm createUfm(UfmInfo ufmInfo, boolean checkName) {
      synchronized(_ufmMap) {
         // With checkName true, a UFM whose name is already registered is refused with null; the
         // comparison is exact and case-sensitive.
         if (checkName && mapContainsName(_ufmMap, ufmInfo.name)) {
            return null;
         }
         String id = _uriResolver.createResourceId("mellanox", "ufm-" + _index++);
         Ufm ufm = new Ufm(ufmInfo, id);

         URI ufmRef = ufm.getUri(_uriResolver);
         String uid = _uriResolver.getUid(ufmRef);
         _ufmMap.put(uid, ufm);

         //persist to XML
         if (checkName && !doc.AddUfmPersistenceEntry(ufm)) {
            _ufmMap.remove(uid);
            return null;
         }
         
       return ufm;
      }
   }
   
   /**
    * Registers the UFM and then creates a switch for every system row without checking for
    * existing ones, unlike refreshSwitch, which goes through updateSwitch. A null REST reply
    * leaves the UFM registered with no switches, and null is returned only when createUfm refused
    * the UFM.
    */
   Ufm initUfm(UfmInfo ufminfo, boolean checkName) {
      Ufm relatedUfm = createUfm(ufminfo, checkName);
      if (relatedUfm != null) {
         String _systemsPath = HTTP_PREFIX+ufminfo.ip+SYSTEMS;
         
         UfmRestClient rest = new UfmRestClient(ufminfo);
         String json = rest.UfmRestQuery(_systemsPath);
         if (json != null) {
            List<List<String>> systemsData = new ArrayList<List<String>>(rest.parseUfmSystems(json));
            for (int i=0; i<systemsData.size(); i++) {
               List<String> list = new ArrayList<String>(systemsData.get(i));
               
               String ports = emptyJson;
               String _portsPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_PORTS + list.get(3) + HTTP_SUFIX;
               ports = rest.UfmRestQuery(_portsPath);
               
               String links = emptyJson;
               String _linksPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_LINKS + list.get(3) + HTTP_SUFIX;
               links = rest.UfmRestQuery(_linksPath);

               String events = emptyJson;
               String _eventsPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_EVENTS + list.get(3);
               events = rest.UfmRestQuery(_eventsPath);
               
               String os = emptyJson;
               String _osPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_INSTALLED_OS + list.get(3) + HTTP_SUFIX;
               os = rest.UfmRestQuery(_osPath);
               
               String inventory = emptyJson;
               String _inventoryPath = HTTP_PREFIX+ufminfo.ip+SYSTEM_INVENTORY + list.get(3) + HTTP_SUFIX;
               inventory = rest.UfmRestQuery(_inventoryPath);
               
               createSwitch(list.get(2),list.get(3),list.get(0),list.get(1),list.get(4), list.get(5),ports, links, events, os, inventory, relatedUfm);
            }
            
         }
      }
      
      return relatedUfm;
   }

   
   /**
    * Linear scan over the values; the caller, createUfm, already holds the _ufmMap lock.
    */
   private static boolean mapContainsName(Map<String, Ufm> map, String name) {
      Iterator<String> i = map.keySet().iterator();
      while (i.hasNext()) {
         String uid = i.next();
         Ufm ufm = map.get(uid);
         if (name.equals(ufm.getName())) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Always stores newUfm, even when no entry existed; the result tells only whether an earlier
    * entry was replaced.
    */
   boolean replaceUfm(String uid, Ufm newUfm) {
      synchronized (_ufmMap) {
         Ufm oldUfm = _ufmMap.put(uid, newUfm);
         return (oldUfm != null);
      }
   }
   boolean replaceSwitch(String uid, Switch newSwitch) {
      synchronized (_switchMap) {
         Switch oldSwitch = _switchMap.put(uid, newSwitch);
         return (oldSwitch != null);
      }
   }

   /**
    * Returns false for an unknown uid; otherwise returns whatever Switch.addDatacenter reports.
    */
   boolean addDatacenterToSwitch(Object datacenterRef, String switchUid) {
      synchronized (_switchMap) {
         Switch switchNode = _switchMap.get(switchUid);

      
         if (switchNode == null) {
            return false;
         }
         return switchNode.addDatacenter(datacenterRef, _vimObjectRefService);
      }
   }

   public Switch getSwitch(String uid) {
      synchronized (_switchMap) {
         return _switchMap.get(uid);
      }
   }

   /**
    * A switch is registered only when relatedUfm is non-null; otherwise the new object is returned
    * without being stored. Datacenters are linked only when the Ufm accepts the switch, and a
    * datacenter key matches when it is exactly equal to the UFM's dc string (compareTo equal to
    * 0).
    */
   private Switch createSwitch(String name, String ip,
         String status, String systemType,
         String softwareVersion, String health,String ports, String links, String events, String os, String inventory, Ufm relatedUfm) {
      synchronized (_switchMap) {
         String id = _uriResolver.createResourceId("mellanox", "switch-" + _index++);
         
         Switch switchNode = new Switch(name, ip, status, systemType, softwareVersion, health, 
                                        ports, links, events, os, inventory, relatedUfm, id);
         
         if (relatedUfm != null) {
            URI switchRef = switchNode.getUri(_uriResolver);
            String uid = _uriResolver.getUid(switchRef);
            _switchMap.put(uid, switchNode);
            
            if (relatedUfm.addSwitch(switchNode)) {
            
               Map<String, Object> allDc = getAllDc();
               
               for (Map.Entry<String, Object> dcEntry : allDc.entrySet()) {
                  if (dcEntry.getKey().compareTo(relatedUfm.getDc()) == 0) {
                     addDatacenterToSwitch(dcEntry.getValue(), uid);
                  }
               }
            }
         }
         
         return switchNode;
      }

   }
   /**
    * Provides query by property value.
    * The query is achieved by iterating on all of the objects
    * of the given resource type.
    * @param targetType - The model object type
    * @param property - The queried property
    * @param comparableValue - The searched value
    * @return - A list of objects (of the given type) whose lower-cased
    * property value contains the searched value
    */
   public List<Object> getObjectsByPropertyValue(String targetType, String property,
         String comparableValue) {
      // Only the property value is lower-cased and comparableValue is used as given. For example,
      // the value Switch-A matches the search switch but not the search Switch. Non-string values
      // are skipped, and an unknown type gives an empty list.
      List<Object> objectList = new ArrayList<Object>();
      if (UFM_TYPE.equals(targetType)) {
         synchronized(_ufmMap) {            
            for (Ufm ufm : _ufmMap.values()) {
               Object propertyValue = ufm.getProperty(property);
               if (!(propertyValue instanceof String)) {
                  continue;
               }
               String lowerCaseVal = ((String) propertyValue).toLowerCase();
               if (lowerCaseVal.indexOf(comparableValue) >= 0) {
                  objectList.add(ufm);
               }
            }
         }
      } else if (SWITCH_TYPE.equals(targetType)) {
         synchronized(_switchMap) {             
            for (Switch switchNode : _switchMap.values()) {
               Object propertyValue = switchNode.getProperty(property);
               if (!(propertyValue instanceof String)) {
                  continue;
               }
               String lowerCaseVal = ((String) propertyValue).toLowerCase();
               if (lowerCaseVal.indexOf(comparableValue) >= 0) {
                  objectList.add(switchNode);
               }
            }
         }
      }
      return objectList;
   }

   /**
    * Query by relation source end. Returns the first object of the given
    * type whose relation property is or contains the given object.
    * @param relation The relation property name
    * @param objectUid The related object uid
    * @param sourceType The object type
    * @return Returns the related object
    */
   public ModelObject getRelationSource(String relation, String objectUid,
         String sourceType) {
      // The assert runs only when assertions are enabled. HashMap iteration order is unspecified,
      // so when several objects match, which one comes back is not fixed.
      assert relation != null && objectUid != null && sourceType != null;
      if (UFM_TYPE.equals(sourceType)) {
         synchronized(_ufmMap) {
            Iterator<Ufm> iterator = _ufmMap.values().iterator();
            while (iterator.hasNext()) {
               Ufm ufm = iterator.next();
               Object relationSource = ufm.getProperty(relation);
               if (isOrContains(relationSource, objectUid)) {
                  return ufm;
               }
            }
            return null;
         }
      } else if (SWITCH_TYPE.equals(sourceType)) {
         synchronized(_switchMap) {
            Iterator<Switch> iterator = _switchMap.values().iterator();
            while (iterator.hasNext()) {
               Switch switchNode = iterator.next();
               Object relationSource = switchNode.getProperty(relation);
               if (isOrContains(relationSource, objectUid)) {
                  return switchNode;
               }
            }
            return null;
         }
      }
      return null;
   }

   /**
    * Checks whether property contains the datacenter or is a datacenter
    */
   private boolean isOrContains(Object source, String objectUid) {
      assert source != null;
      // Arrays of any component type are walked through reflection, and an empty array yields
      // false; any other value is compared directly.
      if (!source.getClass().isArray()) {
         return representSameObject(source, objectUid);
      }
      int length = Array.getLength(source);
      for (int index = 0; index < length; index++) {
         Object relatedObject = Array.get(source, index);
         if (representSameObject(relatedObject, objectUid)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks whether the given virtual center reference's uid equals
    * the searched uid.
    */
   private boolean representSameObject(Object source, String objectUid) {
      assert source != null;
      // A reference for which the service returns no uid never matches.
      String uid = _vimObjectRefService.getUid(source);
      if (uid != null) {
         return uid.equals(objectUid);
      }
      return false;
   }
}
