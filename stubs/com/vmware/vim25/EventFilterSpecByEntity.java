// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class EventFilterSpecByEntity {
   private ManagedObjectReference _entity;
   private EventFilterSpecRecursionOption _recursion;

   public void setEntity(ManagedObjectReference entity) {
      _entity = entity;
   }

   public void setRecursion(EventFilterSpecRecursionOption recursion) {
      _recursion = recursion;
   }
}
