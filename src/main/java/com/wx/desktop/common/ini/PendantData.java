/*
 * Holds the current account and role data as one process-wide instance in the static field inst,
 * and persists it as JSON through SpUtils. getData reloads that instance from the stored JSON.
 * setDataProperties copies a ping response, or the cached heartbeat JSON when none is given, into
 * the instance, saves it and broadcasts a summary event. saveInfo writes the instance back. The
 * list fields are replaced and read under the shared LOCK object; the scalar fields are plain
 * reads and writes.
 */
package com.wx.desktop.common.ini;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.httpapi.model.Item;
import com.wx.desktop.core.httpapi.model.PingResponse;
import com.wx.desktop.core.app.data.model.UserInfo;
import com.wx.desktop.core.httpapi.model.PlayerDetail;
import com.wx.desktop.core.util.ContextUtil;

import app.datastore.SendEventHelper;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * 角色数据管理
 */
@Keep
public class PendantData {

    private static final String TAG = "PendantData";
    /**
     * Guards the property, DLC and item lists and the serialization in saveInfo, so a save never
     * captures a list half-rebuilt by a setter.
     */
    public static final Object LOCK = new Object();

    /**
     * The instance that getInst, getData, saveInfo and setDataProperties all act on; every
     * construction overwrites it.
     */
    private static PendantData inst;

    /**
     * Role values in fixed positions written by setRoleProperties: index 0 health, 1 stamina, 2
     * mood.
     */
    private final List<Integer> mRoleProperties = new ArrayList<>();
    /**
     * setDataProperties stores the role count at index 0.
     */
    private final List<Integer> mAccountProperties = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    public boolean ignoreWallpaperPermission = false;

    private final List<PlayerDetail> dlcs = new ArrayList<>();
    private long accountID;
    private boolean isGuideFinish;
    private boolean isGuideColdFinish;
    private int guideColdID;
    private int openScreenColdTime;

    public PendantData() {
        // Any construction, including the one Gson performs through this no-arg constructor while
        // parsing, makes the new object the shared instance.
        inst = this;
    }

    public static PendantData getData() {
        String info = SpUtils.getAccountInfo();
        Logger.Logger2.i(TAG, "getData info : " + info);
        PendantData previous = inst;
        try {
            if (!TextUtils.isEmpty(info)) {
                // Valid stored JSON becomes the shared instance; an empty or null string keeps the
                // current one.
                inst = new Gson().fromJson(info, PendantData.class);
            }
        } catch (Exception ex) {
            // Puts back the instance held before the parse, since the constructor may already have
            // replaced it before the failure.
            inst = previous;
            Logger.Logger2.e(TAG, "getData", ex);
        }

        // When nothing was stored and no instance existed yet, getInst creates an empty one.
        return inst == null ? getInst() : inst;
    }

    public static PendantData getInst() {
        if (inst == null) {
            inst = new PendantData();
        }
        return inst;
    }


    public long getAccountID() {
        return accountID;
    }

    public List<Integer> getAccountProperties() {
        return mAccountProperties;
    }

    public int getAccountProperty(int index) {
        synchronized (LOCK) {
            // An index past the end yields 0 rather than throwing, for example index 1 on a
            // one-element list.
            if (index < mAccountProperties.size()) {
                return mAccountProperties.get(index);
            }
            return 0;
        }
    }


    public String getDlcString() {
        if (dlcs.isEmpty()) {
            return "";
        }
        // Each entry adds "type,value;", so entries (1,5) and (2,7) build "1,5;2,7;" and return
        // "1,5;2,7".
        StringBuilder result = new StringBuilder();
        for (PlayerDetail playerDetail : dlcs) {
            result.append(playerDetail.type).append(",").append(playerDetail.value).append(";");
        }
        // drop the trailing separator
        return result.substring(0, result.length() - 1);
    }

    public List<PlayerDetail> getDlcs() {
        return dlcs;
    }


    public int getGuideColdID() {
        return guideColdID;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getOpenScreenColdTime() {
        return openScreenColdTime;
    }

    public List<Integer> getRoleProperties() {
        return mRoleProperties;
    }

    public int getRoleProperty(int index) {
        synchronized (LOCK) {
            // Index 3 or more, or any index before setRoleProperties has run, gives 0.
            if (index < mRoleProperties.size()) {
                return mRoleProperties.get(index);
            }
            return 0;
        }
    }

    public boolean isGuideColdFinish() {
        return isGuideColdFinish;
    }

    public boolean isGuideFinish() {
        return isGuideFinish;
    }

    public void saveInfo() {
        String info;
        synchronized (LOCK) {
            // Serializes the shared instance rather than this object, under LOCK so no list setter
            // runs mid-write.
            info = new Gson().toJson(inst);
        }
        SpUtils.setAccountInfo(info);
        Logger.Logger2.i(TAG, "saveInfo setPendantDataToSp   " + info);
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setAccountProperties(ArrayList<Integer> properties) {
        synchronized (LOCK) {
            // Clears first, so a null argument leaves the list empty rather than unchanged.
            mAccountProperties.clear();
            if (properties != null) {
                mAccountProperties.addAll(properties);
            }
        }
    }

    public void setDataProperties(PingResponse pingResponse) {
        PingResponse response = pingResponse;
        // With no response given, falls back to the last heartbeat JSON stored in SpUtils.
        if (pingResponse == null) {
            String heatBeat = SpUtils.getHeatBeatInfo();
            response = new Gson().fromJson(heatBeat, PingResponse.class);
        }

        // Null here means the cached heartbeat supplied no response; the issue is reported and no
        // data is changed.
        if (response == null) {
            Logger.Companion.getIssueReporter().report("setDataProperties: PingResponse is null", null);
            return;
        }

        try {
            // All writes go to the shared instance, not necessarily this object; pro1, pro2 and
            // pro3 fill the three role slots in order.
            PendantData.inst.setRoleProperties(response.pro1, response.pro2, response.pro3);
            ArrayList<Integer> accountProperties = new ArrayList<>();
            accountProperties.add(response.roleCount);
            PendantData.inst.setAccountProperties(accountProperties);
            PendantData.inst.setAccountID(response.accountID);
            PendantData.inst.setDlcs(response.dlcs);
            PendantData.inst.openScreenColdTime = response.openScreenColdTime;
            PendantData.inst.ignoreWallpaperPermission = response.ignoreWallpaperPermission;
            // Persists the updated instance before building the event, so a failure below still
            // leaves the new values saved.
            saveInfo();

            EventActionBean bean = new EventActionBean();
            bean.eventFlag = "set_data_properties_from_server";
            UserInfo info = new UserInfo();
            info.setAccountID(response.accountID);
            // The role id comes from SpUtils, not from the response.
            info.setRoleID(SpUtils.getRoleId());
            info.setDlcList(PendantData.inst.getDlcs());
            info.setWeather(response.weather);
            info.setTemperature(response.temperature);
            info.setIgnoreWallpaperPermission(response.ignoreWallpaperPermission);
            bean.jsonData = new Gson().toJson(info);
            // Broadcasts the UserInfo JSON tagged "set_data_properties_from_server"; any exception
            // in this block is only logged.
            SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), bean);

        } catch (Exception e) {
            Logger.Logger2.e(TAG, "setDataProperties", e);
        }
    }

    public void setDlcs(List<PlayerDetail> dlcIds) {
        synchronized (LOCK) {
            dlcs.clear();
            if (dlcIds != null) {
                dlcs.addAll(dlcIds);
            }
        }
    }

    public void setGuideColdFinish(boolean guideColdFinish) {
        isGuideColdFinish = guideColdFinish;
    }


    public void setGuideColdID(int guideColdID) {
        this.guideColdID = guideColdID;
    }

    public void setGuideFinish(boolean guideFinish) {
        isGuideFinish = guideFinish;
    }

    public void setItems(List<Item> items) {
        synchronized (LOCK) {
            // Replaced as a whole under LOCK; null empties the list.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
    }

    public void setRoleProperties(int health, int stamina, int mood) {
        synchronized (LOCK) {
            mRoleProperties.clear();
            mRoleProperties.add(health);
            mRoleProperties.add(stamina);
            mRoleProperties.add(mood);
        }
    }
}
