// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class ServiceContent {
   private final ManagedObjectReference _rootFolder;
   private final ManagedObjectReference _propertyCollector;
   private final ManagedObjectReference _viewManager;
   private final ManagedObjectReference _eventManager;

   /**
    * The vim25 class has a no-argument constructor and setters; here the four references are
    * fixed.
    */
   public ServiceContent(ManagedObjectReference rootFolder, ManagedObjectReference propertyCollector, ManagedObjectReference viewManager, ManagedObjectReference eventManager) {
      _rootFolder = rootFolder;
      _propertyCollector = propertyCollector;
      _viewManager = viewManager;
      _eventManager = eventManager;
   }

   public ManagedObjectReference getRootFolder() {
      return _rootFolder;
   }

   public ManagedObjectReference getPropertyCollector() {
      return _propertyCollector;
   }

   public ManagedObjectReference getViewManager() {
      return _viewManager;
   }

   public ManagedObjectReference getEventManager() {
      return _eventManager;
   }
}
