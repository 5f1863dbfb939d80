// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec {
   private final List<String> _pathSet = new ArrayList<String>();
   private String _type;
   private Boolean _all;

   public List<String> getPathSet() {
      return _pathSet;
   }

   public String getType() {
      return _type;
   }

   public void setType(String type) {
      _type = type;
   }

   public void setAll(Boolean all) {
      _all = all;
   }
}
