// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The container a self-rendered ad must be bound into. */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) { super(context); }
}
