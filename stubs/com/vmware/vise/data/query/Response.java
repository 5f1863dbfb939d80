// Stand-in for the Web Client SDK's data service type of this name (no registry serves it).
package com.vmware.vise.data.query;

public class Response {
   // a result set for each query of the request, in its order
   public ResultSet[] resultSet;
}
