/*
 * Generic response holder with a numeric code (defaulting to 0), a message and optional typed
 * data.
 */
package com.wx.desktop.core.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class JsBridgeResponse<T> {
    public int code = 0;
    public String msg = null;
    @Nullable
    public T data;
}
