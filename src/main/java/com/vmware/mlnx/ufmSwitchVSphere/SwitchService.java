package com.vmware.mlnx.ufmSwitchVSphere;

import java.net.URI;

public interface SwitchService {

   /**
    * Refresh switch.
    * @param switchRef -
    * Uri of the switch to refresh
    * @return true on successful refresh operation, false if the
    * switch couldn't be fetched from the object store
    */
   boolean refreshSwitch(URI switchRef);
}
