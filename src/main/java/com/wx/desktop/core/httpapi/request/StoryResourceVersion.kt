/*
 * Holds a mutable pair of story ID and version, with version defaulting to 0.
 */
package com.wx.desktop.core.httpapi.request

import androidx.annotation.Keep

@Keep
class StoryResourceVersion {
    //剧情版本号
    var version: Int = 0
    //剧情标识ID
    var storyId: String = ""

    override fun toString(): String {
        return "StoryResourceVersion(version=$version, storyId='$storyId')"
    }
}
