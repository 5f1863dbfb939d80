// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterUpdate {
   private final List<ObjectUpdate> _objectSet = new ArrayList<ObjectUpdate>();

   public List<ObjectUpdate> getObjectSet() {
      return _objectSet;
   }
}
