/*
 * Model object for one UFM: its connection fields, fixed at construction from a UfmInfo, and the
 * list of switches it manages. The list is guarded by synchronizing on itself, and callers get a
 * copy. Two Ufm objects are equal when their ids match, so a rebuilt object with the same id
 * counts as the same UFM.
 */
package com.vmware.mlnx.ufmSwitchVSphere.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Ufm extends ModelObject {
   private final String _name;
   private final String _dc;
   private final String _ip;
   private final String _username;
   private final String _password;
   private static final Log _logger = LogFactory.getLog(ModelObject.class);
   /**
    * Every access locks on this list itself.
    */
   private final List<Switch> _switchList = new ArrayList<Switch>();

   public Ufm(UfmInfo ufmInfo, String id) {
	  setId(id);
      _name = ufmInfo.name;
      _ip = ufmInfo.ip;
      _dc = ufmInfo.dc;
      _username = ufmInfo.username;
      _password = ufmInfo.password;
   }

   public String getName() {
      return _name;
   }
   
   public String getIp(){
	   return _ip;
   }
   
   public String getDc() {
	   return _dc;
   }
   
   public String getUsername() {
	   return _username;
   }
   
   public String getPassword() {
	   return _password;
   }
   
   public List<Switch> getSwitch() {
	  synchronized(_switchList) {
			// An empty list gives null rather than an empty list, so callers must check for null.
			if (_switchList.size() == 0) return null;
		  	return new ArrayList<Switch>(_switchList);
	  }
   }
   
   public boolean addSwitch(Switch newSwitch) {
	  synchronized (_switchList){
	      return _switchList.add(newSwitch);
	  }
   }
   
   public boolean removeSwitch(Switch switchNode) {
	  synchronized (_switchList){
	      return _switchList.remove(switchNode);
	  }
   }

   /**
    * Besides the connection fields, "switch" gives the copied list or null; any other name gives
    * UNSUPPORTED_PROPERTY.
    */
   @Override
   public Object getProperty(String property) {
      if ("name".equals(property)) {
         return getName();
      } else if ("ip".equals(property)) {
    	 return getIp();
      } else if ("dc".equals(property)) {
    	 return getDc();
      } else if ("username".equals(property)) {
    	 return getUsername();
      } else if ("password".equals(property)) {
    	 return getPassword();
      } else if ("switch".equals(property)) {
    	 return getSwitch();
      }
      return UNSUPPORTED_PROPERTY;
   }

   @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof Ufm)) return false;
      // getId() must be non-null here and in hashCode.
      return getId().equals(((Ufm) o).getId());
   }

   @Override
   public int hashCode() {
      return getId().hashCode();
   }
}
