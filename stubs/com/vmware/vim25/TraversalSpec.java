// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class TraversalSpec extends SelectionSpec {
   private String _type;
   private String _path;

   public void setType(String type) {
      _type = type;
   }

   public String getPath() {
      return _path;
   }

   public void setPath(String path) {
      _path = path;
   }
}
