/*
 * Marker interface with no methods; BaseAd.init casts its listener of this type to
 * RewardVideoAdManager.
 */
package com.lorvevia.union.ad;

public interface AdLoadListener {
}
