/*
 * Request data tying a role ID to its list of resource versions.
 */
package com.wx.desktop.core.httpapi.request;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class RoleResource {
  public int roleID;
  /**
   * Starts empty rather than null, so an unset instance prints an empty list.
   */
  public List<RoleResVersion> roleResVersionList = CollectionsKt.emptyList();

  @Override
  public String toString() {
    return "RoleResource(roleID=" + roleID + ", roleResVersionList=" + roleResVersionList + ')';
  }
}
