/*
 * Maps the device's default locale to the short language code used by the overseas build. Chinese
 * is split into simplified or traditional, Indonesian and Thai get their own codes, and everything
 * else falls back to "en".
 */
package com.wx.desktop.common.util

import logging.Logger
import java.util.Locale

class LanguageHelper {
    companion object {
        /**
         * 返回海外版支持的语言
         */
        fun getOverseaSupportLanguageCode(): String {
            val locale = Locale.getDefault()
            val localeStr: String = locale.toString()
            Logger.d("LanguageHelper", "getOverseaSupportLanguageCode: ${locale.country}, lang=${locale.language}, ${locale.isO3Language}")
            if ("zh".equals(locale.language, true)) {
                // 如果是中文
                if (locale.country == "CN") {
                    //简体
                    return "sc"
                }
                // Traditional Chinese is detected from the script tag or the region, so zh_HK,
                // zh_TW and a locale printed as zh_HK_#Hant all give "tc", while zh_SG gives "sc".
                if (localeStr.contains("Hant", true) ||
                        listOf("HK", "TW").contains(locale.country) ||
                        localeStr.contains("HK") ||
                        localeStr.contains("TW")
                ) {
                    //繁体
                    return "tc"
                }
                //港澳台之外简体
                return "sc"
            } else if ("in".equals(locale.language, true)) {
                // Java's Locale reports Indonesian with the legacy language code "in", which is
                // why the check above uses "in" rather than "id".
                return "id"
            } else if ("th".equals(locale.language, true)) {
                return "th"
            }
            return "en"
        }
    }
}
