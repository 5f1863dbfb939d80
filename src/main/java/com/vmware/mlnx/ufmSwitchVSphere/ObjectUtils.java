package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ObjectContent;

/**
 * Reads the properties that vCenter returned.
 */
public class ObjectUtils {

   /**
    * @return the value of the named property of the content, null when it
    * has none
    */
   public static Object getPropertyObject(ObjectContent content, String name) {
      for (DynamicProperty property : content.getPropSet()) {
         if (name.equals(property.getName())) {
            return property.getVal();
         }
      }
      return null;
   }
}
