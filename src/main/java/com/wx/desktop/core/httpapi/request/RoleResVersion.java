/*
 * Request data pairing a version number with a resource type; toString prints both fields.
 */
package com.wx.desktop.core.httpapi.request;

import androidx.annotation.Keep;

@Keep
public final class RoleResVersion {
  public int version;
  public int resType;

  @Override
  public String toString() {
    return "RoleResVersion(version=" + version + ", resType=" + resType + ')';
  }
}
