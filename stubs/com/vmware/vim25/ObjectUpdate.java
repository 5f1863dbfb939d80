// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectUpdate {
   private final ManagedObjectReference _obj;
   private final ObjectUpdateKind _kind;
   private final List<PropertyChange> _changeSet = new ArrayList<PropertyChange>();

   public ObjectUpdate(ManagedObjectReference obj, ObjectUpdateKind kind) {
      _obj = obj;
      _kind = kind;
   }

   public ManagedObjectReference getObj() {
      return _obj;
   }

   public ObjectUpdateKind getKind() {
      return _kind;
   }

   public List<PropertyChange> getChangeSet() {
      return _changeSet;
   }
}
