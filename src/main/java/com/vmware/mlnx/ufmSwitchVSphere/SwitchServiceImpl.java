/*
 * Implements the switch refresh service: it turns the switch uri into a uid through the resolver,
 * checks that ObjectStore holds that switch, and then has the store re-query the UFM for it.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.Switch;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the switch related services.
 */
public class SwitchServiceImpl implements SwitchService {
   private static final Log _logger = LogFactory.getLog(UfmServiceImpl.class);
   private final ModelObjectUriResolver _uriResolver;
   private final ObjectStore _objectStore;

   /**
    * Constructor with ufmSwitchVSphere
    * object store and uri resolver.
    */
   public SwitchServiceImpl(ModelObjectUriResolver uriResolver, ObjectStore objectStore) {
      _uriResolver = uriResolver;
      _objectStore = objectStore;
   }

   @Override
   public boolean refreshSwitch(URI switchRef) {
      String uid = _uriResolver.getUid(switchRef);
      Switch switchNode = _objectStore.getSwitch(uid);


      if (switchNode == null) {
         _logger.info("alex --- Switch not found during edit operation: " + uid);
         return false;
      }

      // The store's result is ignored, so true means only that the switch existed, not that the
      // UFM returned data.
      _objectStore.refreshSwitch(uid);
      return true;
   }
}
