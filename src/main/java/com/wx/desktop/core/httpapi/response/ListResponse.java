/*
 * Paged list response: Gson fills code, message, the content payload and the paging counters
 * total, limit, page and total_page from matching JSON keys. It does not extend Response and has
 * no unwrapping, so code must be checked by whoever reads it.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ListResponse<T> {

  @SerializedName("code")
  public int code;

  @SerializedName("msg")
  public String msg;

  @SerializedName("content")
  @Nullable
  public T data;

  @SerializedName("total")
  public int total;

  @SerializedName("limit")
  public int limit;

  @SerializedName("page")
  public int page;

  @SerializedName("total_page")
  public int totalPage;

  @Nullable
  public T getData() {
    return data;
  }

  @NonNull
  @Override
  public String toString() {
    return "ListResponse{" +
        "code=" + code +
        ", msg='" + msg + '\'' +
        ", data=" + data +
        ", total=" + total +
        ", limit=" + limit +
        ", page=" + page +
        ", totalPage=" + totalPage +
        '}';
  }
}
