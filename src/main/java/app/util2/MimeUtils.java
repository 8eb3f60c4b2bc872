/*
 * Finds a URL's file extension by stripping the fragment, the query and the leading path, then
 * looks up the matching MIME type in Android's MimeTypeMap.
 */
package app.util2;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeUtils {
    public MimeUtils() {
    }

    public static String getExtension(String url) {
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            // A '#' or '?' at index 0 is not stripped, since only positions above 0 count.
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            fragment = url.lastIndexOf('?');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            fragment = url.lastIndexOf('/');
            if (fragment >= 0) {
                url = url.substring(fragment + 1);
            }

            if (!url.isEmpty()) {
                fragment = url.lastIndexOf('.');
                if (fragment >= 0) {
                    url = url.substring(fragment + 1);
                    return url;
                }
            }
        }

        return "";
    }

    public static String getMimeType(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
    }
}
