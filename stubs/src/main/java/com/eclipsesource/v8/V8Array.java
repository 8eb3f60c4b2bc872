// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A JS array. */
public class V8Array extends V8Object {

    public V8Array(V8 v8) {
        super(v8, newArray(v8));
    }

    V8Array(V8 v8, Scriptable scriptable) {
        super(v8, scriptable);
    }

    private static Scriptable newArray(V8 v8) {
        Context cx = v8.enter();
        try {
            return cx.newArray(v8.scope(), 0);
        } finally {
            Context.exit();
        }
    }

    public int length() {
        Object len = ScriptableObject.getProperty(scriptable, "length");
        return len instanceof Number ? ((Number) len).intValue() : 0;
    }

    /** The element at index: String, Integer/Double, Boolean, a V8Object/V8Array handle, or null. */
    public Object get(int index) {
        return v8.toJava(ScriptableObject.getProperty(scriptable, index));
    }

    private V8Array append(Object jsValue) {
        ScriptableObject.putProperty(scriptable, length(), jsValue);
        return this;
    }

    public V8Array push(int value) {
        return append(value);
    }

    public V8Array push(long value) {
        return append((double) value);
    }

    public V8Array push(boolean value) {
        return append(value);
    }

    public V8Array push(double value) {
        return append(value);
    }

    public V8Array push(float value) {
        return append((double) value);
    }

    public V8Array push(String value) {
        return append(value);
    }

    public V8Array push(V8Value value) {
        return append(value == null ? null : value.scriptable);
    }

    public V8Array push(Object value) {
        return append(v8.toJs(value));
    }

    public V8Array pushNull() {
        return append(null);
    }

    Object[] toArgs() {
        int n = length();
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            args[i] = ScriptableObject.getProperty(scriptable, i);
            if (args[i] == Scriptable.NOT_FOUND) args[i] = null;
        }
        return args;
    }
}
