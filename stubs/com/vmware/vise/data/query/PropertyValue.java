// Stand-in for the Web Client SDK's data service type of this name (no registry serves it).
package com.vmware.vise.data.query;

public class PropertyValue {
   public String propertyName;
   public Object value;
}
