// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no public registry serves.
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] grPermission);

    void onDenied(List<String> dePermissions);

    void onAskAgain(List<String> asPermissions);
}
