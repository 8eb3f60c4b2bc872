// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
}
