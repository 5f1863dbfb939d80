// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class ManagedObjectReference {
   private final String _type;
   private final String _value;

   public ManagedObjectReference(String type, String value) {
      _type = type;
      _value = value;
   }

   public String getType() {
      return _type;
   }

   public String getValue() {
      return _value;
   }
}
