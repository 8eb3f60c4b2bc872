/*
 * Generic response carrying one item under the JSON key "content" beside the inherited code and
 * message, and turning it into either the item or an exception.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wx.desktop.core.exception.ServerInternalException;
import com.wx.desktop.core.exception.ServiceRejectException;

import com.google.gson.annotations.SerializedName;

public class ItemResponse<T> extends Response {

  @SerializedName("content")
  @Nullable
  public T data;

  @Nullable
  public T getData() {
    return data;
  }

  @Nullable
  public String getMsg() {
    return msg;
  }

  /**
   * Stores an empty string for null, so msg is not null after this call.
   */
  public void setMsg(@Nullable String msg) {
    if (msg == null) {
      this.msg = "";
    } else {
      this.msg = msg;
    }
  }

  /**
   * Returns data only when code equals Response.OK and data is present; OK with null data throws
   * ServerInternalException, and any other code throws ServiceRejectException with the code and a
   * non-null message.
   */
  public T unwrapResult() {
    if (code == Response.OK && getData() != null) {
      return getData();
    }
    if (code == Response.OK && getData() == null) {
      throw new ServerInternalException("无效响应数据， code=0 and  数据为null");
    }
    throw new ServiceRejectException(code, msg == null ? "" : msg);
  }

  @NonNull
  @Override
  public String toString() {
    // Prints only code and msg, not data.
    return "BaseResponse{" +
        "code=" + code +
        ", msg='" + msg + '\'' +
        '}';
  }

}
