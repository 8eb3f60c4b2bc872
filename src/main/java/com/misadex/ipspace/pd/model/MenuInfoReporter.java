/*
 * Stores the given menu info string under the "menu_info" preference key.
 */
package com.misadex.ipspace.pd.model;

import app.datastore.PreferenceUtil;

public class MenuInfoReporter {
    
    public static void saveMenuInfo(String info) {
        PreferenceUtil.putString("menu_info", info);
    }
}
