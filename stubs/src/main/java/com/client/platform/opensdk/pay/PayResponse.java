// Stand-in for the phone vendor's pay SDK (com.client.platform.opensdk.pay): the result that its
// pay app broadcasts as JSON; only the members the app reads. No pay app runs here.
package com.client.platform.opensdk.pay;

import org.json.JSONObject;

public class PayResponse {
    public int mErrorCode;
    public String mMsg;
    public String mOder;
    public String mPayChannel;
    public String mRawMsg;

    /** A missing or malformed broadcast reads as unpaid (code -1). */
    public static PayResponse parse(String json) {
        PayResponse resp = new PayResponse();
        resp.mRawMsg = json;
        resp.mErrorCode = -1;
        if (json == null) return resp;
        try {
            JSONObject o = new JSONObject(json);
            resp.mErrorCode = o.optInt("code", -1);
            resp.mMsg = o.optString("msg", null);
            resp.mOder = o.optString("order", null);
            resp.mPayChannel = o.optString("payChannel", null);
        } catch (Exception e) {
            resp.mMsg = e.getMessage();
        }
        return resp;
    }
}
