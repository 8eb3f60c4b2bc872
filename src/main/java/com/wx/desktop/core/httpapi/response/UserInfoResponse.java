/*
 * Response carrying a user's account ID, nickname and avatar from matching JSON keys beside the
 * inherited code and message; toString prints all five.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends Response {
  @SerializedName("accountID")
  public long accountID;

  @SerializedName("nickName")
  public String nickName;

  @SerializedName("avatar")
  public String avatar;

  @NonNull
  @Override
  public String toString() {
    return "UserInfoResponse{" +
        "code=" + code +
        ", msg='" + msg + '\'' +
        ", accountID=" + accountID +
        ", nickName='" + nickName + '\'' +
        ", avatar='" + avatar + '\'' +
        '}';
  }
}
