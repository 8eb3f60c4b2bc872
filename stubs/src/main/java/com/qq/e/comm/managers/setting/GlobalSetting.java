// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    private static volatile Map<String, Boolean> agreeReadPrivacyInfo;
    private static volatile boolean collectAppInstallStatus = true;

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> agree) { agreeReadPrivacyInfo = agree; }

    public static void setEnableCollectAppInstallStatus(boolean enable) { collectAppInstallStatus = enable; }
}
