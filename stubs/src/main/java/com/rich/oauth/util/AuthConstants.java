// Stand-in for the carrier one-tap login SDK (com.rich.oauth, RichAuth): no registry serves it.
package com.rich.oauth.util;

public final class AuthConstants {
    /** Unchecked privacy box: tell the app (onAuthLoginListener), which shows its own dialog. */
    public static final int AUTHUNCHECKWAY_SECONDAUTHDIALOG = 1;

    private AuthConstants() {
    }
}
