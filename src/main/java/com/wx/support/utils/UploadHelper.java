/*
 * Uploads one local file to a URL as a multipart form POST with OkHttp and reports the outcome as
 * a boolean. The call blocks the calling thread until the server answers or an error occurs.
 */
package com.wx.support.utils;

import app.util.IoUtil;

import logging.Logger;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传
 */
public class UploadHelper {

    private static final String TAG = "UploadHelper";

    /**
     * 上传文件
     */
    public static boolean uploadFile(String url, String filePath, String fileName) {
        Logger.Companion.i(TAG, "uploadFile url : " + url);
        Logger.Companion.i(TAG, "uploadFile filePath : " + filePath);
        boolean uploadSuccess = false;
        Response response = null;
        try {
            // A new client is created on every call, so uploads share no client instance or
            // settings.
            OkHttpClient client = new OkHttpClient();
            // The file goes into a single form part named file, sent under the given fileName
            // rather than its name on disk.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, fileBody)
                    .build();
            Request request = new Request.Builder()
                    .header("Authorization", "Client-ID " + UUID.randomUUID())
                    .url(url)
                    .post(requestBody)
                    .build();
            response = client.newCall(request).execute();
            Logger.Companion.d(TAG, "uploadFile: response:" + response);
            // Only a 2xx status counts as success; any other status or any exception, such as a
            // missing file or a network error, returns false.
            if (response.isSuccessful()) {
                Logger.Companion.i(TAG, "uploadFile response 上传完成返回值 : " + response.message());
                uploadSuccess = true;
            } else {
                Logger.Companion.e(TAG, "uploadFile: " + response.message());
            }
        } catch (Exception e) {
            Logger.Companion.e(TAG, "uploadFile : ", e);
        } finally {
            // Closes the response whether the upload succeeded, failed or threw.
            IoUtil.closeQuietly(response);
        }
        return uploadSuccess;

    }
}
