/*
 * Describes one satellite-menu action: a type ID, an icon path and whether clicks scale. The
 * companion constants list the known type IDs.
 */
package com.misadex.ipspace.pd.view.pojo

/**
 * 菜单项关联的某个具体功能动作的配置信息。
 */
data class SatelliteSubAction(
    /**
     * 子菜单功能的类型 ID
     */
    val type: Int,

    /**
     * 该子菜单图标资源的路径
     */
    val iconPath: String,

    /**
     * 是否开启点击时的缩放效果（true 表示开启，false 表示关闭）
     */
    val isClickScale: Boolean = true
) {
    companion object {
        /**
         * 菜单 ID，代表家园功能
         */
        const val HOME = 0

        /**
         * 菜单 ID，代表贴边功能
         */
        const val DOCK = 1

        /**
         * 菜单 ID，代表设置功能
         */
        const val SETTINGS = 2

        /**
         * 菜单 ID，代表演出功能
         */
        const val SHOW = 3
    }

    /**
     * 获取该功能对应的中文显示名称。
     */
    fun getTypeName(): String {
        // Maps the type ID to a Chinese label. Any value outside 0–3, for example 7, falls to the
        // else branch and yields 未知.
        return when (type) {
            HOME -> "家园"
            DOCK -> "贴边"
            SETTINGS -> "设置"
            SHOW -> "大表演"
            else -> "未知"
        }
    }
}
