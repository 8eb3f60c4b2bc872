/*
 * Keeps one shared instance that indexes the app's asset files and serves them as streams for web
 * resource URLs. After getInstance, initialize stores the context used to open assets. setBasePath
 * and setRootDir set the asset folder and the URL prefix to strip. preloadAssets then builds the
 * file list and reads lib3.js into memory on a background thread. openResStream maps a URL onto
 * that list and returns either the in-memory lib3.js bytes or an asset stream.
 */
package com.wx.desktop.bathmos.data.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.wx.desktop.core.threadPool.BackgroundExecutor;
import com.wx.desktop.core.util.ContextUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.AppLog;

/**
 * assets拦截器，缓存assets文件
 */
public class AssetsLoader {

    private static final String TAG = "AssetsLoader";
    private static final String LIB_FILE_NAME = "lib3.js";
    private static final String WEB_PATH_KEY = "web";
    private String basePath = "";//asset的根路径

    private Context context;
    private boolean debug = false;
    private Pattern webPathPattern;
    private ArrayList<String> assetList = new ArrayList<>();//文件列表
    private CopyOnWriteArraySet<String> loadedPaths;

    private volatile static AssetsLoader instance;
    private byte[] jsLibContent;
    /**
     * Set once the in-memory lib3.js copy is found absent, and from then on loadJsLibContent skips
     * reading it.
     */
    private volatile boolean jsLibMissing;
    private String rootDir = "";

    public static AssetsLoader getInstance() {
        if (instance == null) {
            synchronized (AssetsLoader.class) {
                if (instance == null) {
                    instance = new AssetsLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 过滤URL，只保留路径尾部文件名前面的所有路径信息
     *
     * @param filePath 要过滤的文件路径
     * @return 过滤后返回路径
     */
    private String stripFileName(String filePath) {
        // Example: 'a/b/index.html' gives 'a/b/', while a path without '/', or an empty one, comes
        // back unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf("/");
            if (index >= 0) {
                return filePath.substring(0, index + 1);
            }
        }
        return filePath;
    }

    private void loadJsLibContent() {
        if (jsLibMissing) {
            return;
        }
        long timeStart = System.currentTimeMillis();
        try {
            AssetManager assets = ContextUtil.getApplication().getApplicationContext().getAssets();
            // The buffer is sized from available() and filled by one read. If opening fails,
            // jsLibContent stays as it was and only a log entry is written.
            try (InputStream is = assets.open("web/" + LIB_FILE_NAME)) {
                jsLibContent = new byte[is.available()];
                int total = is.read(jsLibContent);
                AppLog.logger.d(TAG, "initLibByte total:" + total);
            }
        } catch (IOException e) {
            AppLog.logger.e(TAG, "initLibByte", e);
        } finally {
            long timeEnd = System.currentTimeMillis();
            AppLog.logger.d(TAG, "initJsLibFileContent using " + (timeEnd - timeStart) + "ms");
        }
    }

    private void loadAssetList(Context context, @Nullable String assetPath) {
        long start = System.currentTimeMillis();
        // The list is replaced as a whole rather than changed in place.
        assetList = listAssets(context, assetPath);
        long end = System.currentTimeMillis();
        AppLog.logger.d(TAG, "cache assets load finish:" + (end - start));
    }

    private void initAssets(Context context) {
        loadAssetList(context, basePath);
        loadJsLibContent();
    }

    private InputStream openJsLibStream(String uPath) {
        if (!uPath.contains(LIB_FILE_NAME)) return null;
        byte[] content = jsLibContent;
        // Missing or empty bytes mark the lib as missing and return null, so the caller falls back
        // to the asset file.
        if (content == null || content.length <= 0) {
            jsLibMissing = true;
            return null;
        }
        AppLog.logger.d(TAG, "load js lib file through memory cache");
        return new ByteArrayInputStream(content) {
            @Override
            public void close() throws IOException {
                // Closing drops the cached bytes, so only the first request is served from memory.
                // The next request sees null, sets jsLibMissing and reads the asset instead.
                super.close();
                jsLibContent = null;
                AppLog.logger.d(TAG, "close mJsLibFileContent input stream");
            }
        };
    }

    public void clearCache() {
        if (loadedPaths != null && loadedPaths.size() > 0) {
            loadedPaths.clear();
        }
        // Dropping the bytes makes the next lib3.js request fall back to the asset file.
        jsLibContent = null;
    }

    @Nullable
    public String findAssetByTag(String tag) {
        if (assetList.isEmpty()) {
            AppLog.logger.e(TAG, "getAssetFileByTag: mAssetResList.isEmpty()");
        }
        // 全名匹配，直接返回null
        if (assetList.contains(tag)) {
            AppLog.logger.w(TAG, "getAssetFileByTag: 全名匹配，return null " + tag);
            return null;
        }
        for (String asset : assetList) {
            if (asset.contains(tag)) {
                return asset;
            }
        }
        AppLog.logger.d(TAG, "getAssetFileByTag: not found " + tag);
        return null;
    }

    public ArrayList<String> listAssets(Context context, @Nullable String path) {
        ArrayList<String> results = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(path);
            if (files != null) {
                if (files.length > 0) {
                    for (String file : files) {
                        // Children get the parent path as a prefix only when that path is
                        // non-empty, so listing 'web' gives entries like 'web/index.html'.
                        if (!TextUtils.isEmpty(path)) {
                            file = path + File.separator + file;
                        }
                        List<String> subFiles = listAssets(context, file);
                        results.addAll(subFiles);
                    }
                } else {
                    // A path with no children, including an empty folder, is recorded as a file.
                    results.add(path);
                }
            }
        } catch (IOException e) {
            AppLog.logger.e(TAG, "getAssetFileList = " + e);
        }
        return results;
    }

    public InputStream openAssetStream(String assetFilePath) {
        try {
            // listAssets 获取到assets路径，不需要加上basePath了
            return context.getAssets().open(assetFilePath);
        } catch (Exception e) {
            // Any failure, including a context never set by initialize, yields null.
            AppLog.logger.e(TAG, "getAssetFileStream: " + e.getMessage());
            return null;
        }
    }

    public InputStream openResStream(String url) {
        // Example: with rootDir 'a/b/' and basePath 'web', the URL 'a/b/img/x.png' gives uPath
        // 'web/img/x.png'. That matches the listed asset 'web/img/x.png' once its first segment is
        // dropped. An empty rootDir leaves the URL whole.
        String filePath = url.replace(rootDir, "");
        if (!TextUtils.isEmpty(filePath)) {
            String uPath = basePath + File.separator + filePath;
            for (String path : assetList) {
                // The match is a case-insensitive substring test, so the first listed asset whose
                // remainder appears anywhere in uPath is chosen.
                String filePathAsset = path.substring(path.indexOf("/") + 1);
                if (uPath.toLowerCase().contains(filePathAsset.toLowerCase())) {
                    AppLog.logger.d(TAG, "getResByUrlEx uPath:" + uPath + ",filePathAsset : " + path);
                    InputStream jsLib = openJsLibStream(uPath);
                    if (jsLib != null) {
                        return jsLib;
                    }
                    return openAssetStream(path);
                }
            }
        }
        return null;
    }

    public Boolean isWebPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (webPathPattern == null) {
            // The pattern is compiled on first use. It finds 'web', an optional single digit and
            // '/' anywhere in the URL: 'x/web2/y' matches, but 'x/web12/y' does not.
            webPathPattern = Pattern.compile(WEB_PATH_KEY + "\\d?\\/");
        }
        Matcher matcher = webPathPattern.matcher(url);
        return matcher.find();
    }

    public AssetsLoader initialize(Context context, boolean debug) {
        // Must run before any asset is opened, because openAssetStream uses this context. A new
        // loadedPaths set replaces any earlier one.
        this.context = context;
        this.loadedPaths = new CopyOnWriteArraySet<>();
        return this;
    }

    /**
     * 预加载assets文件列表和js库
     */
    public void preloadAssets(Context context) {
        // Loading is scheduled only while the list is empty, so calls made before the background
        // task finishes can schedule it again. Until it finishes, openResStream finds nothing.
        if (assetList.isEmpty()) {
            BackgroundExecutor.getExecutor().execute(() -> initAssets(context));
        }
    }

    public AssetsLoader setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AssetsLoader setBasePath(String pathPrefix) {
        this.basePath = pathPrefix;
        return this;
    }

    /**
     * 设置根目录
     *
     * @param basePath 根目录
     */
    public void setRootDir(String basePath) {
        if (TextUtils.isEmpty(basePath)) {
            return;
        }
        // Only the folder part of the given path is kept, so later URLs lose that prefix.
        rootDir = stripFileName(basePath);
    }

}
