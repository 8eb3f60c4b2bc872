package com.lorvevia.union.ad.sdk.unified;

/**
 * One image of a native ad: its url and size in pixels.
 */
public class LorveviaNativeImage {
    private final String imageUrl;
    private final int width;
    private final int height;

    public LorveviaNativeImage(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    public String getImageUrl() { return imageUrl; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
