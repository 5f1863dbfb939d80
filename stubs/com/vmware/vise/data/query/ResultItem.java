// Stand-in for the Web Client SDK's data service type of this name (no registry serves it).
package com.vmware.vise.data.query;

public class ResultItem {
   public Object resourceObject;
   public PropertyValue[] properties;
}
