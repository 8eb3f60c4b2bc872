package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;

import t5.c;

/**
 * User fields sit directly beside code and msg, not inside a content wrapper.
 */
public class UserInfoResponse extends Response {
  @c("accountID")
  public long accountID;

  @c("nickName")
  public String nickName;

  @c("avatar")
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
