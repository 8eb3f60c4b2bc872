// Stand-in for the carrier one-tap login SDK (com.rich.oauth, RichAuth): no registry serves it.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String message);
}
