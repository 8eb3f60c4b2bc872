/*
 * Serves H5 requests for per-account key-value storage. execute parses a JSON command and checks
 * that action and key are present. It then runs set, get or delete on a UserDataStore built from
 * the current account id. Every reply is a JSON string whose code is 0 on success and -1
 * otherwise, with a message on failure.
 */
package com.wx.desktop.bathmos.logic.h5api

import org.json.JSONObject

import logging.Logger

import runtime.AppRuntime

import user.data.UserDataStore

/**
 * 用于给H5提供接口支持，提供用户数据存储
 *
 */
class UserDataH5Adapter {

    fun execute(param: String): String {
        // Parsing happens before the try block, so a JSONException from malformed input reaches
        // the caller instead of becoming a code -1 reply.
        val jsonParam = JSONObject(param)
        val action = jsonParam.optString("action")
        val result = JSONObject()
        if (action.isEmpty()) {
            result.put("code", -1)
            result.put("message", "action is empty.")
            return result.toString()
        }
        val key = jsonParam.optString("key")
        Logger.d("UserDataApiAdapter", "execute: key=[$key]")
        if (key.isEmpty()) {
            result.put("code", -1)
            result.put("message", "key is empty")
            return result.toString()
        }
        try {

            // A new store is built on each call from the account id string, so data is kept apart
            // per account.
            val userData = UserDataStore(AppRuntime.getInstance().getAccountId().toString())
            when (action) {
                "set" -> {
                    // A missing "data" field gives optString's empty string, so set then saves ""
                    // under the key.
                    userData.saveData(key, jsonParam.optString("data").toString())
                    result.put("code", 0)
                }

                "get" -> {
                    val value = userData.getData(key)
                    // An empty value counts as a miss, so a key saved as "" reads back as code -1,
                    // not as empty data.
                    if (value.isEmpty()) {
                        result.put("code", -1)
                        result.put("message", "key:$key 没有对应的value")
                    } else {
                        result.put("code", 0)
                        result.put("data", value)
                    }
                }

                "delete" -> {
                    userData.removeData(key)
                    result.put("code", 0)
                }

                else -> {
                    result.put("code", -1)
                    result.put("message", "unknown action=$action")
                }
            }
        } catch (e: Throwable) {
            result.put("code", -1)
            result.put("message", "异常："+"param"+" key=" + key + ", " + e.message)
        }

        return result.toString()
    }
}
