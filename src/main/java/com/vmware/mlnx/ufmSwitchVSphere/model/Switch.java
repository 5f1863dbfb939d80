/*
 * Model object for one switch managed by a UFM. Its descriptive fields are volatile strings that
 * updateProperties overwrites in place, while name, ip and the owning Ufm stay fixed. Its
 * datacenter references live in an array that is replaced, never changed in place, under
 * _datacentersLock, so getDatacenters can hand out a copy.
 */
package com.vmware.mlnx.ufmSwitchVSphere.model;

import com.vmware.vise.data.query.ObjectReferenceService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Switch extends ModelObject {
   private static final Log _logger =
         LogFactory.getLog(ModelObject.class);
   private volatile String _name;
   private volatile String _ip;
   private volatile String _status;
   private volatile String _systemType;
   private volatile String _softwareVersion;
   private volatile String _health;
   private volatile String _ports;
   private volatile String _links;
   private volatile String _events;
   private volatile String _os;
   private volatile String _inventorys;
   /**
    * Taken from the owning Ufm's IP when the switch is built and not updated afterwards.
    */
   private volatile String _ufmvpi;
   private final Ufm _ufm;
   /**
    * Each add or remove swaps in a new array, so every read and write must hold _datacentersLock.
    */
   private Object[] _datacenters = new Object[0];
   private Object _datacentersLock = new Object();
   
   public Switch(String name, String ip, String status, String systemType,
           String softwareVersion, String health, String ports, String links, String events, String os, String inventorys, Ufm ufm, String id) {
      setId(id);
      _name = name;
      _ip = ip;
      _status = status;
      _systemType = systemType;
      _softwareVersion = softwareVersion;
      _health = health;
      _ports = ports;
      _links = links;
      _events = events;
      _os = os;
      _inventorys = inventorys;
      _ufm = ufm;
      // A null ufm fails here, so every Switch needs an owning Ufm.
      _ufmvpi = ufm.getIp(); 
   }

   public String getName() {
      return _name;
   }

   public String getIp() {
      return _ip;
   }
   
   public String getSystemType() {
      return _systemType;
   }
   
   public String getStatus() {
	   return _status;
   }
   
   public String getSoftwareVersion() {
	   return _softwareVersion;
   }
   
   public String getHealth() {
	   return _health;
   }

   public String getPorts() {
      return _ports;
   }
   
   public String getEvents() {
       return _events;
   }

   public String getLinks() {
      return _links;
   }
   
   public String getOs() {
       return _os;
   }

   public String getInventory() {
      return _inventorys;
   }
   
   public String getUfmvpi() {
	   return _ufmvpi;
   }
   
   public Ufm getUfm() {
      return _ufm;
   }
   
   /**
    * Returns a copy so callers cannot change the stored array or see later changes.
    */
   public Object[] getDatacenters() {
      synchronized(_datacentersLock) {
         Object[] datacentersCopy = new Object[_datacenters.length]; 
         System.arraycopy(_datacenters, 0, datacentersCopy, 0, 
            _datacenters.length);
         return datacentersCopy;
      }
   }

   /**
    * Maps each property name to its getter; "datacenter" gives a copy of the array, and any other
    * name gives UNSUPPORTED_PROPERTY.
    */
   @Override
   public Object getProperty(String property) {
      if ("name".equals(property)) {
         return getName();
      } else if ("ip".equals(property)) {
         return getIp();
      } else if ("status".equals(property)) {
    	 return getStatus();
      } else if ("systemType".equals(property)) {
         return getSystemType();
      } else if ("softwareVersion".equals(property)) {
    	 return getSoftwareVersion();
      } else if ("health".equals(property)) {
       return getHealth();
      } else if ("ports".equals(property)) {
         return getPorts();
      } else if ("events".equals(property)) {
          return getEvents();
      } else if ("links".equals(property)) {
          return getLinks();
      } else if ("os".equals(property)) {
          return getOs();
      } else if ("inventory".equals(property)) {
    	  return getInventory();
      } else if ("ufmvpi".equals(property)) {
    	  return getUfmvpi();
      } else if ("ufm".equals(property)) {
         return getUfm();
      } else if ("datacenter".equals(property)) {
         return getDatacenters();
      }
      return UNSUPPORTED_PROPERTY;
   }
   
   /**
    * Name and IP cannot change through this method. Every argument must be non-null, since equals
    * is called on each of them.
    */
   public void updateProperties(String status, String systemType,
           String softwareVersion, String health, String ports, String links, String events, String os, String inventory) {
	   if (!status.equals(getStatus())) {
		   _status = status;
	   }
	   if (!systemType.equals(getSystemType())) {
		   _systemType = systemType;
	   }
	   if (!softwareVersion.equals(getSoftwareVersion())) {
		   _softwareVersion = softwareVersion;
	   }
	   if (!health.equals(getHealth())) {
		   _health = health;
	   }
	   if (!ports.equals(getPorts())) {
			   _ports = ports;
	   }
	   if (!events.equals(getEvents())) {
		   _events = events;
	   }
	   if (!links.equals(getLinks())) {
		   _links = links;
	   }
	   if (!os.equals(getOs())) {
		   _os = os;
	   }
	   if (!inventory.equals(getInventory())) {
         _inventorys = inventory;
	   }
   }
   
   /**
    * Matches by the uid from objRefService rather than by reference; returns false if there is
    * nothing to remove, the uid is null, or no entry matches.
    */
   public boolean removeDatacenter(Object datacenterRef,
         ObjectReferenceService objRefService) {
      synchronized (_datacentersLock) {
         if (_datacenters == null || _datacenters.length == 0) {
            return false;
         }
         String datacenterUid = objRefService.getUid(datacenterRef);
         if (datacenterUid == null) {
            return false;
         }
         for (Object datacenter : _datacenters) {
            if (datacenterUid.equals(objRefService.getUid(datacenter))) {
               // Passes the stored element, which the private remover finds by identity.
               removeDatacenter(datacenter);
               return true;
            }
         }
         return false;
      }
   }

   /**
    * Rejects a datacenter whose uid is already present. When the array is empty the first entry is
    * stored without looking up its uid.
    */
   public boolean addDatacenter(Object newDatacenter,
         ObjectReferenceService objRefService) {
      synchronized (_datacentersLock) {
         if (_datacenters == null || _datacenters.length == 0) {
            _datacenters = new Object[] { newDatacenter };
            return true;
         }
         String datacenterUid = objRefService.getUid(newDatacenter);
         if (datacenterUid == null) {
            return false;
         }
         for (Object datacenter : _datacenters) {
            if (datacenterUid.equals(objRefService.getUid(datacenter))) {
               return false;
            }
         }
         addDatacenter(newDatacenter);
         return true;
      }
   }

   private void addDatacenter(Object newDatacenter) {
      // Grows by one. For example, two entries become a three-slot array with the new one last.
      Object[] datacenters = new Object[_datacenters.length + 1];
      for (int i = 0; i < _datacenters.length; i++) {
          datacenters[i] = _datacenters[i];
      }
      datacenters[_datacenters.length] = newDatacenter;
      _datacenters = datacenters;
   }

   /**
    * Must only be called with an element present by identity. Removing B from [A,B,C] goes: i=0
    * copies A; i=1 sets found and copies C; the result is [A,C].
    */
   private void removeDatacenter(Object oldDatacenter) {
      Object[] datacenters = new Object[_datacenters.length - 1];
      boolean found = false;
      for (int i = 0; i < datacenters.length; i++) {
         if (!found && _datacenters[i] == oldDatacenter) {
            found = true;
         }
         datacenters[i] = _datacenters[i + (found ? 1 : 0)];
      }
      _datacenters = datacenters;
   }
}
