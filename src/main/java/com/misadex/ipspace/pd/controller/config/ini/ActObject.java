/*
 * Turns one configured pendant action into a gated trigger that yields a MsgObject when a matching
 * timer, screen-on or phone interaction event arrives. The constructor loads the action row by id,
 * then its listen row and limit rule from the INI data. It puts the rule into the shared limit
 * rule map and registers a clock with the controller's EventTimer when the listen type is a timer
 * type. The check methods filter incoming events by type and config id. checkEventTrigger then
 * applies cooldown, wallpaper, random rate, data and limit checks in that order, and starts the
 * cooldown only when all pass.
 */
package com.misadex.ipspace.pd.controller.config.ini;

import com.misadex.ipspace.pd.model.PendantModel;
import com.wx.desktop.api.wallpaper.IWallpaperApiProvider;
import com.wx.desktop.common.ini.bean.IniLimitRule;
import com.wx.desktop.common.ini.bean.IniListen;
import com.wx.desktop.common.ini.bean.IniPendantAct;
import com.wx.desktop.common.ini.constant.EventType;
import com.wx.desktop.common.ini.constant.InteractionEventType;
import com.wx.desktop.common.ini.constant.TimeEventType;

import app.util.StringUtil;

import inidata.IniUtil;

import java.util.Calendar;
import java.util.Random;

import events.EventNames;
import events.EventReporter;

import logging.Logger3;

public class ActObject {

    private static final String TAG = "ActObject";
    private final PendantModel model;
    /**
     * Epoch millisecond time until which checkEventTrigger refuses to fire; zero means no cooldown
     * has started.
     */
    public long mCDEndTime = 0;
    /**
     * Both stay null if the action id is missing from the INI data, and this one is also null if
     * the action's event id is missing; every check method then returns null.
     */
    IniListen mIniListen;
    IniPendantAct iniPendantAct;

    public ActObject(PendantModel model, int actID, int initState) {
        this.model = model;
        IniUtil iniUtil = model.getIniUtil();

        iniPendantAct = iniUtil.getIniBean(actID, IniPendantAct.class);
        if (iniPendantAct != null) {
            mIniListen = iniUtil.getIniBean(iniPendantAct.getEventID(), IniListen.class);
            IniLimitRule iniLimitRule = iniUtil.getIniBean(iniPendantAct.getRuleId(), IniLimitRule.class);
            if (iniLimitRule != null) {
                // Keyed by the rule id as a string, so actions sharing a rule share one map entry
                // and the last loaded bean replaces earlier ones.
                model.getConfig().limitRuleManager.getLimitRuleMap().put(String.valueOf(iniPendantAct.getRuleId()), iniLimitRule);
            } else {
                Logger3.LOG.w(TAG, "ActObject: iniLimitRule = null");
            }
            // Each registrar checks the listen event type itself, so a listen row of any other
            // type registers no clock.
            addAbsTimeListener(initState);
            addScreenTimerListener(initState);
        } else {
            Logger3.LOG.w(TAG, "ActObject: iniPendantAct is null");
        }
    }

    private void addAbsTimeListener(int initState) {
        try {
            if (mIniListen != null && mIniListen.getEventType() == EventType.TIMER.getValue()) {
                EventTimer.ClockListener listener = () -> {
                    // Minutes since midnight, e.g. 14:30 gives 870.
                    long value = (long) (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE));
                    // Check time divided by 60 with integer division: 1800 gives 30, and 870 % 30
                    // == 0 reports at 14:30, while any check time between -59 and 59 gives 0 and
                    // reports on every tick.
                    long minutes = Math.abs(mIniListen.getCheckTime() / 60);
                    if (minutes == 0L || value % minutes == 0L) {
                        EventReporter.report("timer_abs_event", TimeEventType.ABS_TIME);
                    }

                };
                EventTimer.ClockObject clockObject = new EventTimer.ClockObject(mIniListen.getEventID(), mIniListen.getCheckTime(), listener, initState);
                getEventTimer().setAbsClockHandlerList(clockObject);
            }
        } catch (Exception e) {
            Logger3.LOG.e(TAG, "addAbsTimeListener: " ,e);
        }
    }

    private void addScreenTimerListener(int initState) {
        try {
            if (mIniListen != null && mIniListen.getEventType() == EventType.SCREENONTIMER.getValue()) {
                // Unlike the absolute clock, this listener reports on every tick and leaves
                // interval timing to the EventTimer.
                EventTimer.ClockListener listener = () -> {
                    Logger3.LOG.i(TAG, String.format("定时检查时间：%s ,getEventType : %s ,getConfigID ：%s ,getEventID ：%s", mIniListen.getCheckTime(), mIniListen.getEventType(), mIniListen.getConfigID(), mIniListen.getEventID()));
                    EventReporter.report("timer_screen_event", TimeEventType.SCREEN_ON_TIME);
                };
                Logger3.LOG.i(TAG, String.format("addScreenTimerListener getEventID : %s ,minCheck : %s ,state :%s", mIniListen.getEventID(), mIniListen.getCheckTime(), initState));
                EventTimer.ClockObject clockObject = new EventTimer.ClockObject(mIniListen.getEventID(), mIniListen.getCheckTime(), listener, initState);
                getEventTimer().setScreenClockHandlerList(clockObject);
            }
        } catch (Exception e) {
            Logger3.LOG.e(TAG, "addScreenTimerListener: " ,e);
        }
    }

    private EventTimer getEventTimer() {
        return model.getController().getEventTimer();
    }

    public MsgObject checkAbsEvent(TimeEventType timeEventType) {
        if (mIniListen == null || mIniListen.getEventType() != EventType.TIMER.getValue()) {
            return null;
        }
        // Config ids are held as strings, so the enum value is compared in its decimal string
        // form.
        if (!String.valueOf(timeEventType.getValue()).equals(mIniListen.getConfigID())) {
            return null;
        }
        return checkEventTrigger();
    }

    public MsgObject checkPhoneInteractionEvent(InteractionEventType interactionEventType) {
        if (mIniListen == null) {
            Logger3.LOG.e(TAG, "判断手机交互事件  mIniListen == null ");
            return null;
        }

        // The unlock reset runs before the type filter, so every action with a listen row resets
        // its screen-on count limit on unlock, whatever event it listens to.
        if (interactionEventType == InteractionEventType.UNLOCK) {
            model.getConfig().limitRuleManager.setInitScreenOnCountLimit(iniPendantAct.getRuleId());
        }

        if (mIniListen.getEventType() != EventType.PHONEINTERACTION.getValue()) {
            return null;
        }

        if (!String.valueOf(interactionEventType.getValue()).equals(mIniListen.getConfigID())) {
            return null;
        }
        return checkEventTrigger();
    }

    public MsgObject checkScreenOnTimeEvent(TimeEventType timeEventType) {
        if (mIniListen == null || mIniListen.getEventType() != EventType.SCREENONTIMER.getValue()) {
            return null;
        }
        if (!String.valueOf(timeEventType.getValue()).equals(mIniListen.getConfigID())) {
            return null;
        }
        return checkEventTrigger();
    }

    MsgObject checkEventTrigger() {
        try {
            if (mIniListen == null) {
                Logger3.LOG.e(TAG, "checkEventTrigger mIniListen == null");
                return null;
            }
            long curTime = System.currentTimeMillis();
            // Checked first, so an action in cooldown skips the wallpaper lookup and the random
            // draw.
            if (curTime < mCDEndTime) {
                Logger3.LOG.i(TAG, "当前时间小于冷却时间 : " + iniPendantAct.getID() + " = 冷却 事件cd中：" + mIniListen.getEventID() + " : 冷却 时间： " + mIniListen.getColdTime() );
                return null;
            }
            boolean checkWallPaper = checkWallpaper();
            if (!checkWallPaper) {
                Logger3.LOG.e(TAG, "checkEventTrigger checkWallpaper is running");
                return null;
            }
            Random random = new Random();
            // nextInt(100) gives 0 to 99 and the action passes when the draw is not above the
            // rate: a rate of 30 passes 31 of 100 draws, 99 or more always passes and a negative
            // rate never does.
            int randomInt = random.nextInt(100);
            if (randomInt > mIniListen.getRate()) {
                Logger3.LOG.i("checkEventTrigger", randomInt + " randomInt :  不采信 - " + mIniListen.getRate());
                return null;
            }

            if (!model.getConfig().getDataChecker().hasData(iniPendantAct.getDataListenID())) {
                Logger3.LOG.d("checkEventTrigger", "数据为空");
                return null;
            }

            if (!model.getConfig().limitRuleManager.isInLimitRule(iniPendantAct.getRuleId())) {
                Logger3.LOG.d("checkEventTrigger", "次数限制");
                return null;
            }

            // The cooldown starts only after all gates pass; cold time is read as seconds, so 30
            // sets the end 30000 ms ahead. An exception further down still leaves it set.
            mCDEndTime = curTime + mIniListen.getColdTime() * 1000L;
            MsgObject msgObject = new MsgObject();
            // Controller mode 2 selects message type 5; any other mode selects type 4.
            msgObject.msgType = model.getController().getMode() == 2 ? 5 : 4;
            msgObject.res = iniPendantAct.getResID();
            msgObject.interactionEventName = EventNames.getInteractionEventName(mIniListen.getConfigID());
            msgObject.weight = iniPendantAct.getWeight();
            msgObject.cdTime = iniPendantAct.getCdTime();
            msgObject.actId = iniPendantAct.getID();
            msgObject.authorityId = iniPendantAct.getAuthorityId();
            String dialoguesID = iniPendantAct.getDialogueID();
            if (!StringUtil.isEmpty(dialoguesID)) {
                // The dialogue field is a comma-separated list from which one id is picked
                // uniformly, e.g. "11,12,13" gives each a one in three chance; a non-numeric entry
                // throws, is caught below and yields null.
                String[] dialoguesArr = dialoguesID.split(",");
                msgObject.dialogueID = Integer.parseInt(dialoguesArr[random.nextInt(dialoguesArr.length)]);
            }
            Logger3.LOG.i(TAG, "事件触发   随机一个对话id " + msgObject.dialogueID + " ,getConfigID : " + mIniListen.getConfigID());
            return msgObject;
        } catch (Exception e) {
            Logger3.LOG.e(TAG, "checkEventTrigger: " ,e);
        }
        return null;
    }

    boolean checkWallpaper() {
        IWallpaperApiProvider wallpaperManager = IWallpaperApiProvider.FACTORY.get();
        // Blocks only when the action's wallpaper use flag is 0 and the wallpaper is running; a
        // missing action never blocks. The provider is fetched even when the result does not
        // depend on it.
        return iniPendantAct == null || iniPendantAct.getIsWallpaperUse() != 0 || !wallpaperManager.isRunning();
    }
}
