// Stand-in for the Web Client SDK's user session service (no registry serves it): the host hands one in.
package com.vmware.vise.usersession;

public interface UserSessionService {
}
