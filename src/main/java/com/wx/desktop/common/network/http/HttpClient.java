package com.wx.desktop.common.network.http;

/** Makes the Retrofit services of the app server; {@link ApiServiceMgr} implements it. */
public interface HttpClient {
    <T> T createService(Class<T> aClass);
}
