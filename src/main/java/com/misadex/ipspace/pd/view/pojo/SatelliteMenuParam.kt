package com.misadex.ipspace.pd.view.pojo

/**
 * 菜单的配置参数，定义了菜单角度、子项及资源路径。
 */
data class SatelliteMenuParam(
    /**
     * 菜单扇形区域的起始角度
     */
    val startAngle: Int,

    /**
     * 菜单扇形区域的结束角度
     */
    val endAngle: Int,

    /**
     * 菜单类型
     */
    val type: Int,

    /**
     * 子菜单按钮的偏移数组
     */
    val offsetArray: FloatArray,

    /**
     * 包含各个子功能（如家园、贴边、设置、演出）的配置列表
     */
    val actions: List<SatelliteSubAction>,

    /**
     * 公共资源的路径
     */
    val publicResPath: String = ""
)
