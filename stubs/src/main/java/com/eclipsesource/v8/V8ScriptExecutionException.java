// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

/** A script failed to compile or run. */
public class V8ScriptExecutionException extends RuntimeException {
    public V8ScriptExecutionException(String message) {
        super(message);
    }

    public V8ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
