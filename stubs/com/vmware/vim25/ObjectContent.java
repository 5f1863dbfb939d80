// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent {
   private final ManagedObjectReference _obj;
   private final List<DynamicProperty> _propSet = new ArrayList<DynamicProperty>();

   public ObjectContent(ManagedObjectReference obj) {
      _obj = obj;
   }

   public ManagedObjectReference getObj() {
      return _obj;
   }

   public List<DynamicProperty> getPropSet() {
      return _propSet;
   }
}
