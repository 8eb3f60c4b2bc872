package com.misadex.ipspace.pd.model;

import com.google.gson.reflect.TypeToken;
import com.wx.desktop.api.bathmos.model.ResourceConfig;

import java.util.List;

/**
 * The TypeToken subclass lets Gson keep the List<ResourceConfig> element type at runtime.
 */
public final class HolidayResourceData$getPublicConfigResource$resourceList$1 extends TypeToken<List<? extends ResourceConfig>> {
    HolidayResourceData$getPublicConfigResource$resourceList$1(){}
}
