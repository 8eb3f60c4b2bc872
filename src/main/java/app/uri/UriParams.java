/*
 * Converts between a URL string and a flat map whose scheme, host and path keys hold the URL parts
 * and whose other keys are query parameters. buildUrl joins the three parts and appends the rest
 * as encoded key=value pairs, while parseUrl splits a URL back into that shape using Uri, which
 * decodes the values.
 */
package app.uri;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import logging.LogUtil;

public class UriParams {

    /**
     * URL-encodes the value's string form; null gives an empty string.
     */
    private static String encodeValue(Object value) {
        String encoded = "";
        if (value != null) {
            try {
                encoded = URLEncoder.encode(value.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logger.d("OapsParser", "encodeValue", e);
                // If UTF-8 is reported unsupported, the raw unencoded text is returned instead.
                return value.toString();
            }
        }
        return encoded;
    }


    public static String buildUrl(Map<String, Object> arg) {


        // The copy lets the removals below strip the URL parts without touching the caller's map.
        Map<String, Object> argMap = new HashMap<>();
        argMap.putAll(arg);

        boolean argOK = argMap.containsKey("scheme")
                && argMap.containsKey("host")
                && argMap.containsKey("path");

        // Missing any of scheme, host or path yields an empty string rather than a partial URL.
        if (!argOK) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(argMap.remove("scheme"));
        sb.append("://");
        sb.append(argMap.remove("host"));
        // Path is appended directly, so it must carry its own leading slash; keys are not encoded
        // and, coming from a HashMap, appear in no fixed order.
        sb.append(argMap.remove("path"));


        int size = argMap.size();
        if (size > 0) {
            sb.append("?");
            for (String key : argMap.keySet()) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append("&");

                }

                sb.append(key);
                sb.append("=");
                sb.append(encodeValue(argMap.get(key)));
            }
        }
        return sb.toString();
    }

    public static Map<String, Object> parseUrl(String uri) {

        Map<String, Object> paramsForUrl = new HashMap<>();


        if (TextUtils.isEmpty(uri)) {
            return paramsForUrl;

        }

        Uri parsedUri = Uri.parse(uri);
        // A URL lacking scheme, host or path gives an empty map, not a partial one.
        if (parsedUri == null || TextUtils.isEmpty(parsedUri.getScheme()) || TextUtils.isEmpty(parsedUri.getHost()) || TextUtils.isEmpty(parsedUri.getPath())) {
            return paramsForUrl;
        }

        paramsForUrl.put("scheme", parsedUri.getScheme());
        paramsForUrl.put("host", parsedUri.getHost());
        paramsForUrl.put("path", parsedUri.getPath());

        Set<String> paramsInUri = parsedUri.getQueryParameterNames();

        if (paramsInUri == null || paramsInUri.isEmpty()) {
            return paramsForUrl;
        }

        for (String iter : paramsInUri) {
            if (TextUtils.isEmpty(iter)) {
                continue;

            }
            // When a name repeats, getQueryParameter returns its first value, so later duplicates
            // are dropped.
            String value = parsedUri.getQueryParameter(iter);
            paramsForUrl.put(iter, value);
        }

        return paramsForUrl;
    }
}
