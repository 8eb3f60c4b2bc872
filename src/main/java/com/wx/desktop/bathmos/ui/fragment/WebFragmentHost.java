/*
 * Declares what a web fragment's host must provide: its web view, fragment and activity. Activity
 * launches and permission requests report their outcome later through LiveData rather than as a
 * return value.
 */
package com.wx.desktop.bathmos.ui.fragment;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.tencent.smtt.sdk.WebView;

public interface WebFragmentHost {
    LiveData<ActivityResult> launchActivity(Intent intent);
    WebView getWebView();
    Fragment getFragment();
    LiveData<Boolean> requestPermission(String permission);
    FragmentActivity getHostActivity();
}
