/*
 * Adds a page-start notification, with the web view and URL, to the page lifecycle callbacks.
 */
package com.wx.desktop.bathmos.ui.fragment;

import com.tencent.smtt.sdk.WebView;
import com.wx.desktop.bathmos.ui.framework.WebPageLifecycle;

public interface WebPageListener extends WebPageLifecycle {
    void onPageStarted(WebView view, String url);
}
