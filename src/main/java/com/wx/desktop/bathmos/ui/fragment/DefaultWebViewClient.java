/*
 * Gives WebClientCallbacks a do-nothing default. Both error callbacks ignore their arguments, URL
 * loads are never overridden and no request is intercepted, so a subclass overrides only the
 * callbacks it needs.
 */
package com.wx.desktop.bathmos.ui.fragment;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public class DefaultWebViewClient implements WebClientCallbacks {

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error){};

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }
}
