// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class DynamicProperty {
   private final String _name;
   private final Object _val;

   public DynamicProperty(String name, Object val) {
      _name = name;
      _val = val;
   }

   public String getName() {
      return _name;
   }

   public Object getVal() {
      return _val;
   }
}
