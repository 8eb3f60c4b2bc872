package com.wx.desktop.core.httpapi.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import t5.c;

/**
 * Does not extend Response, so it declares code and msg itself and has no unwrap helper.
 */
public class ListResponse<T> {

  @c("code")
  public int code;

  @c("msg")
  public String msg;

  @c("content")
  @Nullable
  public T data;

  @c("total")
  public int total;

  @c("limit")
  public int limit;

  @c("page")
  public int page;

  @c("total_page")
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
