/*
 * Plain request data holding a role ID and two version numbers, printed field by field in
 * toString.
 */
package com.wx.desktop.core.httpapi.request;

import androidx.annotation.Keep;

@Keep
public final class RoleResDetail {
  public int roleID;
  public int version1;
  public int version2;

  @Override
  public String toString() {
    return "RoleResDetail(roleID=" + roleID + ", version1=" + version1 + ", version2=" + version2 + ')';
  }
}
