// Stand-in for the vSphere API type of this name (no registry serves it): only the members called here.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfManagedObjectReference {
   private final List<ManagedObjectReference> _managedObjectReference = new ArrayList<ManagedObjectReference>();

   public List<ManagedObjectReference> getManagedObjectReference() {
      return _managedObjectReference;
   }
}
