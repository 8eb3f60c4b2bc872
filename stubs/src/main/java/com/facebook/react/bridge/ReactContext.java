// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ReactContext. Without a JS engine
// the JS modules are proxies that keep each call (module, method, arguments) in jsCalls; events of
// views go through one plain EventDispatcher.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.uimanager.events.EventDispatcher;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    public final List<Object[]> jsCalls = new ArrayList<>();
    private final EventDispatcher eventDispatcher = new EventDispatcher();

    public ReactContext(Context base) {
        super(base);
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                    jsCalls.add(new Object[]{jsInterface.getSimpleName(), method.getName(),
                            args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args))});
                    return null;
                });
    }
}
