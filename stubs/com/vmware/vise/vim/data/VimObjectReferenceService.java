// Stand-in for the Web Client SDK's service for vSphere object references (no registry serves it).
package com.vmware.vise.vim.data;

import com.vmware.vise.data.query.ObjectReferenceService;

public interface VimObjectReferenceService extends ObjectReferenceService {
}
