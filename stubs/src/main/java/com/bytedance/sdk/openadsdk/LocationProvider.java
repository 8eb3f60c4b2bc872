// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();
    double getLongitude();
}
