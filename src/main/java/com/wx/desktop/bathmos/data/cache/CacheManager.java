/*
 * Answers GET requests from the web view locally when it can. Bundled assets come first. For
 * extensions the config allows, a file found in the cache folder comes next, and failing that a
 * blocking OkHttp fetch that goes through the disk cache when it is enabled. Requests are answered
 * only after init has run and enable(true) has been called; a null result means there is no local
 * answer.
 */
package com.wx.desktop.bathmos.data.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import logging.AppLog;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Web resource cache of the H5 home: serves the bundled web assets (AssetsLoader), files already in
 * the cache folder (DynamicCacheLoader), and fetches cacheable resources through an OkHttp disk cache.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static volatile CacheManager instance;
    private CacheConfig config;
    private OkHttpClient client;
    /**
     * Off by default, so getResponse returns null until enable(true) is called.
     */
    private volatile boolean enabled;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again replaces both the config and the client.
     */
    public synchronized void init(CacheConfig.Builder builder) {
        config = builder.build();
        // As a network interceptor, CacheKeyInterceptor is skipped when a response comes from the
        // cache.
        OkHttpClient.Builder b = new OkHttpClient.Builder().addNetworkInterceptor(new CacheKeyInterceptor());
        if (config.diskCacheEnabled) {
            b.cache(new Cache(config.cacheDir, config.maxSize));
        }
        client = b.build();
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    /** Clears the disk cache. */
    public void delete() {
        if (config == null) {
            return;
        }
        try {
            // With the disk cache disabled, cache() is null and nothing is evicted.
            if (client != null && client.cache() != null) {
                client.cache().evictAll();
            }
        } catch (Exception e) {
            AppLog.logger.e(TAG, "delete: " + e.getMessage());
        }
    }

    public WebResourceResponse getResponse(WebResourceRequest request) {
        if (!enabled || config == null || request == null || request.getUrl() == null) {
            return null;
        }
        // Only GET is served; every other method gets null.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        String url = request.getUrl().toString();
        String mime = mimeOf(url);
        AssetsLoader assets = AssetsLoader.getInstance();
        // Bundled assets win over the cache and the network, even for extensions the config would
        // not cache.
        if (assets.isWebPath(url)) {
            InputStream asset = assets.openResStream(url);
            if (asset != null) {
                return new WebResourceResponse(mime, "UTF-8", asset);
            }
        }
        // Example: a path ending /a/app.JS gives JS, which canCache checks as js; the path
        // /v1.2/app gives no extension and is not served.
        if (!config.extensionConfig.canCache(extensionOf(url))) {
            return null;
        }
        File cached = config.cacheDir.isDirectory()
                ? DynamicCacheLoader.getInstance().findCachedFile(config.cacheDir, url) : null;
        try {
            if (cached != null && cached.isFile()) {
                return new WebResourceResponse(mime, "UTF-8", new FileInputStream(cached));
            }
            Request.Builder rb = new Request.Builder().url(url);
            Map<String, String> headers = request.getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    rb.header(h.getKey(), h.getValue());
                }
            }
            // execute blocks the calling thread; the body stream is returned open for its reader
            // to close.
            Response response = client.newCall(rb.build()).execute();
            // An unsuccessful response is closed to free its connection, and null is returned.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            return new WebResourceResponse(mime, "UTF-8", response.body().byteStream());
        } catch (Exception e) {
            // Network and file errors are logged with the URL and become null.
            AppLog.logger.e(TAG, "getResponse " + url + ": " + e.getMessage());
            return null;
        }
    }

    private static String extensionOf(String url) {
        // Only the URL path counts, so a query such as ?v=2 does not change the extension.
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so a dot in a directory name is ignored.
        return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    private static String mimeOf(String url) {
        String ext = extensionOf(url);
        if ("js".equalsIgnoreCase(ext)) {
            return "application/javascript";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Unknown extensions, and no extension at all, fall back to application/octet-stream.
        return mime != null ? mime : "application/octet-stream";
    }
}
