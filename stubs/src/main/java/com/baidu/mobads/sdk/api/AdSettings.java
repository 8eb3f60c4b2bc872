// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    public static String getSDKVersion() { return "9.3"; }
}
