package com.lorvevia.union.ad;

/**
 * The network kind reported with ad events (the "n" parameter).
 */
public enum NetworkType {
    NETWORK_WIFI("wifi"),
    NETWORK_CLASS_2_G("2g"),
    NETWORK_CLASS_3_G("3g"),
    NETWORK_CLASS_4_G("4g"),
    NETWORK_CLASS_5_G("5g"),
    NETWORK_MOBILE("mobile");

    public final String value;

    NetworkType(String value) {
        this.value = value;
    }
}
