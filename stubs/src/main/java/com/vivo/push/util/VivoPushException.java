// Stand-in for the vivo push SDK (com.vivo.push): SDK setup error.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) { super(message); }
}
