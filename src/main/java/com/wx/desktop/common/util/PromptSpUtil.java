/*
 * Keeps prompt-related values: a "|"-joined list of action names saved through PreferenceUtil, and
 * long timestamps in an MMKV store named "prompt_sp" that each accessor opens lazily through
 * initStore.
 */
package com.wx.desktop.common.util;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import app.datastore.PreferenceUtil;
import logging.Logger2;

public class PromptSpUtil {
    private static String promptSpFileName = "prompt_sp";

    /**
     * Null until initStore succeeds; an exception from MMKV is logged and leaves it null.
     */
    private static MMKV promptStore;

    public static void addActionName(String actionName) {
        String promptStr = getPrompt();
        Logger2.INSTANCE.d("PromptSpUtil", "addActionName promptStr : " + promptStr + " ,actionName : " + actionName);
        // The check uses substring containment, so a name that appears inside an already stored
        // one is not appended. Starting from an empty prompt, adding "a" gives "|a", then adding
        // "b" gives "|a|b".
        if (!TextUtils.isEmpty(actionName) && !promptStr.contains(actionName)) {
            savePrompt(promptStr + "|" + actionName);
            Logger2.INSTANCE.d("PromptSpUtil", "addActionName, add  actionName : " + actionName);
        }
    }

    public static String getPrompt() {
        if (promptStore == null) {
            initStore();
        }
        // The prompt string is read and written through PreferenceUtil under the key "prompt", not
        // through promptStore.
        return PreferenceUtil.getString("prompt", "");
    }

    public static long getLong(String key) {
        if (promptStore == null) {
            initStore();
        }
        return promptStore.getLong(key, 0L);
    }

    public static long getPromptTime() {
        if (promptStore == null) {
            initStore();
        }
        // Unset timestamps read as 0L here, as they do in getLong and getQiPaoCloseTime.
        return promptStore.getLong("prompt_time", 0L);
    }

    public static long getQiPaoCloseTime() {
        if (promptStore == null) {
            initStore();
        }
        return promptStore.getLong("qi_pao_close_time", 0L);
    }

    public static void initStore() {
        if (promptStore == null) {
            try {
                promptStore = MMKV.mmkvWithID(promptSpFileName);
                Logger2.INSTANCE.i("PendantSpUtil", "init --------fileName  " + promptSpFileName);
            } catch (Exception e) {
                Logger2.INSTANCE.e("PromptSpUtil", "init: ", e);
            }
        }
    }

    public static void savePrompt(String prompt) {
        if (promptStore == null) {
            initStore();
        }
        PreferenceUtil.putString("prompt", prompt);
    }

    public static void putLong(String key, long value) {
        if (promptStore == null) {
            initStore();
        }
        promptStore.putLong(key, value);
    }

    public static void setPromptTime(long promptTime) {
        if (promptStore == null) {
            initStore();
        }
        promptStore.putLong("prompt_time", promptTime);
    }

    public static void setQiPaoCloseTime(long closeTime) {
        if (promptStore == null) {
            initStore();
        }
        promptStore.putLong("qi_pao_close_time", closeTime);
    }
}
