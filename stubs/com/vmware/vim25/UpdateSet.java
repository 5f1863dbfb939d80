// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class UpdateSet {
   private final String _version;
   private final List<PropertyFilterUpdate> _filterSet = new ArrayList<PropertyFilterUpdate>();

   public UpdateSet(String version) {
      _version = version;
   }

   public String getVersion() {
      return _version;
   }

   public List<PropertyFilterUpdate> getFilterSet() {
      return _filterSet;
   }
}
