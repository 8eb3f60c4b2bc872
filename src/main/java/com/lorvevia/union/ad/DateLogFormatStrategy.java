/*
 * Formats each log call as one line for the orhanobut logger and hands it to a LogStrategy. The
 * line is the current time, a comma, then the message with line separators removed. The tag is the
 * configured one, with any per-call tag appended. The Builder fills in missing parts; when no
 * LogStrategy is given it starts a background thread that writes through a FileLogStrategy into a
 * "logger" folder in the app cache directory. One Date and one formatter are shared by every call.
 */
package com.lorvevia.union.ad;

import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateLogFormatStrategy implements FormatStrategy {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @NonNull
    public final Date date;
    @NonNull
    public final SimpleDateFormat dateFormat;
    @NonNull
    public final LogStrategy logStrategy;
    @Nullable
    public final String tag;

    public DateLogFormatStrategy(@NonNull Builder builder) {
        AdSdkUtils.requireNonNull(builder);
        date = builder.date;
        dateFormat = builder.dateFormat;
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        String tag = formatTag(onceOnlyTag);

        // The single Date instance is reset and reused on every call instead of allocating a new
        // one, so log() changes shared instance state.
        date.setTime(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder();

        // timestamp
        builder.append(dateFormat.format(date));

        String content = message;
        // Separators are stripped so one record stays on one line, for example "a\nb" is written
        // as "ab".
        if (message.contains(LINE_SEPARATOR)) {
            content = message.replaceAll(LINE_SEPARATOR, "");
        }

        // message
        builder.append(",").append(content).append(LINE_SEPARATOR);

        // new log
        logStrategy.log(priority, tag, builder.toString());
    }

    @Nullable
    private String formatTag(@Nullable String onceOnlyTag) {
        // With tag "PRETTY_LOGGER" and onceOnlyTag "Net" this gives "PRETTY_LOGGER-Net"; an empty
        // or equal onceOnlyTag gives the plain tag, which is null if the builder's tag was set to
        // null.
        if (!TextUtils.isEmpty(onceOnlyTag) && !TextUtils.equals(tag, onceOnlyTag)) {
            return tag + "-" + onceOnlyTag;
        }
        return tag;
    }

    public static final class Builder {
        public Date date;
        public SimpleDateFormat dateFormat;
        public LogStrategy logStrategy;
        public String tag = "PRETTY_LOGGER";

        @NonNull
        public DateLogFormatStrategy build() {
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                // An empty pattern formats every date as an empty string, so with this default
                // each line begins with the comma.
                dateFormat = new SimpleDateFormat("", Locale.UK);
            }
            if (logStrategy == null) {
                // AdSdkUtils.application must already be set before build() is called without a
                // LogStrategy.
                String folder = AdSdkUtils.application.getCacheDir().getPath()+ File.separatorChar+"logger";
                HandlerThread ht = new HandlerThread("AndroidFileLogger." + folder);
                // The thread is started before getLooper(), which waits until the thread has its
                // looper.
                ht.start();
                FileLogStrategy.CsvLogHandler handler = new FileLogStrategy.CsvLogHandler(ht.getLooper(), folder, 1024*1024);
                logStrategy = new FileLogStrategy(handler);
            }

            return new DateLogFormatStrategy(this);
        }
    }
}
