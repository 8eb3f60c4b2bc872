/*
 * Turns load-status callbacks into LoadResultListener calls, tagged with the stored URL.
 */
package image.callback;

public class UrlStatusListener extends z2.a_2 {
    private final LoadResultListener callback;
    private String url;
    public UrlStatusListener(String url, LoadResultListener callback){
        this.callback = callback;
        setUrl(url);
    }
    @Override
    public void h(String message, String statusCode, boolean isSuccessful) {
        if (callback != null){
            // The status string is converted to a numeric code and also passed unchanged as the
            // message. Nothing is reported when the callback is null.
            callback.onLoadResult(url, StatusCodes.toCode(statusCode), isSuccessful, statusCode);
        }
    }
    public void setUrl(String url){
        this.url = url;
    }


}
