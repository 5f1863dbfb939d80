// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public enum PropertyChangeOp {
   ADD("add"), REMOVE("remove"), ASSIGN("assign");

   private final String _value;

   PropertyChangeOp(String value) {
      _value = value;
   }

   public String value() {
      return _value;
   }
}
