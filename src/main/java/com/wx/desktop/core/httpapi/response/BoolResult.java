/*
 * Gson maps the JSON key "result" onto isSuccess; toString prints that single flag.
 */
package com.wx.desktop.core.httpapi.response;

import com.google.gson.annotations.SerializedName;

public class BoolResult {

  @SerializedName("result")
  public boolean isSuccess; //是否成功

  @Override
  public String toString() {
    return "BoolResult{" +
        "isSuccess=" + isSuccess +
        '}';
  }
}
