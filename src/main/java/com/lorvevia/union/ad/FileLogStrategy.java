/*
 * Sends each log message to a Handler, so file writes happen on that handler's looper thread
 * rather than on the caller's thread. CsvLogHandler appends messages to files named logs_N.csv in
 * one directory. It keeps using the newest existing file while that file is smaller than
 * maxFileSize, and otherwise starts the next index.
 */
package com.lorvevia.union.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * description 文件存储策略，CSV格式
 */
public class FileLogStrategy implements LogStrategy {

    @NonNull
    public final Handler handler;

    public FileLogStrategy(@NonNull Handler handler) {
        this.handler = AdSdkUtils.requireNonNull(handler);
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        // The priority becomes the message's what field and the tag is dropped; handleMessage
        // reads only the text.
        Message msg = handler.obtainMessage(priority, AdSdkUtils.requireNonNull(message));
        handler.sendMessage(msg);
    }

    public static class CsvLogHandler extends Handler {

        @NonNull
        public final String directory;
        public final int maxFileSize;

        public CsvLogHandler(@NonNull Looper looper,
                             @NonNull String directory,
                             int maxFileSize) {

            super(AdSdkUtils.requireNonNull(looper));
            this.directory = AdSdkUtils.requireNonNull(directory);
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            String content = (String) msg.obj;
            // The result of mkdirs is not checked, so a directory that cannot be created shows up
            // later as an IOException.
            File dir = new File(AdSdkUtils.requireNonNull(directory));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // find the first free index, remembering the last existing file
            int index = 0;
            File lastFile = null;
            File next = new File(dir, String.format("%s_%s.csv", "logs", index));
            while (next.exists()) {
                lastFile = next;
                next = new File(dir, String.format("%s_%s.csv", "logs", ++index));
            }

            // For example, if logs_0 and logs_1 exist and logs_1 is under maxFileSize bytes, the
            // message goes to logs_1; otherwise it starts logs_2. With no files, logs_0 is
            // created. The size is checked before writing, so a file can exceed the limit by one
            // message.
            File file = ((lastFile != null) && (lastFile.length() < maxFileSize)) ? lastFile : next;
            FileWriter writer = null;
            try {
                // The true flag opens the file in append mode, so earlier messages are kept.
                writer = new FileWriter(file, true);
                writer.append(AdSdkUtils.requireNonNull(content));
                writer.flush();
                writer.close();
            } catch (IOException ignored) {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException ignored2) {

                    }
                }
            }
        }
    }
}
