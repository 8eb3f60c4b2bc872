// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

/** A JS object: properties, Java methods exposed as JS functions, calls of its functions. */
public class V8Object extends V8Value {

    public V8Object(V8 v8) {
        this(v8, newObject(v8));
    }

    V8Object(V8 v8, Scriptable scriptable) {
        super(v8, scriptable);
    }

    private static Scriptable newObject(V8 v8) {
        Context cx = v8.enter();
        try {
            return cx.newObject(v8.scope());
        } finally {
            Context.exit();
        }
    }

    public V8Object add(String key, V8Value value) {
        ScriptableObject.putProperty(scriptable, key, value == null ? null : value.scriptable);
        return this;
    }

    public V8Object add(String key, String value) {
        ScriptableObject.putProperty(scriptable, key, value);
        return this;
    }

    public V8Object add(String key, int value) {
        ScriptableObject.putProperty(scriptable, key, value);
        return this;
    }

    public V8Object add(String key, double value) {
        ScriptableObject.putProperty(scriptable, key, value);
        return this;
    }

    public V8Object add(String key, boolean value) {
        ScriptableObject.putProperty(scriptable, key, value);
        return this;
    }

    /** The value under key as a handle: a V8Function for a function, a V8Array for an array, null when absent. */
    public V8Object getObject(String key) {
        Object value = ScriptableObject.getProperty(scriptable, key);
        Object wrapped = v8.toJava(value);
        return wrapped instanceof V8Object ? (V8Object) wrapped : null;
    }

    public Object get(String key) {
        return v8.toJava(ScriptableObject.getProperty(scriptable, key));
    }

    public String getString(String key) {
        Object value = get(key);
        // Any value that is not null is turned into text with String.valueOf in this stub, so a
        // number or an object comes back as a string. J2V8 instead throws V8ResultUndefined when
        // the value is absent or is not a string.
        return value == null ? null : String.valueOf(value);
    }

    /** Calls this object's function `name` with the given arguments (null: none), dropping the result. */
    public void executeVoidFunction(String name, V8Array parameters) {
        executeFunction(name, parameters);
    }

    public Object executeFunction(String name, V8Array parameters) {
        Object fn = ScriptableObject.getProperty(scriptable, name);
        if (!(fn instanceof Function)) {
            throw new V8ScriptExecutionException("TypeError: " + name + " is not a function");
        }
        Context cx = v8.enter();
        try {
            Object[] args = parameters == null ? new Object[0] : parameters.toArgs();
            return v8.toJava(((Function) fn).call(cx, v8.scope(), scriptable, args));
        } finally {
            Context.exit();
        }
    }

    /**
     * Exposes `javaMethodName(parameterTypes)` of `object` as the JS function `jsFunctionName` of this object.
     * JS arguments are converted to the declared parameter types; missing ones become 0 / false / null.
     */
    public V8Object registerJavaMethod(final Object object, final String javaMethodName,
                                       final String jsFunctionName, final Class<?>[] parameterTypes) {
        final Method method = findMethod(object.getClass(), javaMethodName, parameterTypes);
        BaseFunction function = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Object[] javaArgs = new Object[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; i++) {
                    javaArgs[i] = v8.toJavaArg(i < args.length ? args[i] : Undefined.instance, parameterTypes[i]);
                }
                try {
                    Object result = method.invoke(object, javaArgs);
                    return method.getReturnType() == void.class ? Undefined.instance : v8.toJs(result);
                } catch (InvocationTargetException e) {
                    throw new WrappedException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new WrappedException(e);
                }
            }

            @Override
            public String getFunctionName() {
                return jsFunctionName;
            }
        };
        ScriptableObject.putProperty(scriptable, jsFunctionName, function);
        return this;
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, parameterTypes);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException("No method " + name + " on " + type.getName(), e);
        }
    }

    @Override
    public String toString() {
        // Plain objects and arrays give their JSON text in this stub, so the array [1,2] gives
        // "[1,2]". J2V8 gives the result of JS String(), which is "1,2" for that array and
        // "[object Object]" for a plain object.
        if (scriptable instanceof NativeArray || scriptable instanceof NativeObject) {
            Context cx = v8.enter();
            try {
                Object json = org.mozilla.javascript.NativeJSON.stringify(cx, v8.scope(), scriptable, null, null);
                return String.valueOf(json);
            } catch (RuntimeException e) {
                return super.toString();
            } finally {
                Context.exit();
            }
        }
        return "[object Object]";
    }
}
