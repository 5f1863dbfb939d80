/*
 * Looks up vCenter objects by building a PropertyFilterSpec in retrieve and passing it to the
 * property collector's retrieveProperties. findAllObjects reaches objects of one type through a
 * temporary container view over the root folder, which it destroys after the query. findObject
 * asks for a single known object directly. Both return null when nothing comes back.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;

import java.util.Arrays;
import java.util.List;

/**
 * Finds vCenter's objects and their properties through its property collector.
 */
public class VMwareConnection {
   private final VimPortType _service;
   private final ServiceContent _serviceContent;

   public VMwareConnection(VimPortType service, ServiceContent serviceContent) {
      _service = service;
      _serviceContent = serviceContent;
   }

   /**
    * @return every object of the managed type under the root folder, with
    * the given properties; null when there is none
    */
   public List<ObjectContent> findAllObjects(String type, String... properties) {
      // The last argument makes the view recursive, so objects of the type at any depth under the
      // root folder are included, not only its direct children.
      ManagedObjectReference view = _service.createContainerView(_serviceContent.getViewManager(),
            _serviceContent.getRootFolder(), Arrays.asList(type), true);
      TraversalSpec traversalSpec = new TraversalSpec();
      traversalSpec.setType("ContainerView");
      // Following the view's "view" property from the view leads to the objects it contains.
      traversalSpec.setPath("view");
      ObjectSpec objectSpec = new ObjectSpec();
      objectSpec.setObj(view);
      // Skip is true, so the view itself is not returned, only the objects reached through it.
      // findObject sets it false because there the object itself is wanted.
      objectSpec.setSkip(Boolean.TRUE);
      objectSpec.getSelectSet().add(traversalSpec);
      List<ObjectContent> objects = retrieve(objectSpec, type, properties);
      _service.destroyView(view);
      // Callers must check for null, as UfmSwitchVSphereDataAdapter.start does.
      return objects.isEmpty() ? null : objects;
   }

   /**
    * @return the object with the given properties, null when vCenter
    * returns none
    */
   public ObjectContent findObject(ManagedObjectReference obj, String... properties) {
      ObjectSpec objectSpec = new ObjectSpec();
      objectSpec.setObj(obj);
      objectSpec.setSkip(Boolean.FALSE);
      List<ObjectContent> objects = retrieve(objectSpec, obj.getType(), properties);
      // Only the first content is returned; the spec names a single object.
      return objects.isEmpty() ? null : objects.get(0);
   }

   private List<ObjectContent> retrieve(ObjectSpec objectSpec, String type, String... properties) {
      PropertySpec propertySpec = new PropertySpec();
      propertySpec.setType(type);
      propertySpec.getPathSet().addAll(Arrays.asList(properties));
      PropertyFilterSpec filterSpec = new PropertyFilterSpec();
      filterSpec.getPropSet().add(propertySpec);
      filterSpec.getObjectSet().add(objectSpec);
      return _service.retrieveProperties(_serviceContent.getPropertyCollector(),
            Arrays.asList(filterSpec));
   }
}
