// Stand-in for the host's VimObjectReferenceService: the uids of vSphere managed object references.
package standin;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vise.vim.data.VimObjectReferenceService;

public class MorReferenceService implements VimObjectReferenceService {
   @Override
   public String getUid(Object obj) {
      if (!(obj instanceof ManagedObjectReference)) {
         return null;
      }
      ManagedObjectReference mor = (ManagedObjectReference) obj;
      return "urn:vmomi:" + mor.getType() + ":" + mor.getValue();
   }
}
