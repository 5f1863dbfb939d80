package com.vmware.mlnx.ufmSwitchVSphere.model;

import com.vmware.mlnx.ufmSwitchVSphere.ModelObjectUriResolver;

import java.net.URI;

/**
 * Base of the objects of this data adapter: an id, and properties by name.
 */
public abstract class ModelObject {
   /**
    * Value of a property that the object doesn't have.
    */
   public static final Object UNSUPPORTED_PROPERTY = new Object();

   private String _id;

   public String getId() {
      return _id;
   }

   public void setId(String id) {
      _id = id;
   }

   /**
    * @return the object's URI, whose resource type is "mellanox:" and the
    * class's simple name, as UfmSwitchVSphereDataAdapter's types are
    */
   public URI getUri(ModelObjectUriResolver uriResolver) {
      return uriResolver.createUri("mellanox:" + getClass().getSimpleName(), _id);
   }

   public abstract Object getProperty(String property);
}
