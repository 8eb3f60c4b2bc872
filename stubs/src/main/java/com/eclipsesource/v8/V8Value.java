// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/** A Java handle to a JS value (here: a Rhino Scriptable) of one runtime. */
public abstract class V8Value implements Releasable {
    protected V8 v8;
    protected Scriptable scriptable;
    protected boolean released;

    V8Value(V8 v8, Scriptable scriptable) {
        this.v8 = v8;
        this.scriptable = scriptable;
    }

    /** The Rhino object behind this handle. */
    public Scriptable getScriptable() {
        return scriptable;
    }

    public V8 getRuntime() {
        return v8;
    }

    public boolean isReleased() {
        return released;
    }

    /** Releases the Java handle; the JS object stays reachable from JS. */
    @Override
    public void close() {
        released = true;
    }

    @Override
    public void release() {
        close();
    }
}
