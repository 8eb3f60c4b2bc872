/*
 * Gson type token that captures List<AdPositionModel>, so JSON can be parsed into a typed list;
 * the constructor argument is not stored.
 */
package com.lorvevia.union.ad;

import com.google.gson.reflect.TypeToken;
import com.lorvevia.union.ad.model.AdPositionModel;

import java.util.List;

public class AdPositionListType extends TypeToken<List<AdPositionModel>> {
    public AdPositionListType(AdConfigRequestCallback adConfigRequestCallback) {
    }
}
