/*
 * Response whose content is a BoolResult, unwrapped into a Boolean.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;

import com.wx.desktop.core.exception.ServiceRejectException;

import logging.Logger3;

import com.google.gson.annotations.SerializedName;

public class SimpleResultResponse extends Response {

  private static final String TAG = "SimpleResultResponse";

  @SerializedName("content")
  public BoolResult content;

  /**
   * A non-OK code throws ServiceRejectException; with OK it returns content.isSuccess, or false
   * when content is null, logging which case applied.
   */
  public Boolean getBooleanResult() {
    if (code != Response.OK) {
      throw new ServiceRejectException(code, msg == null ? "" : msg);
    } else if (content != null) {
      Logger3.Logger2.d(TAG, "getBooleanResult: content is " + content.isSuccess);
      return content.isSuccess;
    } else {
      Logger3.Logger2.d(TAG, "getBooleanResult: content is null");
      return Boolean.FALSE;
    }
  }

  @NonNull
  @Override
  public String toString() {
    // Appends the BoolResult's own toString under the isSuccess label.
    return "SimpleResultResponse{" +
        "code=" + code +
        ", msg='" + msg + '\'' +
        ", isSuccess=" + content+
        '}';
  }

}
