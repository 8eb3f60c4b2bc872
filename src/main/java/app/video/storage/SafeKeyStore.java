/*
 * Saves and reads per-identity video keys in preference storage through SpUtils; loadKey throws
 * DataNotFoundException both when nothing was saved and when the saved value is empty.
 */
package app.video.storage;

import android.content.Context;
import android.text.TextUtils;

import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.exception.DataNotFoundException;

import logging.Logger3;

public class SafeKeyStore {

    public static String loadKey(Context context, String identity) throws DataNotFoundException {
        Logger3.Logger2.i("SafeKeyStore","loadKey() loadKey called with:  identity =" + identity);
        // Existence is checked first so an absent key and an empty stored key give distinct error
        // messages.
        if (!SpUtils.isKeyExists(identity)) {
           throw new DataNotFoundException("video key not saved before." + identity);
        }
        String key = SpUtils.getString(identity);
        if (TextUtils.isEmpty(key)) {
           throw new DataNotFoundException("video key is empty." + identity);
        }
        return key;
    }

    public static void saveKey(String identity, String key) {
        Logger3.Logger2.i("SafeKeyStore","saveKey() called with:  identity = " + identity);
        SpUtils.putString(identity, key);
    }
}
