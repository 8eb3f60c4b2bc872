/*
 * Gson type token for List<? extends ResourceConfig>, letting fromJson keep the element type
 * despite erasure.
 */
package com.misadex.ipspace.pd.model;

import com.google.gson.reflect.TypeToken;
import com.wx.desktop.api.bathmos.model.ResourceConfig;

import java.util.List;

public final class ResourceConfigListType extends TypeToken<List<? extends ResourceConfig>> {
    ResourceConfigListType(){}
}
