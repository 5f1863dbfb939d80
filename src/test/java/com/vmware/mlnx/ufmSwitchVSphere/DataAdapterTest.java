/*
 * Checks UfmSwitchVSphereDataAdapter.getData against a store that createUfm fills from the REST
 * server's data file. The adapter is built without start, because getData only reads the store,
 * the URI resolver and the reference service. One test lists all switches. The other sends one
 * query of each kind in a single request and reads the result sets back by index.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import static org.junit.Assert.assertEquals;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataAdapterTest extends NeoTestBase {

   /**
    * Every query asks for name then health, so an item's properties are in that order when the
    * object supports both.
    */
   private ResultSet[] getData(QuerySpec... queries) throws Exception {
      for (QuerySpec query : queries) {
         query.properties = new String[] { "name", "health" };
      }
      RequestSpec request = new RequestSpec();
      request.querySpec = queries;
      return new UfmSwitchVSphereDataAdapter(_objectStore, _uriResolver, _refService).getData(request).resultSet;
   }

   private static QuerySpec query(String targetType) {
      QuerySpec query = new QuerySpec();
      query.targetType = targetType;
      return query;
   }

   @Test
   public void allSwitchesWithTheAskedProperties() throws Exception {
      createUfm("ufm-a", "dc", "secret");
      Map<String, Object> healthByName = new HashMap<String, Object>();
      // A switch-type query with nothing else set takes the list-all branch. properties[0] is the
      // name, which is checked against the stored object.
      for (ResultItem item : getData(query(UfmSwitchVSphereDataAdapter.SWITCH_TYPE))[0].items) {
         Object name = _objectStore.getModelObject((URI) item.resourceObject).getProperty("name");
         assertEquals(name, item.properties[0].value);
         healthByName.put((String) name, item.properties[1].value);
      }
      // The data file holds two systems; the second has an empty name and is named by its IP.
      Map<String, Object> expected = new HashMap<String, Object>();
      expected.put("leaf-1", "Healthy");
      expected.put("192.0.2.12", "Warning");
      assertEquals(expected, healthByName);
   }

   @Test
   public void queriesByUriPropertyRelationAndUnknownType() throws Exception {
      URI ufmUri = createUfm("ufm-a", "dc", "secret");
      URI leafUri = firstSwitch(ufmUri).getUri(_uriResolver);
      // Linking datacenter-2 to the leaf switch gives the relation query below something to find.
      _ufmService.addDatacenter(new ManagedObjectReference("Datacenter", "datacenter-2"), leafUri);

      QuerySpec byUri = new QuerySpec();
      byUri.target = ufmUri;
      QuerySpec byProperty = query(UfmSwitchVSphereDataAdapter.SWITCH_TYPE);
      byProperty.propertyName = "name";
      // Upper case on purpose: processQuery lower-cases the value, so this still matches "leaf-1".
      byProperty.comparableValue = "LEAF";
      QuerySpec byRelation = query(UfmSwitchVSphereDataAdapter.SWITCH_TYPE);
      byRelation.relation = "datacenter";
      byRelation.relatedObject = new ManagedObjectReference("Datacenter", "datacenter-2");
      ResultSet[] results = getData(byUri, byProperty, byRelation, query("mellanox:Port"));

      // a UFM has no health: only its name is returned
      assertEquals(ufmUri, results[0].items[0].resourceObject);
      assertEquals(1, results[0].items[0].properties.length);
      assertEquals("ufm-a", results[0].items[0].properties[0].value);
      assertEquals(1, results[1].items.length);
      assertEquals(leafUri, results[1].items[0].resourceObject);
      assertEquals(leafUri, results[2].items[0].resourceObject);
      // The unknown type matches no branch and yields an empty result set.
      assertEquals(0, results[3].items.length);
   }
}
