/*
 * Describes one Spine resource: its path, width and height, an optional file name and an x/y
 * offset. @Keep stops code shrinking from removing or renaming the class and its members.
 */
package com.misadex.ipspace.pd.view.pojo;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class SpineResConfigBean {

    public String spineResPath;
    public int width;
    public int height;
    public String fileName;

    public int offsetX;
    public int offsetY;

    /**
     * This form leaves fileName null and both offsets at 0; the offsets are only ever set by
     * assigning the fields directly.
     */
    public SpineResConfigBean(String spineResPath, int width, int height) {
        this.spineResPath = spineResPath;
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public String toString() {
        return "SpineResConfigBean{" +
                "spineResPath='" + spineResPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", fileName=" + fileName +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }

    /**
     * Here fileName is the first argument, ahead of the path, unlike the three-argument form.
     */
    public SpineResConfigBean(String fileName, String spineResPath, int width, int height) {
        this.spineResPath = spineResPath;
        this.fileName = fileName;
        this.width = width;
        this.height = height;

    }
}
