// Stand-in for the Web Client SDK's data service type of this name (no registry serves it).
package com.vmware.vise.data.query;

/**
 * The adapter through which the host asks a plug-in for its data objects.
 */
public interface DataProviderAdapter {
   Response getData(RequestSpec request) throws Exception;
}
