/*
 * Abstracts reading a byte range from a URL and asking for the resource's total size.
 */
package app.download.repo;

import java.io.InputStream;

public interface DownloadSource {
    InputStream openStream(String url, long start, long end) throws Exception;

    long getFileSize(String url) throws Exception;
}
