// Stand-in for the vSphere API's VimPortType (no registry serves it): an in-memory vCenter that answers
// the calls the plug-in makes, over the inventory and the events that the host's part gives it.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class VimPortType {
   private static final long WAIT_MILLIS = 500;
   private static final EventEx CANCEL = new EventEx(null, null, null);
   // each managed object of the inventory with its properties, by type and value
   private final Map<String, ObjectContent> _inventory = new LinkedHashMap<String, ObjectContent>();
   private final SynchronousQueue<EventEx> _events = new SynchronousQueue<EventEx>();
   private final ServiceContent _serviceContent = new ServiceContent(
         new ManagedObjectReference("Folder", "group-d1"),
         new ManagedObjectReference("PropertyCollector", "propertyCollector"),
         new ManagedObjectReference("ViewManager", "ViewManager"),
         new ManagedObjectReference("EventManager", "EventManager"));
   private ManagedObjectReference _watched;
   private int _count;
   private int _version;
   private UpdateSet _last;

   public ServiceContent getServiceContent() {
      return _serviceContent;
   }

   /**
    * Sets a property of a managed object, adding the object to the inventory
    * (the host's part).
    */
   public synchronized void setProperty(ManagedObjectReference obj, String name, Object value) {
      ObjectContent content = _inventory.get(key(obj));
      if (content == null) {
         content = new ObjectContent(obj);
         _inventory.put(key(obj), content);
      }
      content.getPropSet().removeIf(property -> property.getName().equals(name));
      content.getPropSet().add(new DynamicProperty(name, value));
   }

   /**
    * Hands an event to the waiting update (the host's part).
    * @return false when no wait took it within ten seconds
    */
   public boolean postEvent(EventEx event) throws InterruptedException {
      return _events.offer(event, 10, TimeUnit.SECONDS);
   }

   public synchronized ManagedObjectReference createContainerView(ManagedObjectReference viewManager,
         ManagedObjectReference container, List<String> type, boolean recursive) {
      ManagedObjectReference view = newReference("ContainerView");
      ArrayOfManagedObjectReference objects = new ArrayOfManagedObjectReference();
      for (ObjectContent content : _inventory.values()) {
         if (type.contains(content.getObj().getType())) {
            objects.getManagedObjectReference().add(content.getObj());
         }
      }
      setProperty(view, "view", objects);
      return view;
   }

   public synchronized void destroyView(ManagedObjectReference view) {
      _inventory.remove(key(view));
   }

   public synchronized List<ObjectContent> retrieveProperties(ManagedObjectReference collector,
         List<PropertyFilterSpec> specSet) {
      List<ObjectContent> result = new ArrayList<ObjectContent>();
      for (PropertyFilterSpec spec : specSet) {
         for (ObjectSpec objectSpec : spec.getObjectSet()) {
            for (ManagedObjectReference obj : select(objectSpec)) {
               for (PropertySpec propertySpec : spec.getPropSet()) {
                  if (propertySpec.getType().equals(obj.getType())) {
                     result.add(content(obj, propertySpec.getPathSet()));
                  }
               }
            }
         }
      }
      return result;
   }

   public synchronized ManagedObjectReference createCollectorForEvents(ManagedObjectReference eventManager,
         EventFilterSpec filter) {
      return newReference("EventHistoryCollector");
   }

   public synchronized ManagedObjectReference createFilter(ManagedObjectReference collector,
         PropertyFilterSpec spec, boolean partialUpdates) {
      _watched = spec.getObjectSet().get(0).getObj();
      return newReference("PropertyFilter");
   }

   /**
    * Waits a short while for a posted event and hands it on as a change of
    * the watched object's latestPage; null when none comes. Asked with an
    * older version than the last update's, it hands that update on again.
    */
   public UpdateSet waitForUpdates(ManagedObjectReference collector, String version)
         throws InterruptedException {
      if (_last != null && !_last.getVersion().equals(version)) {
         return _last;
      }
      EventEx event = _events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
      if (event == null || event == CANCEL) {
         return null;
      }
      ObjectUpdate objectUpdate = new ObjectUpdate(_watched, ObjectUpdateKind.MODIFY);
      objectUpdate.getChangeSet().add(new PropertyChange(PropertyChangeOp.ASSIGN, event));
      PropertyFilterUpdate filterUpdate = new PropertyFilterUpdate();
      filterUpdate.getObjectSet().add(objectUpdate);
      UpdateSet update = new UpdateSet(String.valueOf(++_version));
      update.getFilterSet().add(filterUpdate);
      _last = update;
      return update;
   }

   public void cancelWaitForUpdates(ManagedObjectReference collector) {
      _events.offer(CANCEL);
   }

   // the objects an object spec selects: its object unless skipped, and those its traversals lead to
   private List<ManagedObjectReference> select(ObjectSpec objectSpec) {
      List<ManagedObjectReference> objects = new ArrayList<ManagedObjectReference>();
      if (!Boolean.TRUE.equals(objectSpec.getSkip())) {
         objects.add(objectSpec.getObj());
      }
      for (SelectionSpec selection : objectSpec.getSelectSet()) {
         if (selection instanceof TraversalSpec) {
            List<String> path = Arrays.asList(((TraversalSpec) selection).getPath());
            for (DynamicProperty property : content(objectSpec.getObj(), path).getPropSet()) {
               objects.addAll(((ArrayOfManagedObjectReference) property.getVal()).getManagedObjectReference());
            }
         }
      }
      return objects;
   }

   private ObjectContent content(ManagedObjectReference obj, List<String> pathSet) {
      ObjectContent content = new ObjectContent(obj);
      ObjectContent stored = _inventory.get(key(obj));
      if (stored != null) {
         for (DynamicProperty property : stored.getPropSet()) {
            if (pathSet.contains(property.getName())) {
               content.getPropSet().add(property);
            }
         }
      }
      return content;
   }

   private ManagedObjectReference newReference(String type) {
      return new ManagedObjectReference(type, "session[" + _count++ + "]");
   }

   private static String key(ManagedObjectReference obj) {
      return obj.getType() + ":" + obj.getValue();
   }
}
