package com.wx.desktop.core.httpapi.model;

import androidx.annotation.NonNull;

import t5.c;

public class WebVersion {

    @c("protoVersion")
    public String version;

    @c("resUrl")
    public String resUrl;

    @NonNull
    @Override
    public String toString() {
        // Null fields print as the quoted text 'null'.
        return "WebVersion{" +
                "version='" + version + '\'' +
                ", resUrl='" + resUrl + '\'' +
                '}';
    }
}
