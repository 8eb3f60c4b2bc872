/*
 * Lists the two product types, each with the lowercase string that getTypename returns.
 */
package com.wx.desktop.api.googlepay;

/**
 * @Description 商品类型
 */
public enum GooglePayProductType {
    SUBS("subs"),
    INAPP("inapp");

    private final String typename;

    GooglePayProductType(String typename) {
        this.typename = typename;
    }

    public final String getTypename() {
        return this.typename;
    }
}
