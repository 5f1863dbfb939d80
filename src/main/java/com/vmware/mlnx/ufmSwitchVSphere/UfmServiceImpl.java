/*
 * Implements UfmService by turning URIs into uids with the resolver and passing the work to the
 * object store. It logs failures and reports them as a null URI or false.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.Ufm;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UfmServiceImpl implements UfmService {
   private static final Log _logger =
         LogFactory.getLog(UfmServiceImpl.class);

   private final ModelObjectUriResolver _uriResolver;
   private final ObjectStore _objectStore;

   public UfmServiceImpl(ModelObjectUriResolver uriResolver, ObjectStore objectStore) {
      _uriResolver = uriResolver;
      _objectStore = objectStore;
   }

   @Override
   public URI createUfm(UfmInfo ufmInfo) {
      // A null result means the name is already taken or the backing file could not be updated;
      // the caller then gets null.
      Ufm ufm = _objectStore.initUfm(ufmInfo, true);
      if (ufm == null) {
         _logger.info("Ufm not created because this name is taken or ufm.xml could not be updated: " +
               ufmInfo.name);
         return null;
      }
      _logger.info("Ufm created: " + ufm.toString());
      return ufm.getUri(_uriResolver);
   }

   @Override
   public boolean editUfm(URI ufmRef) {
      String uid = _uriResolver.getUid(ufmRef);
      Ufm ufm = _objectStore.getUfm(uid);
      if (ufm == null) {
         _logger.info("Ufm not found during edit operation: " + uid);
         return false;
      }
      // The edit keeps every field except dc, which gets "_X" appended, so "dc1" becomes "dc1_X".
      // The existing id is reused so the replacement resolves to the same uid.
      UfmInfo newInfo = new UfmInfo(new String[] { ufm.getName(), ufm.getDc() + "_X" , ufm.getIp(), ufm.getUsername(), ufm.getPassword() });
      Ufm newUfm = new Ufm(newInfo, ufm.getId());
      // Runs only with assertions enabled; it checks that the rebuilt object maps back to the uid
      // being replaced.
      assert uid.equals(_uriResolver.getUid(newUfm.getUri(_uriResolver)));
      return _objectStore.replaceUfm(uid, newUfm);
   }

   @Override
   public boolean deleteUfm(URI ufmRef) {
      String uid = _uriResolver.getUid(ufmRef);
      Ufm ufm = _objectStore.removeUfm(uid);
      if (ufm == null) {
         _logger.info("Ufm not found or ufm.xml not updated during delete operation: " + uid);
         return false;
      }
      return true;
   }
   
   @Override
   public boolean addDatacenter(Object datacenterRef, URI switchRef) {
      String uid = _uriResolver.getUid(switchRef);
      // The datacenter reference goes to the store unchanged; the result is whatever the store
      // reports.
      return _objectStore.addDatacenterToSwitch(datacenterRef, uid);
   }

}
