// Stand-in for the Web Client SDK's object reference service (no registry serves it): the host hands one in.
package com.vmware.vise.data.query;

public interface ObjectReferenceService {
   /**
    * @return the uid of the given object reference, null when it is none
    */
   String getUid(Object obj);
}
