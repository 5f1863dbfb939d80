// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

public class PropertyChange {
   private final PropertyChangeOp _op;
   private final Object _val;

   public PropertyChange(PropertyChangeOp op, Object val) {
      _op = op;
      _val = val;
   }

   public PropertyChangeOp getOp() {
      return _op;
   }

   public Object getVal() {
      return _val;
   }
}
