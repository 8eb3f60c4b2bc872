// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ViewManager, which makes the native
// views of one JS component and sets their @ReactProp properties by name.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /** Makes the view of a JS tag: creates it, gives it the tag as id, attaches its event emitters. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        addEventEmitters(reactContext, view);
        return view;
    }

    /** Sets each property of props through the setter whose @ReactProp has its name. */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        for (Method m : getClass().getMethods()) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            if (prop == null || !values.containsKey(prop.name())) continue;
            Object value = values.get(prop.name());
            Class<?> type = m.getParameterTypes()[1];
            if ((type == int.class || type == Integer.class) && value instanceof Number) value = ((Number) value).intValue();
            try {
                m.invoke(this, view, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("prop " + prop.name() + " of " + getName(), e);
            }
        }
    }
}
