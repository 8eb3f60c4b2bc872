/*
 * Declares the web view client hooks a page handler can supply: SSL and HTTP error notifications,
 * a choice to take over a URL load, and a chance to return a substitute response for a request.
 */
package com.wx.desktop.bathmos.ui.fragment;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface WebClientCallbacks {
    void onReceivedSslError(SslErrorHandler handler, SslError error);
    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
}
