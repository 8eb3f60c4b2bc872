/*
 * Response shape that uses errCode and errMsg keys instead of code and msg.
 */
package com.wx.desktop.core.httpapi.response;

import com.wx.desktop.core.exception.ServiceRejectException;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class OpenApiResponse implements Serializable {
    @SerializedName("errCode")
    private int errCode;

    @SerializedName("errMsg")
    private String errMsg;


    /**
     * Returns true only when errCode is 1; any other value, including the default 0 when the field
     * never gets set, throws ServiceRejectException with the code and a non-null message.
     */
    public final boolean getBooleanResult() {
        if (errCode == 1) return true;
        else
            throw new ServiceRejectException(errCode, errMsg == null ? "" : errMsg);
    }


    public final int getErrCode() {
        return this.errCode;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }


    public final void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public final void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
