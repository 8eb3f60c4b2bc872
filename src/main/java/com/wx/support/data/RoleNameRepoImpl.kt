/*
 * Keeps the whole role-name list as one JSON array under a single preference key and looks names
 * up by role ID. saveOrUpdate replaces the whole array, while updateItem merges one entry into it.
 * Both writers lock on TAG, so a merge's read-modify-write never interleaves with a full replace.
 * getNameById reads without that lock and falls back to built-in names for IDs 10001 to 10006.
 */
package com.wx.support.data

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import app.datastore.PreferenceUtil
import logging.Logger3
import repo.RoleNameProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.desktop.core.app.data.model.RoleName
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class RoleNameRepoImpl : RoleNameProvider {
    /**
     * The error callback is delivered on an io thread through observeOn, so a failure may be
     * logged after this method has returned.
     */
    @SuppressLint("CheckResult")
    override fun saveOrUpdate(json: String) {
        // Runs on the calling thread and completes the write before returning, so a following
        // updateItem merges into the new array; failures are only logged.
        Completable.fromRunnable {
            synchronized(TAG) {
                PreferenceUtil.putString(ALL_ROLE_DETAILS, json)
            }
        }
            .subscribeOn(Schedulers.trampoline())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                },
                { e ->
                    Logger3.logger.e(TAG, "saveOrUpdate: err", e)
                }
            )
    }

    override fun getNameById(id: Int): String {
        var ret = ""
        val json = PreferenceUtil.getString(ALL_ROLE_DETAILS, "")
        if (!TextUtils.isEmpty(json)) {
            try {
                val rs: List<RoleName> = parseRoleNames(json)

                for (r in rs) {
                    if (r.id == id) {
                        Logger3.logger.d(TAG, "getNameById: id=$id,name=${r.name}")
                        // The first matching entry wins. A null name returns an empty string
                        // rather than a built-in default.
                        return r.name ?: ret
                    }
                }
            } catch (e: Throwable) {
                Logger3.logger.w(TAG, "getNameById: ", e)
            }
        }
        // 默认角色名
        when (id) {
            10001 -> {
                ret = "卡卡西"
            }

            10002 -> {
                ret = "白月魁"
            }

            10003 -> {
                ret = "赵灵儿"
            }

            10004 -> ret = "阿宝"
            10005 -> ret = "天歌"
            10006 -> ret = "加百列"
            else -> {
                // Unknown IDs that are also absent from storage return an empty string.
                Logger3.logger.e(TAG, "getNameOfRoleId: $id unknown")
            }
        }
        return ret
    }

    override fun updateItem(jsonData: String) {
        // Invalid JSON is logged and nothing is written.
        val item = try {
            Gson().fromJson(jsonData, RoleName::class.java)
        } catch (e: Throwable) {
            Logger3.logger.e(TAG, "updateItem: ", e)
            return
        }
        // Example: stored [id 1, id 2] plus an item with id 1 gives [id 2, new id 1], so an
        // updated entry moves to the end. Stored text that cannot be parsed yields an empty list
        // and is replaced by the single new item.
        synchronized(TAG) {
            val items = PreferenceUtil.getString(ALL_ROLE_DETAILS, "")
            val list = if (TextUtils.isEmpty(items)) {
                listOf(item)
            } else {
                parseRoleNames(items).toMutableList().also { list ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        list.removeIf {
                            it.id == item.id
                        }
                    } else {
                        val i = list.iterator()
                        while (i.hasNext()) {
                            val next = i.next()
                            if (next.id == item.id) {
                                i.remove()
                            }
                        }
                    }
                    list.add(item)
                }
            }
            if (list.isNotEmpty()) {
                PreferenceUtil.putString(ALL_ROLE_DETAILS, Gson().toJson(list))
            }
        }
    }

    private fun parseRoleNames(json: String): List<RoleName> {
        return try {
            // Any parse error yields an empty list, which callers treat as having no stored
            // entries.
            Gson().fromJson(json, object : TypeToken<List<RoleName>>() {}.type)
        } catch (e: Throwable) {
            emptyList()
        }
    }

    companion object {
        const val TAG = "RoleNameRepoImpl"
        private const val ALL_ROLE_DETAILS = "ALL_ROLE_DETAILS"
    }
}
