/*
 * Loads one story rule by ID from the model's ini data, with its data-listen entry, and tells
 * whether the story may trigger now. Triggering needs both entries to load, the cooldown to have
 * passed and the data-listen check to pass.
 */
package com.misadex.ipspace.pd.controller.config.ini;

import com.misadex.ipspace.pd.model.PendantModel;
import com.wx.desktop.common.ini.bean.IniDataListen;
import com.wx.desktop.common.ini.bean.IniStoryRule;

import logging.Logger3;

public class StoryActObject {
    public static final String TAG = "StoryActObject";
    /**
     * 冷却结束时间
     */
    long cdTime;

    IniDataListen mIniListen;

    IniStoryRule iniStoryRule;

    int storyId;

    private final PendantModel model;

    public StoryActObject(PendantModel model, int storyId) {
        this.model = model;
        this.storyId = storyId;
        this.iniStoryRule = model.getIniUtil().getIniData(storyId, IniStoryRule.class);
        if (iniStoryRule != null) {
            this.mIniListen = model.getIniUtil().getIniData(iniStoryRule.getDataListenID(), IniDataListen.class);
        }
    }

    /**
     * roleId and eventStoryId are only logged; the check uses this object's loaded rule.
     */
    public boolean checkEventTrigger(int roleId, int eventStoryId) {
        Logger3.INSTANCE.i(TAG, "checkEventTrigger 剧情表演方案 触发   roleId:  " + roleId + " ,storyId : " + eventStoryId);
        try {
            if (mIniListen == null) {
                return false;
            }
            if (iniStoryRule == null) {
                return false;
            }
            // cdTime starts at 0, so the first check is never blocked by cooldown.
            if (System.currentTimeMillis() < this.cdTime) {
                Logger3.INSTANCE.i(TAG, " 剧情冷却中 getStoryId ：" + eventStoryId + " : 冷却 时间 ： " + iniStoryRule.getCdTime());
                return false;
            }
            Logger3.INSTANCE.i(TAG, "事件触发   判断数据 getDataListenID : " + iniStoryRule.getDataListenID());
            if (!model.getConfig().getDataListenMgr().checkDataListen(iniStoryRule.getDataListenID())) {
                return false;
            }
            Logger3.INSTANCE.i(TAG, "剧情表演方案 触发  ");
            return true;
        } catch (Exception e) {
            Logger3.INSTANCE.e(TAG, "checkEventTrigger: ", e);
            return false;
        }
    }

    public void setCdTime(long cdTime) {
        // Cooldown end is the given time plus the rule's cd seconds, e.g. now plus 30 s blocks
        // checks for 30 000 ms; needs the rule to have loaded.
        this.cdTime = cdTime + iniStoryRule.getCdTime() * 1000L;
    }
}
