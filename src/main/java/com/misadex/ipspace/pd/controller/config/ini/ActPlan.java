/*
 * Picks one pendant performance to show when a trigger fires. The constructor turns the act-plan
 * rows matching actPlanId into ActObject entries, and when storyPlanId is 1 it also turns every
 * story rule into a StoryActObject entry. Each timer or phone-interaction check asks every entry
 * whether it matches the event. It keeps the entries that are past their stored cooldown and have
 * any required authority, then randomMsgObjectsNew draws one by weight, stores its new cooldown
 * and posts its bubble as a trigger_status event. Double-click checks draw from the story entries
 * instead and post story content as double_click.
 */
package com.misadex.ipspace.pd.controller.config.ini;

import com.misadex.ipspace.pd.model.PendantModel;
import com.wx.desktop.common.ini.bean.IniDialogue;
import com.wx.desktop.common.ini.bean.IniPendantActPlan;
import com.wx.desktop.common.ini.bean.IniStoryContent;
import com.wx.desktop.common.ini.bean.IniStoryRule;
import com.wx.desktop.common.ini.constant.InteractionEventType;
import com.wx.desktop.common.ini.constant.SettingEventType;
import com.wx.desktop.common.ini.constant.TimeEventType;
import com.wx.desktop.common.util.SpUtils;

import iniconfig.IniUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import eventbus.EventReporter;

import logging.Logger3;

/**
 * 挂件表演计划：按事件筛选候选表演，并按权重随机选取一个
 */
public class ActPlan {
    private static final String TAG = "ActPlan";
    private final PendantModel model;
    /**
     * Entries built from matching act-plan rows; an entry is kept only when both its act row and
     * its listen data resolved to non-null values.
     */
    ArrayList<ActObject> mActList = new ArrayList<>();
    /**
     * Story entries, filled only when the plan is built with storyPlanId 1.
     */
    ArrayList<StoryActObject> storyActList = new ArrayList<>();
    /**
     * Candidates of the latest timer or phone-interaction check, rebuilt by each such check and
     * then read by randomMsgObjectsNew, so a check and its draw must run together.
     */
    private List<MsgObject> msgObjectList;

    public ActPlan(PendantModel model, IniUtil iniUtil, int actPlanId, int storyPlanId) {
        this.model = model;
        try {
            // Every row is scanned, so several rows sharing actPlanId each add an entry.
            Collection<IniPendantActPlan> planList = iniUtil.getMap(IniPendantActPlan.class).values();
            if (planList.isEmpty()) {
                Logger3.log.e(TAG, "ActPlan: IniPendantActPlan map is empty:");
            }
            for (IniPendantActPlan actPlan : planList) {
                if (actPlan.getID() == actPlanId) {
                    try {
                        // A non-numeric content ID makes parseInt throw inside the inner try; the
                        // error is reported and only that row is skipped.
                        ActObject object = new ActObject(model, Integer.parseInt(actPlan.getContentID()), storyPlanId);
                        if (object.iniPendantAct != null && object.mIniListen != null) {
                            mActList.add(object);
                        }
                    } catch (Exception e) {
                        Logger3.reporter.report("ActPlanActObject: " + e, e, null);
                    }
                }
            }
            // For any other storyPlanId, storyActList stays empty and checkDoubleClickEvent finds
            // no candidates.
            if (storyPlanId == 1) {
                initStoryPlan();
            }
        } catch (Exception e) {
            Logger3.log.e(TAG, "ActPlan", e);
        }
    }

    private void initStoryPlan() {
        try {
            // Builds one StoryActObject per story rule, looked up by its storyId; a null map
            // leaves the list empty.
            Map<?, IniStoryRule> map = model.getIniUtil().getMap(IniStoryRule.class);
            if (map == null) {
                return;
            }
            for (IniStoryRule act : map.values()) {
                StoryActObject object = new StoryActObject(model, act.getStoryId());
                if (object.iniStoryRule != null && object.mIniListen != null) {
                    storyActList.add(object);
                }
            }
        } catch (Exception e) {
            Logger3.log.e(TAG, "initStoryPlan", e);
        }
    }

    /**
     * Draws one candidate from msgObjectList, where each entry's chance is its weight divided by
     * totalWeight; callers sum totalWeight from the same list.
     */
    private void randomMsgObjectsNew(int totalWeight) {
        if (msgObjectList == null || msgObjectList.isEmpty()) {
            Logger3.log.w(TAG, "随机表演内容列表 无数据符合 totalWeight ：" + totalWeight);
            return;
        }
        int randomValue = 0;
        // nextInt needs a positive bound, so with totalWeight 0 the draw stays 0 and the first
        // entry with a positive weight wins.
        if (totalWeight > 0) {
            randomValue = new Random().nextInt(totalWeight);
        }
        int curWeight = 0;
        MsgObject msgObject = null;
        // 按权重累加，落在随机值所在区间的表演被选中
        for (int i = 0; i < msgObjectList.size(); i++) {
            msgObject = msgObjectList.get(i);
            if (msgObject == null) {
                Logger3.log.e(TAG, "randomMsgObjectsNew: msgObjectList item null; idx=" + i);
                continue;
            }

            // Example: with weights 3, 5, 2 and randomValue 4, entry 0 covers 0 to 2 and is passed
            // (curWeight becomes 3), then entry 1 covers 3 to 7, so 4 < 8 picks it.
            int aft = curWeight + msgObject.weight;
            if (randomValue < aft) {
                Logger3.log.i(TAG, String.format("随机表演内容列表 i : %s ， randValue ：%s ,: curWeight  %s", i, randomValue, curWeight));
                break;
            }
            curWeight = aft;
        }
        // If the loop ends without a break, as when all weights are 0, msgObject holds the last
        // list item.
        if (msgObject != null) {
            // cdTime is in seconds and the expiry is stored in epoch milliseconds under the act
            // ID; e.g. cdTime 600 stores now plus 600000. It is stored before the dialogue lookup,
            // so the act cools down even when no bubble gets posted.
            long cdTime = System.currentTimeMillis() + msgObject.cdTime * 1000L;
            model.getPref().putLong(String.valueOf(msgObject.actId), cdTime);
            IniDialogue iniDialogue = model.getConfig().getDialogue(msgObject.dialogueID);
            if (iniDialogue == null) {
                Logger3.log.i(TAG, "随机表演内容列表 :  IniDialogue == null  取消发送气泡内容");
                return;
            }
            MsgTypeReplace msgTypeReplace = new MsgTypeReplace();
            // One of the three descriptions is chosen, then its placeholders are filled from the
            // config's replace data and the pendant row.
            String msg = msgTypeReplace.randomDes(iniDialogue.getDes1(), iniDialogue.getDes2(), iniDialogue.getDes3());
            msgObject.msg = msgTypeReplace.rePlaceMsg(model.getConfig().getReplaceData(), model.getIniPendant(), msg);
            msgObject.bgRes = iniDialogue.getRes();
            EventReporter.post("trigger_status", msgObject);
        } else {
            Logger3.log.d(TAG, "随机表演内容列表 :  表演 无数据 匹配数据");
        }
    }

    /**
     * Collects the entries that match a screen-on timer event and draws one of them; the return
     * value is false whether or not anything was posted.
     */
    public boolean checkScreenOnTimeEvent(TimeEventType eventType) {
        if (mActList == null || mActList.size() == 0) {
            Logger3.log.i(TAG, "解锁/返回桌面定时器检查 无数据符合 ");
            return false;
        }
        long curTime = System.currentTimeMillis();
        msgObjectList = new ArrayList<MsgObject>();
        int totalWeight = 0;

        for (ActObject act : mActList) {
            if (act == null || act.iniPendantAct == null) {
                Logger3.log.e(TAG, "解锁/返回桌面定时器检查 :  act == null ");
                continue;
            }
            MsgObject msgObject = act.checkScreenOnTimeEvent(eventType);
            if (msgObject == null) {
                continue;
            }
            String actId = String.valueOf(msgObject.actId);
            // 需要权限的表演仅在权限已授予时加入
            boolean isAuthorityCallBC = true;
            if (msgObject.authorityId > 0) {
                isAuthorityCallBC = SpUtils.hasAuthority(String.valueOf(msgObject.authorityId));
            }
            long cdTime = model.getPref().getLong(actId);
            // True once the current time is past the stored expiry; the entry then joins the draw
            // only if its authority, when one is set, has been granted.
            boolean actInCd = curTime > cdTime;
            if (actInCd && isAuthorityCallBC) {
                msgObjectList.add(msgObject);
                totalWeight += msgObject.weight;
            } else {
                if (!actInCd) {
                    // The remaining time is shown in whole minutes by integer division.
                    Logger3.log.d(TAG, msgObject.actId + " 解锁/返回桌面定时器检查 表演内容处于冷却时间内,剩余 : " + (cdTime - curTime) / 1000 / 60 + " 分钟，不添加随机列表");
                }
            }
        }
        randomMsgObjectsNew(totalWeight);
        return false;
    }

    /**
     * Uses the same cooldown, authority and weighted draw as checkScreenOnTimeEvent, but asks each
     * entry for an absolute-time match.
     */
    public boolean checkByAbsTimeEvent(TimeEventType eventType) {
        if (mActList == null || mActList.size() == 0) {
            Logger3.log.i(TAG, "检查绝对时间定时器检查 无数据符合 ");
            return false;
        }
        long curTime = System.currentTimeMillis();
        msgObjectList = new ArrayList<MsgObject>();
        int totalWeight = 0;
        for (ActObject act : mActList) {
            if (act == null || act.iniPendantAct == null) {
                Logger3.log.w(TAG, "检查绝对时间定时器检查    act == null ");
                continue;
            }
            MsgObject msgObject = act.checkAbsEvent(eventType);
            if (msgObject == null) {
                continue;
            }

            Logger3.log.i(TAG, act.iniPendantAct.getEventID() + " 检查绝对时间定时器检查    " + act.iniPendantAct.getDataListenID());
            String actId = String.valueOf(msgObject.actId);
            boolean isAuthorityCallBC = true;
            if (msgObject.authorityId > 0) {
                isAuthorityCallBC = SpUtils.hasAuthority(String.valueOf(msgObject.authorityId));
            }
            long cdTime = model.getPref().getLong(actId);
            boolean actInCd = curTime > cdTime;
            if (actInCd && isAuthorityCallBC) {
                msgObjectList.add(msgObject);
                totalWeight += msgObject.weight;
            } else {
                if (!actInCd) {
                    Logger3.log.d(TAG, msgObject.actId + " 检查绝对时间定时器检查 表演内容处于冷却时间内,剩余 : " + (cdTime - curTime) / 1000 / 60 + " 分钟，不添加随机列表");
                }
            }

        }
        randomMsgObjectsNew(totalWeight);
        return false;
    }

    /**
     * Chooses a story by weight among the story entries that accept a double click for roleId,
     * then posts its content; the result is false on every path.
     */
    public boolean checkDoubleClickEvent(int roleId, int isToMainRole, int effectId) {
        // This local list hides the field and runs index by index with randomList, so the weight
        // at index i belongs to the entry at index i.
        List<StoryActObject> msgObjectList = new ArrayList<StoryActObject>();
        List<IniStoryRule> randomList = new ArrayList<IniStoryRule>();
        int totalWeight = 0;
        for (StoryActObject act : storyActList) {
            // Entries whose storyId equals isToMainRole are left out of the draw.
            if (act == null || act.iniStoryRule == null || act.storyId == isToMainRole) {
                Logger3.log.w(TAG, "双击挂件剧情表演判断   act == null ");
                continue;
            }
            boolean isDoubleClick = act.checkEventTrigger(roleId, act.storyId);
            if (isDoubleClick) {
                msgObjectList.add(act);
                totalWeight += act.iniStoryRule.getWeight();
                randomList.add(act.iniStoryRule);
            }
        }
        try {
            if (msgObjectList.size() > 0) {
                int randomValue = 0;
                if (totalWeight > 0) {
                    randomValue = new Random().nextInt(totalWeight);
                }
                int curWeight = 0;
                StoryActObject msgObject = null;
                for (int i = 0; i < randomList.size(); i++) {
                    int aft = curWeight + randomList.get(i).getWeight();
                    if (randomValue < aft) {
                        msgObject = msgObjectList.get(i);
                        break;
                    }
                    curWeight = aft;
                }
                if (msgObject != null) {
                    // The chosen story's cooldown start is set to now before its content is looked
                    // up.
                    msgObject.setCdTime(System.currentTimeMillis());
                    // Content is looked up by role, story and effectId; when it is absent, story 1
                    // for the same role and effectId is posted instead, and nothing is posted if
                    // that is missing too.
                    IniStoryContent iniStoryContent = model.getIniUtil().getContent(roleId, msgObject.storyId, effectId, IniStoryContent.class);
                    if (iniStoryContent != null) {
                        EventReporter.post("double_click", iniStoryContent);
                        return false;
                    } else {
                        // 找不到对应内容时改为播放剧情 1
                        IniStoryContent storyContent = model.getIniUtil().getContent(roleId, 1, effectId, IniStoryContent.class);
                        Logger3.log.i(TAG, String.format("双击挂件剧情表演判断 强制播放剧情1     " +
                                "roleId ：%s ,storyId:1 ,index ：%s , iniStoryContent == null :%b", roleId, effectId, storyContent == null));
                        if (storyContent != null) {
                            EventReporter.post("double_click", storyContent);
                            return false;
                        }
                    }
                }
            } else {
                Logger3.log.w(TAG, " 双击挂件剧情表演判断 无匹配数据 ： 0");
            }
        } catch (Exception e) {
            Logger3.log.e(TAG, " 双击挂件剧情表演判断 err ： " + e.getMessage());
        }

        return false;
    }

    /**
     * 检查手机交互事件对应的表演
     */
    public boolean checkPhoneInteractionEvent(InteractionEventType eventType) {
        // Uses the same cooldown, authority and weighted draw as the timer checks, asking each
        // entry for a phone-interaction match.
        if (mActList == null || mActList.size() == 0) {
            Logger3.log.i(TAG, "手机交互事件 无数据符合 ");
            return false;
        }
        msgObjectList = new ArrayList<MsgObject>();
        long curTime = System.currentTimeMillis();
        int totalWeight = 0;
        for (ActObject act : mActList) {
            if (act == null || act.iniPendantAct == null) {
                Logger3.log.w(TAG, "手机交互事件   act == null ");
                continue;
            }
            MsgObject msgObject = act.checkPhoneInteractionEvent(eventType);
            if (msgObject == null) {
                continue;
            }

            Logger3.log.i(TAG, act.iniPendantAct.getEventID() + " 手机交互事件    " + act.iniPendantAct.getDataListenID());

            String actId = String.valueOf(msgObject.actId);
            boolean isAuthorityCallBC = true;
            if (msgObject.authorityId > 0) {
                isAuthorityCallBC = SpUtils.hasAuthority(String.valueOf(msgObject.authorityId));
            }
            long cdTime = model.getPref().getLong(actId);
            boolean actInCd = curTime > cdTime;
            if (actInCd && isAuthorityCallBC) {
                msgObjectList.add(msgObject);
                totalWeight += msgObject.weight;
            } else {
                if (!actInCd) {
                    Logger3.log.d(TAG, msgObject.actId + " 手机交互事件 表演内容处于冷却时间内,剩余 : " + (cdTime - curTime) / 1000 / 60 + " 分钟，不添加随机列表");
                }
            }
        }
        randomMsgObjectsNew(totalWeight);
        return false;
    }

    // 设置事件
    public boolean checkSettingEvent(SettingEventType eventType) {
        // Setting events start no performance, and the result is always false.
        return false;
    }
}
