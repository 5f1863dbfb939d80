package com.vmware.mlnx.ufmSwitchVSphere;

/**
 * The data adapter through which the host asks for UFMs and switches.
 */
public class UfmSwitchVSphereDataAdapter {
   public static final String UFM_TYPE = "mellanox:Ufm";
   public static final String SWITCH_TYPE = "mellanox:Switch";
}
