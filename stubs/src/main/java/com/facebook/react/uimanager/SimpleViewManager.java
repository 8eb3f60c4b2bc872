// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): SimpleViewManager, a ViewManager
// of views without children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
