// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

/** A JS function. */
public class V8Function extends V8Object {

    V8Function(V8 v8, Function function) {
        super(v8, function);
    }

    /** Calls the function with `receiver` as this (null: the global object) and the given arguments. */
    public Object call(V8Object receiver, V8Array parameters) {
        Context cx = v8.enter();
        try {
            Object[] args = parameters == null ? new Object[0] : parameters.toArgs();
            Object result = ((Function) scriptable).call(cx, v8.scope(),
                receiver == null ? v8.scope() : receiver.scriptable, args);
            return v8.toJava(result);
        } finally {
            Context.exit();
        }
    }
}
