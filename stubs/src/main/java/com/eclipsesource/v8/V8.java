// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino), interpreted
// (no generated classes), so the same code runs on the JVM and on Android, x86 and Arm.
package com.eclipsesource.v8;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** One JS runtime: its global object is this V8Object. */
public class V8 extends V8Object {
    private static final ContextFactory FACTORY = new ContextFactory();
    private ScriptableObject global;

    private V8() {
        super(null, null);
        this.v8 = this;
        Context cx = enter();
        try {
            global = cx.initStandardObjects();
            this.scriptable = global;
        } finally {
            Context.exit();
        }
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    Context enter() {
        Context cx = FACTORY.enterContext();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    Scriptable scope() {
        return global;
    }

    /** Runs a script; a JS error is thrown as V8ScriptExecutionException. */
    public void executeVoidScript(String script) {
        executeScript(script);
    }

    public Object executeScript(String script) {
        if (released) throw new IllegalStateException("Runtime disposed");
        Context cx = enter();
        try {
            return toJava(cx.evaluateString(global, script, "script", 1, null));
        } catch (RhinoException e) {
            throw new V8ScriptExecutionException(e.details() + " (line " + e.lineNumber() + ")", e);
        } finally {
            Context.exit();
        }
    }

    /** Releases the runtime; `reportMemoryLeaks` is kept for the callers' form. */
    public void release(boolean reportMemoryLeaks) {
        released = true;
    }

    @Override
    public void release() {
        release(true);
    }

    /** A JS value as J2V8 hands it to Java. */
    Object toJava(Object value) {
        if (value == null || value == Undefined.instance || value == Scriptable.NOT_FOUND) return null;
        if (value instanceof ConsString || value instanceof CharSequence) return value.toString();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
            return d;
        }
        if (value instanceof Boolean) return value;
        if (value instanceof NativeArray) return new V8Array(this, (Scriptable) value);
        if (value instanceof Function) return new V8Function(this, (Function) value);
        if (value instanceof Scriptable) return new V8Object(this, (Scriptable) value);
        return value;
    }

    /** A JS argument converted to a declared Java parameter type. */
    Object toJavaArg(Object value, Class<?> type) {
        boolean missing = value == null || value == Undefined.instance;
        if (type == int.class || type == Integer.class) return missing ? (type == int.class ? 0 : null) : (int) Context.toNumber(value);
        if (type == long.class || type == Long.class) return missing ? (type == long.class ? 0L : null) : (long) Context.toNumber(value);
        if (type == double.class || type == Double.class) return missing ? (type == double.class ? 0d : null) : Context.toNumber(value);
        if (type == float.class || type == Float.class) return missing ? (type == float.class ? 0f : null) : (float) Context.toNumber(value);
        if (type == boolean.class || type == Boolean.class) return missing ? (type == boolean.class ? false : null) : Context.toBoolean(value);
        if (type == String.class) return missing ? null : Context.toString(value);
        if (missing) return null;
        Object java = toJava(value);
        if (type.isInstance(java)) return java;
        if (java instanceof V8Object && type == V8Array.class) return new V8Array(this, ((V8Object) java).scriptable);
        return java;
    }

    /** A Java value as JS sees it. */
    Object toJs(Object value) {
        if (value == null) return null;
        if (value instanceof V8Value) return ((V8Value) value).scriptable;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Character) return value.toString();
        Context cx = enter();
        try {
            return Context.javaToJS(value, global);
        } finally {
            Context.exit();
        }
    }
}
