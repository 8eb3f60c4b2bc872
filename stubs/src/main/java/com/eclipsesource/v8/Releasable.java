// Stand-in for the J2V8 library (com.eclipsesource.v8), whose native V8 engine does not run here on both
// x86 and Arm: the called members only, implemented over Mozilla Rhino (org.mozilla:rhino).
package com.eclipsesource.v8;

import java.io.Closeable;

/** A handle that can be released. */
public interface Releasable extends Closeable {
    void close();

    void release();
}
