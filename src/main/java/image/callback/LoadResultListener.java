/*
 * Callback reporting the outcome of loading one URL.
 */
package image.callback;

public interface LoadResultListener {
    void onLoadResult(String url, int errorCode, boolean isSuccessful, String msg);
}
