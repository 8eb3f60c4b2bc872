/*
 * Turns any throwable into an integer error code: SDK errors yield their SDK code, and coded
 * exceptions yield their own code, which is translated when the mapping reports it as a service
 * code.
 */
package app.toast;

import com.wx.desktop.core.exception.CodedException;
import com.wx.desktop.core.exception.ThirdSdkErr;
import com.wx.desktop.core.exception.ServiceCodeMapping;

public final class ErrorCodeMapper {
    public static int mapErrorCode(Throwable e) {
        // Any other throwable, including null, falls through both checks and returns this default.
        int code = 30007;
        if (e instanceof ThirdSdkErr) {
            code = ((ThirdSdkErr) e).getSdkErrCode();
        } else if (e instanceof CodedException) {
            code = ((CodedException) e).getCode();
            if (ServiceCodeMapping.mapper.isServiceCode(code)) {
                code = ServiceCodeMapping.mapper.fromErrorCode(code);
            }
        }
        return code;
    }
}
