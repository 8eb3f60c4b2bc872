/*
 * Holds content permission limits read from IniLimit rows and answers whether a scene, content id
 * or content param may be used. loadLimits sorts rows by type and subType into three maps.
 * isTypeAllowed, canUseResource and checkParamLimit each look up one row by key. A missing row
 * means no limit, so the answer is true. A found row is passed to checkParams, which tests its
 * params against UserData authorities. loadLimits has to run before the lookups, because until
 * then every check passes.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.wx.desktop.renderdesignconfig.ini.bean.IniLimit
import com.wx.desktop.renderdesignconfig.model.UserData
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import logging.Logger3
import app.util.StringUtil

/**
 * 内容限制 检查类
 *
 */
object ContentLimitChecker {
    /**
     * Keyed by typeParam1 of rows whose type is 1.
     */
    private val typeLimit = LinkedHashMap<Int, IniLimit>() // 场景id 权限 列表
    /**
     * Keyed by makeLongKey(subType, typeParam1) of type-2 rows whose subType is neither 2 nor 3.
     */
    private val pairLimit = LinkedHashMap<Long, IniLimit>() // 内容id 权限 列表
    /**
     * Keyed by makeKey(subType, typeParam1, typeParam2) of type-2 rows with subType 2 or 3.
     */
    private val paramLimit = LinkedHashMap<String, IniLimit>() // 内容param 权限 列表

    private const val wildcardParam = "-1"
    private const val singleType = 1
    private const val pairType = 2
    private const val pairSubType = 2
    private const val otherSubType = 3

    /**
     * Collects the non-empty param1..param4 in order. With relationType 1, every param must pass.
     * Otherwise the first passing param returns true. Falling out of the loop returns true, so a
     * row with no params passes.
     */
    private fun checkParams(iniLimit: IniLimit): Boolean {
        val params = arrayListOf<String>()
        if (!StringUtil.isEmpty(iniLimit.param1)) {
            params.add(iniLimit.param1)
        }
        if (!StringUtil.isEmpty(iniLimit.param2)) {
            params.add(iniLimit.param2)
        }
        if (!StringUtil.isEmpty(iniLimit.param3)) {
            params.add(iniLimit.param3)
        }
        if (!StringUtil.isEmpty(iniLimit.param4)) {
            params.add(iniLimit.param4)
        }

        for (i in 0 until params.size) {
            if (iniLimit.relationType == 1) { // 与
                if (!checkAuthority(params[i])) {
                    return false
                }
            } else {
                if (checkAuthority(params[i])) { // 或
                    return true
                }
            }
        }

        return true
    }

    /**
     * Expects "a,b" and asks UserData.isAuthority(a, b). For example, "3,7" calls isAuthority(3,
     * 7). Parts after the second are ignored, and a non-numeric part makes toInt throw
     * NumberFormatException.
     */
    private fun checkAuthority(sParam: String): Boolean {
        Logger3.instance.d("ContentLimit", "check sParam :$sParam")
        if (StringUtil.isEmpty(sParam)) {
            return false
        }
        val params = sParam.split(",")
        if (params.size < 2) {
            Logger3.instance.e("ContentLimit", "权限检测参数错误:$sParam")
            return false
        }

        return UserData.isAuthority(params[0].toInt(), params[1].toInt())
    }

    /**
     * For example, (2, 15, "-1") gives "2&15&-1".
     */
    private fun makeKey(type: Int, sceneId: Int, param: String): String {
        return type.toString() + "&" + sceneId + "&" + param
    }

    /**
     * For example, type 2 and id 15 give 20000015. Ids of 10000000 or more run into the next
     * type's range.
     */
    private fun makeLongKey(type: Int, sceneId: Int): Long {
        return type * 10000000L + sceneId
    }

    /**
     * 内容无限制 或者 有限制且满足条件 返回 true, 反之false
     */
    fun canUseResource(contentType: Int, contentId: Int): Boolean {
        val key = makeLongKey(contentType, contentId)
        // For these two types the lookup goes through paramLimit with the "-1" param, so the key
        // is built as type&id&-1.
        if (contentType == ContentResType.SPINE.value || contentType == ContentResType.VIDEO.value) { // spine, video 按通配参数校验
            return checkParamLimit(contentType, contentId, wildcardParam)
        } else {
            return if (pairLimit.containsKey(key)) {
                checkParams(pairLimit[key]!!)
            } else {
                true
            }
        }
    }

    fun isTypeAllowed(sceneId: Int): Boolean {
        return if (typeLimit.containsKey(sceneId)) {
            checkParams(typeLimit[sceneId]!!)
        } else {
            true
        }
    }

    /**
     * The key already contains param, so a found row is one loaded with that typeParam2.
     */
    fun checkParamLimit(type: Int, sceneId: Int, param: String): Boolean {
        var key = makeKey(type, sceneId, param)
        if (paramLimit.containsKey(key)) {
            val iniLimit = paramLimit[key]
            if (iniLimit != null) {
                if (iniLimit.typeParam2 == wildcardParam || iniLimit.typeParam2 == param) {
                    return checkParams(iniLimit)
                }
            }
        }
        return true
    }

    /**
     * Existing entries are not cleared. A row whose key matches an earlier one replaces it, and
     * rows with other types are skipped.
     */
    fun loadLimits() {
        ResManager.getIniUtil()?.getAll(IniLimit::class.java)?.let {
            for (value in it.values) {
                if (value.type == singleType) {
                    typeLimit[value.typeParam1] = value
                } else if (value.type == pairType) {
                    if (value.subType == pairSubType || value.subType == otherSubType) { // id+内容param
                        val key = makeKey(value.subType, value.typeParam1, value.typeParam2)
                        paramLimit[key] = value
                    } else { // id + 内容id
                        val key = makeLongKey(value.subType, value.typeParam1) // Id key
                        pairLimit[key] = value
                    }
                }
            }
        }
    }
}
