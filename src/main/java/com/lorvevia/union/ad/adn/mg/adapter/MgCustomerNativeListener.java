/*
 * Abstract callbacks for native ad render success or failure, clicks and shows, each given the ad
 * response string.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

public abstract class MgCustomerNativeListener {

    public abstract void onRenderSuccess(String adResponse);
    public abstract void onRenderFail(String adResponse);
    public abstract void onAdClicked(String adResponse);
    public abstract void onAdShow(String adResponse);

}
