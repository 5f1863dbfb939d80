// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectSpec {
   private final List<SelectionSpec> _selectSet = new ArrayList<SelectionSpec>();
   private ManagedObjectReference _obj;
   private Boolean _skip;

   public List<SelectionSpec> getSelectSet() {
      return _selectSet;
   }

   public ManagedObjectReference getObj() {
      return _obj;
   }

   public void setObj(ManagedObjectReference obj) {
      _obj = obj;
   }

   public Boolean getSkip() {
      return _skip;
   }

   public void setSkip(Boolean skip) {
      _skip = skip;
   }
}
