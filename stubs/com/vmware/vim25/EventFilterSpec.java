// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class EventFilterSpec {
   private EventFilterSpecByEntity _entity;

   public void setEntity(EventFilterSpecByEntity entity) {
      _entity = entity;
   }
}
