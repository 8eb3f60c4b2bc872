/*
 * Exposes two persisted values as static properties, backed by string and integer preference
 * delegates.
 */
package com.wx.desktop.common.util

object GuidePrefs {

    /** 强引导持久化数据  **/
    @JvmStatic
    var ForceGuideData by StringPrefDelegate("force_guide_bean_data")

    /** 故事互动入口多次点击次数  **/
    @JvmStatic
    var StoryMultiClickTimes by IntPrefDelegate("story_multi_click_times")

}
