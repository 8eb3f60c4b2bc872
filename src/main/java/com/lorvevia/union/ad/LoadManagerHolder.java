/*
 * Holds one shared LorveviaLoadManager in a mutable static field.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.sdk.LorveviaLoadManager;

public class LoadManagerHolder {

    public static LorveviaLoadManager loadManager;

}
