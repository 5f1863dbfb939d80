// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterSpec {
   private final List<PropertySpec> _propSet = new ArrayList<PropertySpec>();
   private final List<ObjectSpec> _objectSet = new ArrayList<ObjectSpec>();

   public List<PropertySpec> getPropSet() {
      return _propSet;
   }

   public List<ObjectSpec> getObjectSet() {
      return _objectSet;
   }
}
