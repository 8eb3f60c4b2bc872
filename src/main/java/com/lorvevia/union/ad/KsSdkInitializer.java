/*
 * Starts KsAdSDK once per process, with double-checked locking on this class. The
 * LorveviaPrivacyConfig from AdSdkUtils is read once and captured by an anonymous
 * KsCustomController. With that config present, each permission check and device value comes from
 * it. Without it, every permission method returns true and every value method returns null, except
 * getImeis and canUseNetworkState, which always defer to the base class. ksInitialized becomes
 * true only in the success callback and is cleared on failure. A later call retries after a failed
 * init.
 */
package com.lorvevia.union.ad;

import android.app.Application;
import android.location.Location;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;

import java.util.List;

public final class KsSdkInitializer {

    public static volatile boolean ksInitialized = false;

    public static boolean setKsInitialized(boolean value) {
        return ksInitialized = value;
    }

    public static void initKsSdk(final Application application, final String appId) {
        try {
            // The flag is read again after taking the lock, so a thread that waited on the lock
            // does not repeat an init that finished in the meantime.
            if (!ksInitialized) {
                synchronized (KsSdkInitializer.class) {
                    if (!ksInitialized) {
                        // Captured once as a final local, so the controller keeps using this
                        // object even if AdSdkUtils.adConfig is later replaced.
                        final LorveviaPrivacyConfig privacyConfig = AdSdkUtils.getPrivacyConfig();
                        KsAdSDK.init(application, new SdkConfig
                                .Builder()
                                .appId(appId)
                                .appName(AdSdkUtils.getAppName())
                                .nightThemeStyleAssetsFileName("ks_adsdk_night_styles.xml")
                                .showNotification(true)
                                .customController(new KsCustomController() {
                                    // When no privacy config exists, this permission and the
                                    // others below default to allowed.
                                    @Override
                                    public boolean canReadLocation() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUseLocation();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean canUsePhoneState() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUsePhoneState();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public String getImei() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getImei();
                                        }
                                        return null;
                                    }

                                    // Not driven by the privacy config; the base class decides.
                                    @Override
                                    public String[] getImeis() {
                                        return super.getImeis();
                                    }

                                    @Override
                                    public boolean canUseOaid() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUseOaid();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public String getOaid() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getOaid();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public boolean canReadInstalledPackages() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUseApplist();
                                        }
                                        return true;
                                    }

                                    // Network-state access is also left to the base class,
                                    // whatever the privacy config says.
                                    @Override
                                    public boolean canUseNetworkState() {
                                        return super.canUseNetworkState();
                                    }

                                    @Override
                                    public boolean canUseMacAddress() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUseMacAddress();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public String getMacAddress() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getMacAddress();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public String getAndroidId() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getAndroidId();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public boolean canUseStoragePermission() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.isCanUseWriteExternal();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public Location getLocation() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getLocation();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public List<String> getInstalledPackages() {
                                        if (privacyConfig != null) {
                                            return privacyConfig.getAppList();
                                        }
                                        return null;
                                    }
                                })
                                .debug(AdSdkUtils.isDebug())
                                .setInitCallback(new KsInitCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // This is the only place the flag turns true; it happens
                                        // when the SDK reports success, not when init returns.
                                        KsSdkInitializer.setKsInitialized(true);
                                        AdLog.log("KS init success");
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        // Clearing the flag lets the next initKsSdk call try
                                        // again.
                                        KsSdkInitializer.setKsInitialized(false);
                                        AdLog.log("KS init fail");
                                    }
                                })
                                .build());
                        // start() is called right after init, inside the lock, without waiting for
                        // either callback.
                        KsAdSDK.start();
                    }
                }
            }
        } catch (Exception | Error e) {
            // Error is caught too, so a missing KsAdSDK class, or any exception from init or
            // start, ends in this log line instead of propagating.
            AdLog.log("KS is not implemented");
        }
    }
}
