/*
 * Declares the commands a web view owner accepts: load a URL, reload, set progress.
 */
package com.wx.desktop.bathmos.ui.fragment;

public interface WebViewActions {
    void  loadUrl(String url);
    void reload();
    void setProgress(int progres);

}
