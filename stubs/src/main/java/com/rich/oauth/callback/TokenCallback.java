// Stand-in for the carrier one-tap login SDK (com.rich.oauth, RichAuth): no registry serves it.
package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

/** Events of the carrier auth page; the token of the one-tap button comes in onTokenSuccessResult. */
public interface TokenCallback {
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String failureResult);

    /** The one-tap button was pressed while the privacy box is unchecked (second-auth dialog way). */
    void onAuthLoginListener(Context context);

    void onCheckboxChecked(Context context, JSONObject jsonObject);

    void onCheckboxCheckedChange(boolean checked);

    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);

    void onPressBackListener(Context context);
}
