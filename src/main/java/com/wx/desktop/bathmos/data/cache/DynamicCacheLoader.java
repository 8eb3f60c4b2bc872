/*
 * Shared instance that finds a cached file for a URL by searching a folder tree depth-first.
 * getUrlPath reduces the URL to its path without the leading slash. findCachedFile returns the
 * first file whose name equals that path or is its last segment, so a file of that name in any
 * subfolder can match.
 */
package com.wx.desktop.bathmos.data.cache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import logging.AppLog;

/**
 * 根据url查找缓存文件
 */
public class DynamicCacheLoader {
    private static final String TAG = "DynamicCacheLoader";
    private volatile static DynamicCacheLoader instance;

    public static DynamicCacheLoader getInstance() {
        if (instance == null) {
            synchronized (DynamicCacheLoader.class) {
                if (instance == null) {
                    instance = new DynamicCacheLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Entries are visited in listFiles order, which is unspecified, so when names repeat the file
     * returned may vary.
     */
    public File findCachedFile(File dir, String url) {
        String filePath = getUrlPath(url);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    File hit = findCachedFile(file, url);
                    if (hit != null) {
                        return hit;
                    }
                } else if (filePath.equals(file.getName()) || filePath.endsWith("/" + file.getName())) {
                    return file;
                }
            }
        } else {
            if (filePath.equals(dir.getName()) || filePath.endsWith("/" + dir.getName())) {
                return dir;
            }
        }
        return null;
    }

    /**
     * A path of '/res/a.png' gives 'res/a.png', and a bare '/' stays '/'. A malformed URL gives
     * '', which no file name matches.
     */
    public String getUrlPath(String url) {
        String path = "";
        try {
            URL url1 = new URL(url);
            path = url1.getPath();
            if (path.startsWith("/")) {
                if (path.length() == 1) return path;
                path = path.substring(1);
            }
        } catch (MalformedURLException e) {
            AppLog.logger.e(TAG, "getUrlPath: ", e);
        }
        return path;
    }

}
