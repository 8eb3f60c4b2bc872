/*
 * Base response with a status code and a nullable message; OK (1) marks success for the subclasses
 * that check code.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.Nullable;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Response implements Serializable {

  @SerializedName("code")
  public int code;

  @SerializedName("msg")
  @Nullable
  public String msg;

  /**
   * 服务器响应码，成功
   */
  public static final int OK = 1;

}
