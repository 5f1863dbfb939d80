/*
 * Declares creating, editing and deleting UFM entries by URI, and attaching a datacenter to a
 * switch.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;

import java.net.URI;

public interface UfmService {
   public URI createUfm(UfmInfo ufmInfo);

   public boolean editUfm(URI ufmRef);

   public boolean deleteUfm(URI ufmRef);

   public boolean addDatacenter(Object datacenterRef, URI switchRef);
}
