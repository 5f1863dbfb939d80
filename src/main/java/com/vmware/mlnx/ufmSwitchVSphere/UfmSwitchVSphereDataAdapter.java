/*
 * Answers the host's data queries from the object store and keeps that store in step with vCenter.
 * getData turns each QuerySpec into one ResultSet at the same index. processQuery picks the
 * objects by the first field set: target, then propertyName, then relation, then the target type
 * alone. createResultItem then gives each object its URI and the asked properties it supports.
 * start fills the store's datacenters and runs an EventMonitor on its own thread. stop uses the
 * monitor and thread that start sets, so it must follow start.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.ModelObject;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The data adapter through which the host asks for UFMs and switches.
 */
public class UfmSwitchVSphereDataAdapter implements DataProviderAdapter {
   /**
    * These values equal what ModelObject.getUri builds from "mellanox:" plus the class's simple
    * name, so a query for "mellanox:Switch" matches the URIs the Switch objects report.
    */
   public static final String UFM_TYPE = "mellanox:Ufm";
   public static final String SWITCH_TYPE = "mellanox:Switch";

   private final ObjectStore _objectStore;
   private final ModelObjectUriResolver _uriResolver;
   private final VimObjectReferenceService _vimObjectRefService;
   private EventMonitor _eventMonitor;
   private Thread _monitorThread;

   public UfmSwitchVSphereDataAdapter(ObjectStore objectStore, ModelObjectUriResolver uriResolver,
         VimObjectReferenceService vimObjectRefService) {
      _objectStore = objectStore;
      _uriResolver = uriResolver;
      _vimObjectRefService = vimObjectRefService;
   }

   /**
    * Starts the plug-in against vCenter: fills the object store's datacenters
    * and starts the event monitor on its own thread.
    */
   public void start(VimPortType service, ServiceContent serviceContent,
         UserSessionService userSessionService) throws Exception {
      // findAllObjects returns null rather than an empty list when vCenter has no datacenter,
      // hence the check below. Each datacenter is stored under both its reference and its uid.
      List<ObjectContent> datacenters = new VMwareConnection(service, serviceContent)
            .findAllObjects(EventMonitor.DATACENTER_TYPE, "name");
      if (datacenters != null) {
         for (ObjectContent datacenter : datacenters) {
            _objectStore.createDc(datacenter.getObj(), _vimObjectRefService.getUid(datacenter.getObj()));
         }
      }
      // The monitor gets its property collector, history collector and filter before its thread
      // starts. setShouldRun(true) comes before start so the flag is already set when the new
      // thread begins running.
      _eventMonitor = new EventMonitor(service, serviceContent, userSessionService);
      _eventMonitor.setPropColl(serviceContent.getPropertyCollector());
      _eventMonitor.createEventHistoryCollector();
      service.createFilter(serviceContent.getPropertyCollector(), _eventMonitor.createEventFilterSpec(), true);
      _eventMonitor.setShouldRun(true);
      _monitorThread = new Thread(_eventMonitor);
      _monitorThread.start();
   }

   /**
    * Stops the event monitor, waiting for the update in hand to be handled.
    */
   public void stop() throws InterruptedException {
      // The flag is cleared first so the monitor can leave its loop; join then blocks until the
      // thread has returned.
      _eventMonitor.setShouldRun(false);
      _monitorThread.join();
   }

   @Override
   public Response getData(RequestSpec request) {
      Response response = new Response();
      // One result set for each query spec, in the same order, so callers read result i for query
      // i.
      response.resultSet = new ResultSet[request.querySpec.length];
      for (int i = 0; i < request.querySpec.length; i++) {
         response.resultSet[i] = processQuery(request.querySpec[i]);
      }
      return response;
   }

   private ResultSet processQuery(QuerySpec query) {
      List<Object> objects = new ArrayList<Object>();
      // Only the first matching branch is used. A query with both target and propertyName is
      // answered by target alone.
      if (query.target != null) {
         objects.add(_objectStore.getModelObject((URI) query.target));
      } else if (query.propertyName != null) {
         // The value is lower-cased before the lookup. In the test, asking for "LEAF" finds the
         // switch named "leaf-1".
         objects.addAll(_objectStore.getObjectsByPropertyValue(query.targetType, query.propertyName,
               query.comparableValue.toLowerCase()));
      } else if (query.relation != null) {
         // The related vCenter object is turned into its uid, the same key start used for the
         // datacenters.
         objects.add(_objectStore.getRelationSource(query.relation,
               _vimObjectRefService.getUid(query.relatedObject), query.targetType));
      } else if (UFM_TYPE.equals(query.targetType)) {
         objects.addAll(_objectStore.getAllUfm().values());
      } else if (SWITCH_TYPE.equals(query.targetType)) {
         objects.addAll(_objectStore.getAllSwitchs().values());
      }
      // The single-object branches add whatever the store returns, which may be null for an
      // unknown URI. remove(null) drops that first null, so no item is built for it and the set is
      // empty.
      objects.remove(null);

      ResultSet resultSet = new ResultSet();
      resultSet.items = new ResultItem[objects.size()];
      for (int i = 0; i < objects.size(); i++) {
         resultSet.items[i] = createResultItem((ModelObject) objects.get(i), query.properties);
      }
      return resultSet;
   }

   /**
    * @return the object's URI with the values of the asked properties that
    * it has
    */
   private ResultItem createResultItem(ModelObject obj, String[] properties) {
      List<PropertyValue> values = new ArrayList<PropertyValue>();
      for (String property : properties) {
         Object value = obj.getProperty(property);
         // The sentinel is compared by identity, so a property whose value is null is still
         // returned, while an unsupported one is left out. Asking a UFM for name and health
         // returns only its name.
         if (value != ModelObject.UNSUPPORTED_PROPERTY) {
            PropertyValue propertyValue = new PropertyValue();
            propertyValue.propertyName = property;
            propertyValue.value = value;
            values.add(propertyValue);
         }
      }
      ResultItem item = new ResultItem();
      item.resourceObject = obj.getUri(_uriResolver);
      item.properties = values.toArray(new PropertyValue[0]);
      return item;
   }
}
