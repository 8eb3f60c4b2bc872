/*
 * Builds a request signature as the MD5 hex of a canonical string: sorted parameters, the method,
 * then the rewritten body. For params {b=2, a=1}, method GET and body "x_y*", the hashed input is
 * a=1&b=2&method=GETxy%2A.
 */
package app.datastore;

import app.util.Md5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import logging.Logger3;

public class SignUtils {
    public static String buildSignature(Map<String, String> params, String method, String body) {
        List<String> keyList = new ArrayList<>(params.keySet());
        // Sorting the keys makes the result independent of the map's iteration order.
        Collections.sort(keyList);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            stringBuilder.append(key + "=" + params.get(key) + "&");
        }
        stringBuilder.append("method=" + method);
        body = body.replace("_", "");
        body = body.replace("*", "%2A");
        stringBuilder.append(body);
        Logger3.log.i("SignUtils ", "sign: " + stringBuilder);
        return Md5Utils.md5Hex(stringBuilder.toString());
    }
}
