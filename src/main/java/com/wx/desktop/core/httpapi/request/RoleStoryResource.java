/*
 * Request data for a role's story resources: the role ID, a favorability value and a list of story
 * resource versions.
 */
package com.wx.desktop.core.httpapi.request;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class RoleStoryResource {
  public int roleID;
  public int favorability;
  /**
   * Starts empty rather than null until another list is assigned.
   */
  public List<StoryResourceVersion> storyResourceList = CollectionsKt.emptyList();

  @Override
  public String toString() {
    return "RoleStoryResource(roleID=" + roleID + ", favorability=" + favorability + ", storyResourceList=" + storyResourceList + ')';
  }
}
