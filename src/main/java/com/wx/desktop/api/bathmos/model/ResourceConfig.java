package com.wx.desktop.api.bathmos.model;

import androidx.annotation.Keep;

/**
 * @Description 资源配置信息
 */
@Keep
public final class ResourceConfig {


    /**
     * Every field stays null, or 0 for the two longs, until its setter runs, because the only
     * constructor takes no arguments.
     */
    private String appVersion;
    private long deadline;
    private String plugVersion;
    private String resourceId;
    private String resourceName;
    private String resourceVersion;
    private long startTime;
    private String themeVersion;

    public ResourceConfig() {
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final long getDeadline() {
        return this.deadline;
    }

    public final String getPlugVersion() {
        return this.plugVersion;
    }

    public final String getResourceId() {
        return this.resourceId;
    }

    public final String getResourceName() {
        return this.resourceName;
    }

    public final String getResourceVersion() {
        return this.resourceVersion;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getThemeVersion() {
        return this.themeVersion;
    }

    public final void setAppVersion(String str) {
        this.appVersion = str;
    }

    public final void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public final void setPlugVersion(String str) {
        this.plugVersion = str;
    }

    public final void setResourceId(String str) {
        this.resourceId = str;
    }

    public final void setResourceName(String str) {
        this.resourceName = str;
    }

    public final void setResourceVersion(String str) {
        this.resourceVersion = str;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setThemeVersion(String str) {
        this.themeVersion = str;
    }
}
