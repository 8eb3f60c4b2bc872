/*
 * Holds a private log tag and a private default list of three package names.
 */
package com.wx.desktop.common.dialog;

public final class RoleTrialDialogManagerKt {
  private static final String TAG = "trial:DialogMgr";
  private static final String[] DEFAULT_WHITE_LIST = {
      "com.oppo.launcher", "com.android.launcher", "com.oplus.ipspace"
  };
}
