/*
 * Captures the device's current static wallpapers and later puts them back. Saving runs only when
 * no live wallpaper is set: the lock and home images are written as JPEGs under the app's external
 * files "images" directory, and each is recorded in SpUtils as "type_fileName", with "0" for lock
 * and "1" for home. Restoring reads those records, applies the files through WallpaperManager,
 * then clears both records and deletes the directory. hasWallpaperInfo lets callers check
 * beforehand whether any recorded file still exists.
 */
package com.wx.desktop.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.util.BitmapUtil;
import app.util.FileUtils;
import app.util.IoUtil;
import app.util.StoragePermissionChecker;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.AppLog;

/**
 * 重置壁纸工具类
 */
public class WallpaperResetUtil {
    /**
     * 是否存在壁纸数据信息
     */
    public static boolean hasWallpaperInfo(Context context) {
        String info = SpUtils.getResetWallpaperInfo();
        String sysInfo = SpUtils.getResetWallpaperSysInfo();
        AppLog.logger.i("WallpaperResetUtil", "checkHasWallpaperInfo info :" + info);
        // Either record pointing at an existing file is enough to report true.
        boolean result = hasStaticWallpaperFile(info, context) || hasStaticWallpaperFile(sysInfo, context);
        AppLog.logger.i("WallpaperResetUtil", "checkHasWallpaperInfo 检查上是否存在静态壁纸信息  : " + result);
        return result;
    }

    private static boolean hasStaticWallpaperFile(String wallpaperInfo, Context context) {
        // Records without an underscore cannot be in the "type_fileName" form written by
        // saveWallpaperBitmap, so they count as absent.
        if (TextUtils.isEmpty(wallpaperInfo) || !wallpaperInfo.contains("_") || context == null) {
            return false;
        }
        String[] wallpaperInfos = wallpaperInfo.split("_");
        // String.split drops trailing empty strings, so a record made only of underscores, such as
        // "_", yields a zero-length array.
        if (wallpaperInfos.length <= 0) {
            AppLog.logger.e("WallpaperResetUtil", "checkHasWallpaperInfo 静态壁纸信息 wallpaperInfo.length <= 0 无数据，退出 ");
            return false;
        }
        String type = wallpaperInfos[0];
        if (TextUtils.equals(type, "0") || TextUtils.equals(type, "1")) {
            String fileName = wallpaperInfos[1];
            // The path is rebuilt the same way saveWallpaperBitmap builds it, so "0_wallpaper.jpg"
            // resolves to <external files dir>/images/wallpaper.jpg.
            String saveDir = context.getExternalFilesDir("").getAbsolutePath() + "/images/";
            boolean fileExist = FileUtils.isFileExist(saveDir + fileName);
            AppLog.logger.i("WallpaperResetUtil", "checkHasWallpaperInfo 是否存在静态壁纸 " + fileExist + "文件名 : " + fileName);
            return fileExist;
        }
        return false;
    }

    /**
     * 保存当前设备上桌面的壁纸到本地目录
     * 静态：直接保存到本地目录下，等待使用时利用WallpaperManager设置并删除即可
     */
    private static void saveWallpapersToLocal(Context context, Activity activity) {
        ParcelFileDescriptor staticFd = null;
        ParcelFileDescriptor sysFd = null;
        Bitmap staticBitmap = null;
        Bitmap sysBitmap = null;

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // 判断当前设置的是否是动态壁纸
            WallpaperInfo info = wallpaperManager.getWallpaperInfo();
            // A non-null WallpaperInfo means a live wallpaper is active; nothing is saved and any
            // earlier records are left untouched.
            if (info != null) {
                // 动态壁纸不做保存
            } else {
                // Storage permission is checked only on the static path, because only this path
                // reads the wallpaper files.
                if (!StoragePermissionChecker.hasStoragePermission(activity)) {
                    AppLog.logger.e("WallpaperResetUtil", "getWallpaperInfo 无权限读取文件，取消保存静态壁纸信息");
                    return;
                }
                AppLog.logger.i("WallpaperResetUtil", "getWallpaperInfo 当前是静态壁纸");
                // The lock and home descriptors are fetched and handled independently, so a null
                // for one still lets the other be saved.
                staticFd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
                AppLog.logger.i("WallpaperResetUtil", "getWallpaperInfo 获取锁屏壁纸存在 : " + (staticFd != null));
                sysFd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
                AppLog.logger.i("WallpaperResetUtil", "getWallpaperInfo 获取桌面壁纸存在  : " + (sysFd != null));
                if (staticFd != null) {
                    staticBitmap = BitmapFactory.decodeFileDescriptor(staticFd.getFileDescriptor());
                    saveWallpaperBitmap("wallpaper.jpg", staticBitmap, context, "0");
                    AppLog.logger.i("WallpaperResetUtil", "getWallpaperInfo 已保存壁纸 到本地目录");
                }
                if (sysFd != null) {
                    sysBitmap = BitmapFactory.decodeFileDescriptor(sysFd.getFileDescriptor());
                    saveWallpaperBitmap("wallpaper-sys.jpg", sysBitmap, context, "1");
                    AppLog.logger.i("WallpaperResetUtil", "getWallpaperInfo 已保存桌面壁纸 到本地目录");
                }
            }
        } catch (Throwable e) {
            AppLog.logger.e("WallpaperResetUtil", "saveWallpaperInfo: ", e);
        } finally {
            // The bitmaps are recycled only here, after saveWallpaperBitmap has already compressed
            // them to disk.
            IoUtil.closeQuietly(staticFd);
            IoUtil.closeQuietly(sysFd);
            if (staticBitmap != null) {
                staticBitmap.recycle();
            }
            if (sysBitmap != null) {
                sysBitmap.recycle();
            }
        }
    }

    /**
     * 尝试恢复之前保存的壁纸
     */
    private static void restoreWallpapers(Context context) {
        String info = SpUtils.getResetWallpaperInfo();
        AppLog.logger.i("WallpaperResetUtil", "setBackWallPaper 设置壁纸复位 info : " + info);
        String savePath = context.getExternalFilesDir("").getAbsolutePath() + "/images/";
        if (!TextUtils.isEmpty(info) && info.contains("_")) {
            String[] wallpaperInfo = info.split("_");
            // Requiring at least two parts guarantees that index 1 exists before the file name is
            // read.
            if (wallpaperInfo.length > 1) {
                try {
                    if (TextUtils.equals(wallpaperInfo[0], "0")) {
                        String fileName = wallpaperInfo[1];
                        AppLog.logger.i("WallpaperResetUtil", "setBackWallPaper 设置静态壁纸复位 fileName : " + fileName);
                        String imgPath = savePath + fileName;
                        if (FileUtils.isFileExist(imgPath)) {
                            Bitmap bitmap = BitmapUtil.decodeFileBitmap(imgPath);
                            // setBitmap without flags applies to both home and lock screens, so
                            // this runs before the home-only restore below, which can then
                            // override the home screen.
                            setStaticWallpaper(bitmap, savePath, context);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logger.e("WallpaperResetUtil", "setBackWallPaper 设置壁纸复位 Exception ", e);
                }
            }
        }
        String sysInfo = SpUtils.getResetWallpaperSysInfo();
        AppLog.logger.i("WallpaperResetUtil", "setBackWallPaper 设置桌面壁纸复位 info2 : " + sysInfo);
        if (!TextUtils.isEmpty(sysInfo) && sysInfo.contains("_")) {
            String[] wallpaperInfo = sysInfo.split("_");
            if (wallpaperInfo.length > 1) {
                try {
                    if (TextUtils.equals(wallpaperInfo[0], "1")) {
                        String fileName = wallpaperInfo[1];
                        AppLog.logger.i("WallpaperResetUtil", "setBackWallPaper 设置桌面静态壁纸复位 fileName : " + fileName);
                        String imgPath = savePath + fileName;
                        if (FileUtils.isFileExist(imgPath)) {
                            // The stream supplies the image data to setStream, while the
                            // separately decoded bitmap only provides the crop size.
                            // Try-with-resources closes the stream even if setting fails.
                            try (InputStream inputStream = new FileInputStream(imgPath)) {
                                Bitmap bitmap = BitmapUtil.decodeFileBitmap(imgPath);
                                setDesktopStaticWallpaper(inputStream, bitmap, context);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logger.e("WallpaperResetUtil", "setBackWallPaper 设置壁纸复位 Exception ", e);
                }
            }
        }
        // Both records and the directory are cleared after both attempts, whether they succeeded
        // or threw an Exception, so each save is restored at most once.
        SpUtils.setResetWallpaperSysInfo("");
        SpUtils.setResetWallpaperInfo("");
        // 删除文件夹
        FileUtils.deleteDirectory(savePath);
    }

    /**
     * 保存Bitmap图片到指定文件下
     *
     * @param fileName 文件名
     * @param coverBit 图片
     */
    private static void saveWallpaperBitmap(String fileName, Bitmap coverBit, Context context, String type) {
        String savePath = context.getExternalFilesDir("").getAbsolutePath() + "/images/";
        AppLog.logger.i("WallpaperResetUtil","saveWallPaperBitmap Save Path="+savePath);
        // The directory may have been deleted by an earlier restore, so it is recreated here
        // before writing.
        if (!FileUtils.isFileExist(savePath)){
            //判断文件夹存在或者创建
            FileUtils.makeDirectory(savePath);
        }
        //指定文件的保存路径
        File file = new File(savePath, fileName);
        // The file is created or overwritten under a fixed name, so each save replaces the
        // previous image of the same kind.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting.
            coverBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The record is written only after compression returns without an exception. For
            // example, type "1" with "wallpaper-sys.jpg" stores "1_wallpaper-sys.jpg", which the
            // readers split back on "_".
            if (TextUtils.equals(type, "0")) {
                SpUtils.setResetWallpaperInfo(type + "_" + fileName);
            } else if (TextUtils.equals(type, "1")) {
                SpUtils.setResetWallpaperSysInfo(type + "_" + fileName);
            }
            AppLog.logger.i("WallpaperResetUtil","saveWallPaperBitmap 已保存到指定目录："+savePath+fileName);
        } catch (Exception e) {
            AppLog.logger.e("WallpaperResetUtil","saveWallPaperBitmap" , e);
        }
    }

    /**
     * The missing-permission lint warning is suppressed because saveWallpapersToLocal checks
     * storage permission itself before reading wallpaper files.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void saveWallpapersAsync(Context context, Activity activity) {
        // Returns at once; the save runs on RxJava's io scheduler and reports no result or failure
        // to the caller.
        Schedulers.io().scheduleDirect(() -> saveWallpapersToLocal(context, activity));
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void restoreWallpapersAsync(Context context) {
        // Like saving, restoring runs on the io scheduler, so the records and files change only
        // after this method has returned.
        Schedulers.io().scheduleDirect(() -> restoreWallpapers(context));
    }
    /**
     * 设置静态壁纸复位
     */
    private static void setStaticWallpaper(Bitmap bitmap, String savePath, Context context) {
        AppLog.logger.i("WallpaperResetUtil", "设置静态壁纸复位 bitmap != null : " + (bitmap != null));
        if (bitmap != null) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            try {
                wallpaperManager.setBitmap(bitmap);
                AppLog.logger.i("WallpaperResetUtil", "设置静态壁纸复位 完成");
            } catch (IOException e) {
                AppLog.logger.e("WallpaperResetUtil", "setBackStaticWallpaper IOException ", e);
            }
        }
    }

    /**
     * 设置桌面静态壁纸复位
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void setDesktopStaticWallpaper(InputStream inputStream, Bitmap bitmap, Context context) {
        AppLog.logger.i("WallpaperResetUtil", "设置桌面静态壁纸复位 inputStream != null : " + (inputStream != null));
        if (inputStream != null) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            try {
                if (bitmap != null) {
                    wallpaperManager.setStream(inputStream, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), false, WallpaperManager.FLAG_SYSTEM);
                }
                AppLog.logger.i("WallpaperResetUtil", "设置桌面静态壁纸复位 完成");
                inputStream.close();
                bitmap.recycle();
            } catch (IOException e) {
                AppLog.logger.e("WallpaperResetUtil", "setBackStaticWallpaper: " + e);
            }
        }
    }
}
