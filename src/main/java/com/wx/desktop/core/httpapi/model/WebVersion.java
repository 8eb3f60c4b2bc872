/*
 * Gson-mapped pair of a web protocol version and a resource URL.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class WebVersion {

    /**
     * The JSON key "protoVersion" fills the field named version.
     */
    @SerializedName("protoVersion")
    public String version;

    @SerializedName("resUrl")
    public String resUrl;

    @NonNull
    @Override
    public String toString() {
        return "WebVersion{" +
                "version='" + version + '\'' +
                ", resUrl='" + resUrl + '\'' +
                '}';
    }
}
