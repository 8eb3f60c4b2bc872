package com.lorvevia.union.ad;

/**
 * The answer to one position config request: which client asked, for which position type and
 * scene, and whom to tell.
 */
public class AdConfigRequestCallback extends AdConfigCallback<String> {
    public final AdApiClient outer;
    public final String positionType;
    public final String scene;
    public final AdPositionCallback callback;

    public AdConfigRequestCallback(AdApiClient outer, String positionType, String scene, AdPositionCallback callback) {
        this.outer = outer;
        this.positionType = positionType;
        this.scene = scene;
        this.callback = callback;
    }
}
