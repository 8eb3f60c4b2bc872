/*
 * Loads image files into Bitmaps, optionally downscaled, turns Bitmaps into Base64 PNG text, and
 * resolves Uris to file-system paths. getSmallBitmap and getBitmapForDpi decode in two passes: the
 * first reads only the bounds, and the second decodes pixels at the sample size from
 * calculateInSampleSize. getImageBase64 feeds getSmallBitmap into bitmapToBase64 and then recycles
 * the bitmap. getPathFromIntent passes the intent's Uri to getPathFromUri. That method picks a
 * query by document provider or scheme and reads the DATA column through queryDataColumn. Most
 * methods log failures and return null or an empty string; loadBitmapAsync reports them through
 * the Single instead.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Single;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

/**
 * @Description:  bitmap util
 */

public class BitmapUtil {
    /**
     * PNG is lossless, so the compressor ignores the quality value. A null bitmap or an I/O
     * failure returns null. Closing a ByteArrayOutputStream before toByteArray leaves its contents
     * intact.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        String base64 = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            Logger.INSTANCE.e("BitmapUtil", "bitmapToBase64 io exception111", e);
        }
        return base64;
    }
    /**
     * Returns the smaller of the rounded height and width ratios, so neither side is shrunk below
     * roughly its target. For example, a 3000x4000 image against 480x800 gives ratios 6 and 5, so
     * 5 is chosen. BitmapFactory rounds that down to a power of two, 4, and decodes about
     * 750x1000. An image within both bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        try {
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / reqHeight);
                final int widthRatio = Math.round((float) width / reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "calculateInSampleSize Exception", e);
            return 1;
        }
        return inSampleSize;
    }
    /**
     * Decodes the full-size image with no sampling. A null or empty path, or any failure, returns
     * null.
     */
    public static Bitmap getSmallBitmapOld(String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                FileInputStream fis = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                Logger.INSTANCE.e("BitmapUtil", "getSmallBitmapOld :" + e);
            }
        }
        return bitmap;
    }

    /**
     * The file is opened and decoded again on each subscription. A missing file reaches the
     * subscriber as onError carrying the FileNotFoundException.
     */
    public static Single<Bitmap> loadBitmapAsync(final String file) {
        return Single.create(emitter -> {
            try (FileInputStream fis = new FileInputStream(file)) {
                emitter.onSuccess(BitmapFactory.decodeStream(fis));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
    /**
     * Has no empty-path check, so a null or empty path fails when the stream is opened. That
     * failure is logged and the method returns null.
     */
    public static Bitmap decodeFileBitmap(String path) {
        Bitmap newBitmap = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            newBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "getSmallBitmapOld :" + e);
        }
        return newBitmap;
    }
    /**
     * Takes ownership of the stream: once decoding has been tried, the stream is closed whether or
     * not it succeeded, so callers must not reuse it. A null stream returns null.
     */
    public static Bitmap decodeStreamSafe(InputStream in) {
        Bitmap bitmap = null;
        if (in != null) {
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger.INSTANCE.e("BitmapUtil", "getSmallBitmapOld :" + e);
            } finally {
                IoUtil.closeQuietly(in);
            }
        }
        return bitmap;
    }
    /**
     * Returns the DATA column of the first row that matches selection. A null selection matches
     * all rows. No cursor, no rows or any failure gives null.
     */
    @SuppressLint("Range")
    public static String queryDataColumn(Context context, Uri contentUri, String selection) {
        String imagePath = null;
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, selection, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "getImagePath Exception", e);
        }
        return imagePath;
    }
    public static Bitmap getSmallBitmap(String filePath) {

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels. This gives the size before the full decode.
            BitmapFactory.decodeFile(filePath, options);

            // The target is fixed at 480 wide by 800 high.
            options.inSampleSize = calculateInSampleSize(options, 480, 800);

            // This flag must be cleared, or the second decode would again return no bitmap. An
            // undecodable file makes it return null.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "getSmallBitmap Exception", e);
        }
        return null;
    }


    /**
     * Builds a PNG data URI from a downscaled copy of the image. A missing or undecodable file
     * gives an empty string. The bitmap is created here and never leaves the method, so it is
     * recycled in finally.
     */
    public static String getImageBase64(String path) {
        Bitmap bitmap = null;
        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(path);
            if(file.exists()){
                bitmap = BitmapUtil.getSmallBitmap(path);
                if (bitmap != null) {
                    String base64 = BitmapUtil.bitmapToBase64(bitmap, 40);
                    builder.append("data:image/png;base64,");
                    builder.append(base64);
                }
                // The logged size is the URI length divided by 1024 with integer division.
                Logger.INSTANCE.i("BitmapUtil", "checkAndAppend size : ----------- " + builder.length() / 1024);
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "checkAndAppend Exception", e);
        }finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return builder.toString();
    }

    public static Bitmap getBitmapForDpi(String imgPath, int reqWidth, int reqHeight) {
        if (!FileUtils.isFileExist(imgPath)) {
            Logger.INSTANCE.w("BitmapUtil", "getBitmapAsXXHDpi Exception " + imgPath + " not exist ");
            return null;
        }
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Tags the decoded bitmap as XXHIGH density, which changes how density-aware drawing
            // sizes it. No inTargetDensity is set, so the pixels are not rescaled during decoding.
            options.inDensity = DisplayMetrics.DENSITY_XXHIGH;

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "getBitmapAsXXHDpi  Exception", e);
        }
        return null;
    }
    public static String getPathFromIntent(Context context, Intent intent) {
        // A null intent returns null. An intent with no data passes a null Uri on, and
        // getPathFromUri also returns null for that.
        if (intent != null) {
            Uri uri = intent.getData();
            return getPathFromUri(context, uri);
        }
        return null;
    }

    /**
     * @Description  将Uri转换为文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Resolves a Uri to a path by provider or scheme. Unhandled document providers and
        // schemes, and any failure, leave the result null.
        String filePath = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids have the form "type:id", so "image:42" becomes the
                    // selection "_id=42" against external images.
                    String selection = MediaStore.Images.Media._ID + "=" + documentId.split(":")[1];
                    filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download documents come in three shapes. A "raw:" id already holds the path,
                    // an "msf:" id holds a MediaStore file id, and any other id is taken as a
                    // numeric public-download id. A non-numeric id makes Long.valueOf throw, and
                    // the method returns null.
                    if (documentId.startsWith("raw:")) {
                        filePath = documentId.substring(4);
                    } else if (documentId.startsWith("msf:")) {
                        filePath = queryDataColumn(context, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.valueOf(documentId.substring(4))), null);
                    } else {
                        filePath = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null);
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Other content Uris are queried directly; file Uris already carry the path.
                filePath = queryDataColumn(context, uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("BitmapUtil", "changeUriToPath Exception", e);
        }
        return filePath;
    }
    public static void showBitmap(Bitmap bitmap, ImageView imageView) {
        if (imageView == null || bitmap == null) {
            Logger.INSTANCE.w("BitmapUtil", "setBitmapIntoImageView() invalid params " + "bitmap = [" + bitmap + "], imageView = [" + imageView + "]");
            return;
        }
        // The view is made visible only when both arguments are present; otherwise it is left
        // untouched.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

}
