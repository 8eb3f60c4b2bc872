/*
 * Holds one resource's configuration as plain mutable fields: four version strings, an id, a name
 * and two long values, each read and written through its own getter and setter.
 */
package com.wx.desktop.api.bathmos.model;

import androidx.annotation.Keep;

/**
 * @Description 资源配置信息
 */
@Keep
public final class ResourceConfig {


    private String appVersion;
    /**
     * deadline and startTime are stored exactly as given, and no ordering between them is checked.
     */
    private long deadline;
    private String plugVersion;
    private String resourceId;
    private String resourceName;
    private String resourceVersion;
    private long startTime;
    private String themeVersion;

    /**
     * The no-argument constructor leaves every string null and both longs at 0 until the setters
     * run, so callers must handle values that were never set.
     */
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

    /**
     * The setters take null and overwrite the old value without any validation.
     */
    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public final void setPlugVersion(String plugVersion) {
        this.plugVersion = plugVersion;
    }

    public final void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public final void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public final void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setThemeVersion(String themeVersion) {
        this.themeVersion = themeVersion;
    }
}
