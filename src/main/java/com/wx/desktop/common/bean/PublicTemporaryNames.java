/*
 * Holds string constants for a temporary folder and its JSON config file. Only the folder and
 * config names are public.
 */
package com.wx.desktop.common.bean;

public final class PublicTemporaryNames {
    public static final String publicTemporaryFolderName = "publicTemporary";
    /**
     * Equals the folder name followed by ".json", so publicTemporary gives publicTemporary.json.
     */
    public static final String publicTemporaryConfigName = "publicTemporary.json";

    private static final String TAG = "PublicTemporary";

    private static final String resourceConfigName = "resourceConfig";

    private static final String RESOURCE_ID = "resourceId";

    private static final String RESOURCE_VERSION = "resourceVersion";

}
