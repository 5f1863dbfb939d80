package com.vmware.mlnx.ufmSwitchVSphere;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Creates the ids and URIs of the model objects, and reads them back.
 * A URI is "urn:" followed by the resource type, "/" and the object's id,
 * which is also its uid.
 */
public class ModelObjectUriResolver {
   private static final String SCHEME = "urn";

   public String createResourceId(String namespace, String name) {
      return namespace + ":" + name;
   }

   public URI createUri(String type, String id) {
      try {
         return new URI(SCHEME, type + "/" + id, null);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }

   public String getUid(URI uri) {
      String part = uri.getSchemeSpecificPart();
      return part.substring(part.indexOf('/') + 1);
   }

   public String getResourceType(URI uri) {
      String part = uri.getSchemeSpecificPart();
      return part.substring(0, part.indexOf('/'));
   }
}
