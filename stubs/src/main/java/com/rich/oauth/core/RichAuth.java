// Stand-in for the carrier one-tap login SDK (com.rich.oauth, RichAuth): no registry serves it.
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.util.AuthConstants;

import java.util.UUID;

/**
 * The SDK entry. Here: init and pre-login succeed; login() shows the auth page built from the app's
 * own content view plus the one-tap button and the privacy box; the button hands a fresh token to the
 * TokenCallback, which the app sends to its server.
 */
public class RichAuth {
    private static final RichAuth INSTANCE = new RichAuth();

    private boolean initialized;
    private Dialog authPage;
    private CheckBox privacyBox;
    private Runnable pendingLogin;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, String appId, InitCallback callback) {
        initialized = true;
        callback.onInitSuccess();
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        // Only the init flag is checked here, and no request is made to the carrier. The SDK's
        // pre-login reaches the carrier network, so it can fail, for example without mobile data.
        if (initialized) {
            callback.onPreLoginSuccess();
        } else {
            callback.onPreLoginFailure("sdk not initialized");
        }
    }

    public void login(final Activity activity, final TokenCallback callback, final UIConfigBuild config) {
        closeOauthPage();
        final float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        if (config.contentView != null) {
            if (config.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.contentView.getParent()).removeView(config.contentView);
            }
            root.addView(config.contentView, new FrameLayout.LayoutParams(-1, -1));
        }
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        final Button button = new Button(activity);
        button.setText(config.loginBtnText);
        button.setTextSize(config.loginBtnTextSize);
        button.setTextColor(config.loginBtnTextColor);
        if (config.loginBtnBg != 0) {
            button.setBackgroundResource(config.loginBtnBg);
        }
        bottom.addView(button, new LinearLayout.LayoutParams(
                (int) (config.loginBtnWidth * density), (int) (config.loginBtnHeight * density)));
        final CheckBox box = new CheckBox(activity);
        box.setText(config.privacyText);
        box.setTextColor(Color.DKGRAY);
        box.setChecked(config.protocolSelected);
        box.setOnCheckedChangeListener((v, checked) -> {
            callback.onCheckboxCheckedChange(checked);
            if (checked) {
                callback.onCheckboxChecked(activity, null);
            }
        });
        bottom.addView(box);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        lp.bottomMargin = (int) (config.loginBtnOffsetYB * density);
        root.addView(bottom, lp);
        privacyBox = box;

        final Runnable doLogin = () -> {
            callback.onLoginClickStart(activity, null);
            // The token is a random 32-character hex string made on the device. The SDK's token is
            // issued by the carrier, and the server exchanges it for the phone number.
            callback.onTokenSuccessResult(UUID.randomUUID().toString().replace("-", ""), carrierOf(activity));
            callback.onLoginClickComplete(activity, null);
        };
        button.setOnClickListener(v -> {
            if (box.isChecked()) {
                doLogin.run();
            } else if (config.unCheckWay == AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG) {
                pendingLogin = doLogin;
                callback.onAuthLoginListener(activity);
            }
        });

        Dialog dialog = config.themeId != 0 ? new Dialog(activity, config.themeId) : new Dialog(activity);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(d -> callback.onPressBackListener(activity));
        authPage = dialog;
        dialog.show();
    }

    /** The app confirmed the privacy terms in its own dialog: check the box and go on with the login. */
    public void setSecondPrivacyCallback(boolean agreed) {
        Runnable login = pendingLogin;
        pendingLogin = null;
        if (agreed && login != null) {
            if (privacyBox != null) {
                privacyBox.setChecked(true);
            }
            login.run();
        }
    }

    public void closeOauthPage() {
        if (authPage != null) {
            try {
                authPage.dismiss();
            } catch (RuntimeException gone) {
                // the page's window went with its activity: nothing left to close
            }
            authPage = null;
        }
        privacyBox = null;
        pendingLogin = null;
    }

    private static String carrierOf(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getSimOperator() : "";
    }
}
