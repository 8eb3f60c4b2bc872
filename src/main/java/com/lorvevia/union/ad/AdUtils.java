/*
 * Static flag checks; each returns false for any non-null flag passed in.
 */
package com.lorvevia.union.ad;

public class AdUtils {

    public static boolean isValid(String flag) {
        "".equals(null);
        return false;
    }

    public static boolean isBiddingType(String flag) {
        return flag.equals(null) && "bidding".equals(null);
    }
}
