/*
 * Declares callbacks that mirror a host's lifecycle: attaching into a root view with saved state,
 * start, resume, pause, destroy and state saving, plus page-finished and load-error events.
 */
package com.wx.desktop.bathmos.ui.framework;

import android.os.Bundle;
import android.view.ViewGroup;

public interface WebPageLifecycle {

    void attachView(ViewGroup root, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onReceivedError(String msg, int errorCode, CharSequence description);

    void onPageFinished();

    void onSaveInstanceState(Bundle outState);
}
