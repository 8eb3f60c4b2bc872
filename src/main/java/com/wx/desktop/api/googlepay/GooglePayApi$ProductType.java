package com.wx.desktop.api.googlepay;

/**
 * @Description 商品类型
 */
public enum GooglePayApi$ProductType {
    /**
     * getTypename returns these lower-case strings, not the constant names.
     */
    SUBS("subs"),
    INAPP("inapp");

    private final String typename;

    GooglePayApi$ProductType(String typename) {
        this.typename = typename;
    }

    public final String getTypename() {
        return this.typename;
    }
}
