/*
 * Runs two kinds of repeating timers on Android Handlers and calls each ClockObject's listener
 * when its interval comes due. Screen clocks post a message whose what is the event ID, first
 * after delayed seconds and then every delayed seconds. Absolute clocks wait until the next whole
 * minute, then repeat every delayed seconds. At each tick they pick the object whose state matches
 * the controller's current pendant state. Both handlers share delayedMap, the last firing time per
 * event ID, and either remove method cancels its own handler's messages and drops that map. A
 * handler that sees a tick come sooner than its interval cancels its messages and nulls itself, so
 * a notifyAll or add method must run to start that family again.
 */
package com.misadex.ipspace.pd.controller.config.ini;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ipspace.pd.controller.PendantController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger3;

public class EventTimer {
    public static final String TAG = "EventTimer";

    /**
     * Screen clocks, matched to their messages by event ID alone.
     */
    public List<ClockObject> screenClockHandlerList;
    /**
     * Minute-aligned clocks, matched by event ID plus pendant state at each tick.
     */
    public List<ClockObject> absTimeClockHandlerList;

    private AbsTimeHandler absTimeHandler;
    /**
     * Event ID as a decimal string mapped to the epoch millis of its last notification; shared by
     * both handlers and created lazily by whichever handles a message first.
     */
    private Map<String, Long> delayedMap;
    private ScreenHandler screenHandler;
    private final PendantController controller;

    public EventTimer(PendantController controller) {
        this.controller = controller;
    }

    public interface ClockListener {
        void notifyClock();
    }

    /**
     * Returns the first entry matching both event ID and state, or null if none does; expects the
     * absolute list to exist.
     */
    @Nullable
    private ClockObject getAbsTimeClockObject(int eventID, int state) {
        for (int i = 0; i < absTimeClockHandlerList.size(); i++) {
            ClockObject clockObject = absTimeClockHandlerList.get(i);
            Logger3.INSTANCE.d(TAG," getAbsTimeClockObject : " + eventID + " | " + state + " getAbsTimeClockObject"
                    + clockObject.getEventID() + " | " + clockObject.getPendantState());
            if (eventID == clockObject.eventID
                    && clockObject.getPendantState() == state) {
                return clockObject;
            }
        }
        return null;
    }

    /**
     * Same lookup as the absolute one, over the screen list and without logging.
     */
    @Nullable
    private ClockObject getScreenTimeClockObject(int eventID, int state) {
        for (int i = 0; i < screenClockHandlerList.size(); i++) {
            ClockObject clockObject = screenClockHandlerList.get(i);
            if (eventID == clockObject.eventID && clockObject.getPendantState() == state) {
                return clockObject;
            }
        }
        return null;
    }

    /**
     * Posts a what 0 message that fires at the next whole minute; AbsTimeHandler turns it into the
     * repeating what 1 chain.
     */
    private void startAbsClock(int eventID) {
        try {
            // Delay until the start of the next minute
            int startTimeLater = Calendar.getInstance().get(Calendar.SECOND);
            // Calendar.SECOND runs 0 to 59, so the delay is 60 minus the second: at second 45 the
            // message fires in 15 s, at second 0 it waits a full 60 s.
            if (startTimeLater < 60) {
                startTimeLater = 60 - startTimeLater;
            }
            Message message = new Message();
            message.what = 0;
            message.arg1 = eventID;
            absTimeHandler.sendMessageDelayed(message, startTimeLater * 1000);
            Logger3.INSTANCE.d(TAG, "startAbsClock : " + eventID + " startTimeLater  : " + startTimeLater + " ,size \uff1a " + absTimeClockHandlerList.size() + " start : " + Calendar.getInstance().get(Calendar.SECOND));
        } catch (Exception e) {
            Logger3.INSTANCE.e(TAG, "startAbsClock: ", e);
        }
    }

    /**
     * Nulling both handlers also makes any message still in flight return at its null check.
     */
    public void clearAllData() {
        clearClockList();
        setAbsTimeHandler(null);
        setScreenHandler(null);
    }

    /**
     * Each list is emptied only after its pending messages are removed, so no queued tick looks up
     * an object that has gone.
     */
    public void clearClockList() {
        if (absTimeClockHandlerList != null) {
            removeAbsCallbacksAndMessages();
            absTimeClockHandlerList.clear();
        }
        if (screenClockHandlerList != null) {
            removeScreenCallbacksAndMessages();
            screenClockHandlerList.clear();
        }
    }

    /**
     * Schedules the next what 1 tick for the event after delayed milliseconds; needs
     * absTimeHandler to be set.
     */
    public void looperAbsTimeClock(int eventID, long delayed) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = eventID;
        absTimeHandler.sendMessageDelayed(message, delayed);

    }

    /**
     * Cancels every pending absolute message, then restarts one absolute clock per event ID aligned
     * to the next minute.
     */
    public void notifyAllAbsClock() {
        // This also drops delayedMap, so the first tick of each restarted clock has no prior time
        // and always fires.
        removeAbsCallbacksAndMessages();
        if (absTimeHandler == null) {
            Logger3.INSTANCE.d(TAG, "notifyAllAbsClock   absTimeHandler == null ");
            setAbsTimeHandler(new AbsTimeHandler());
        }
        if (absTimeClockHandlerList != null) {
            for (int i = 0; i < absTimeClockHandlerList.size(); i++) {
                ClockObject clockObject = absTimeClockHandlerList.get(i);
                Logger3.INSTANCE.d(TAG, " notifyAllAbsClock eventID : " + clockObject.eventID + " , clockScreen.getDelayed   :" + clockObject.getDelayed());
                // One clock runs per event ID and finds the object of the current state at each
                // tick: a second one would tick early and stop every absolute clock.
                boolean started = false;
                for (int k = 0; k < i; k++) {
                    if (absTimeClockHandlerList.get(k).eventID == clockObject.eventID) {
                        started = true;
                        break;
                    }
                }
                if (!started) {
                    startAbsClock(clockObject.eventID);
                }
            }
        }
    }

    /**
     * An existing handler is kept and only its queue is emptied; one message per list entry is
     * then posted after that entry's delay in seconds, e.g. delayed 30 posts at 30 000 ms.
     */
    public void notifyAllScreenClock() {
        if (screenHandler == null) {
            setScreenHandler(new ScreenHandler());
        } else {
            removeScreenCallbacksAndMessages();
        }
        if (screenClockHandlerList != null) {
            for (int i = 0; i < screenClockHandlerList.size(); i++) {
                ClockObject clockObject = screenClockHandlerList.get(i);
                screenHandler.sendEmptyMessageDelayed(clockObject.eventID, clockObject.delayed * 1000);
            }
        }

    }

    /**
     * Clearing delayedMap here resets the last times of screen clocks too, since the map is
     * shared.
     */
    public void removeAbsCallbacksAndMessages() {
        if (absTimeHandler != null) {
            absTimeHandler.removeCallbacksAndMessages(null);
        }
        if (delayedMap != null) {
            delayedMap.clear();
            setDelayedMap(null);
        }
    }

    /**
     * Like the absolute version, this also resets the shared last times of the other family.
     */
    public void removeScreenCallbacksAndMessages() {
        if (screenHandler != null) {
            screenHandler.removeCallbacksAndMessages(null);
        }
        if (delayedMap != null) {
            delayedMap.clear();
            setDelayedMap(null);
        }
    }


    /**
     * A clock is added only when no clock with the same event ID exists for the controller's
     * current state. Duplicates are ignored. It is started unless its event ID already runs one.
     */
    public void setAbsClockHandlerList(ClockObject clockObject) {
        if (absTimeClockHandlerList == null) {
            setAbsTimeClockHandlerList(new ArrayList<>());
        }
        // The duplicate test compares against the controller's current state, not the state stored
        // in the new object.
        ClockObject existing = getAbsTimeClockObject(clockObject.eventID, controller.getPendantState());
        if (existing == null) {
            boolean started = false;
            // A running clock is only counted when the handler exists; with no handler every event
            // ID needs a fresh start.
            for (int k = 0; absTimeHandler != null && k < absTimeClockHandlerList.size(); k++) {
                if (absTimeClockHandlerList.get(k).eventID == clockObject.eventID) {
                    started = true;
                    break;
                }
            }
            absTimeClockHandlerList.add(clockObject);
            if (absTimeHandler == null) {
                setAbsTimeHandler(new AbsTimeHandler());
            }
            Logger3.INSTANCE.d(TAG, "setAbsClockHandlerList : " + controller.getPendantState() + " getState : getEventID :" + clockObject.getEventID()
                    + ",size: " + absTimeClockHandlerList.size() + "\uff0c getDelayed \uff1a " + clockObject.getDelayed());
            if (!started) {
                startAbsClock(clockObject.getEventID());
            }
        }
    }

    public void setAbsTimeClockHandlerList(List<ClockObject> absTimeClockHandlerList) {
        this.absTimeClockHandlerList = absTimeClockHandlerList;
    }

    public void setAbsTimeHandler(AbsTimeHandler absTimeHandler) {
        this.absTimeHandler = absTimeHandler;
    }

    public void setDelayedMap(Map<String, Long> delayedMap) {
        this.delayedMap = delayedMap;
    }

    public void setScreenClockHandlerList(List<ClockObject> screenClockHandlerList) {
        this.screenClockHandlerList = screenClockHandlerList;
    }

    public void setScreenHandler(ScreenHandler screenHandler) {
        this.screenHandler = screenHandler;
    }

    /**
     * Adds the object unless one with the same event ID already exists for the controller's
     * current state; it does not post a message, so notifyAllScreenClock starts it.
     */
    public void setScreenClockHandlerList(ClockObject clockObject) {
        if (screenClockHandlerList == null) {
            setScreenClockHandlerList(new ArrayList<>());
        }
        ClockObject clockObjectTmp = getScreenTimeClockObject(clockObject.eventID, controller.getPendantState());
        if (clockObjectTmp == null) {
            Logger3.INSTANCE.d(TAG, "setScreenClockHandlerList .add  : " + clockObject.getEventID()
                    + " ,getDelayed " + clockObject.getDelayed());
            screenClockHandlerList.add(clockObject);
        }

    }


    /**
     * One timed event: delayed is an interval in seconds, and pendantState is the state in which
     * an absolute clock uses this object.
     */
    public static class ClockObject {
        private ClockListener clockListener;
        private long delayed;
        private int eventID;
        private int pendantState;

        public ClockObject(int eventID, long delayed, ClockListener clockListener, int pendantState) {
            this.eventID = eventID;
            this.delayed = delayed;
            this.clockListener = clockListener;
            this.pendantState = pendantState;
        }

        public ClockListener getClockListener() {
            return this.clockListener;
        }

        public long getDelayed() {
            return this.delayed;
        }

        public int getEventID() {
            return this.eventID;
        }

        public int getPendantState() {
            return this.pendantState;
        }

        public void setClockListener(ClockListener clockListener) {
            this.clockListener = clockListener;
        }

        public void setDelayed(long delayed) {
            this.delayed = delayed;
        }

        public void setEventID(int eventID) {
            this.eventID = eventID;
        }

        public void setPendantState(int state) {
            this.pendantState = state;
        }

    }

    /**
     * Each message's what is the event ID; the first list entry with that ID is notified and
     * rescheduled.
     */
    class ScreenHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A handler that has been dropped ignores messages still delivered to it.
            if (screenHandler == null) {
                return;
            }
            try {
                if (delayedMap == null) {
                    setDelayedMap(new HashMap<>());
                }
                for (int i = 0; i < screenClockHandlerList.size(); i++) {
                    ClockObject clockObject = screenClockHandlerList.get(i);
                    if (msg.what == clockObject.eventID) {
                        long delayedTmp = 0;
                        long systemCurrentTimeMillis = System.currentTimeMillis();
                        // With no stored time the elapsed value becomes the whole epoch in
                        // seconds, so the first tick always passes.
                        if (delayedMap.get("" + clockObject.eventID) == null) {
                            delayedTmp = 0;
                        } else {
                            delayedTmp = delayedMap.get("" + clockObject.eventID);
                        }
                        long lastTime = systemCurrentTimeMillis - delayedTmp;
                        lastTime = lastTime / 1000;
                        // Elapsed time is in whole seconds: with delayed 60 and the last fire 59.5
                        // s ago, 59 is below 60, so every screen message is cancelled and the
                        // handler is dropped.
                        if (lastTime < clockObject.delayed) {
                            removeScreenCallbacksAndMessages();
                            setScreenHandler(null);
                            Logger3.INSTANCE.e(TAG, "ScreenHandler handleMessage return delayed : " + lastTime + " ,size : " + screenClockHandlerList.size());
                            return;
                        }
                        clockObject.clockListener.notifyClock();
                        Logger3.INSTANCE.d(TAG, String.format("ScreenHandler handleMessage eventID : %s , index: %d,  handleMessage delayed   :%s  ,size : %s ,clockScreen.delayed : %s",
                                clockObject.eventID, i, lastTime,
                                screenClockHandlerList.size(),
                                clockObject.delayed));

                        // The next tick is queued before the time is stored, and the store uses
                        // the time read before the listener ran.
                        screenHandler.sendEmptyMessageDelayed(clockObject.eventID, clockObject.delayed * 1000);
                        delayedMap.put(String.valueOf(clockObject.eventID), systemCurrentTimeMillis);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger3.INSTANCE.e(TAG, "handleMessage: ", e);
            }
        }

    }

    /**
     * Handles what 0, the minute-aligned start, and what 1, the repeating tick; arg1 carries the
     * event ID for both.
     */
    class AbsTimeHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (absTimeHandler == null) {
                return;
            }
            try {
                if (delayedMap == null) {
                    setDelayedMap(new HashMap<>());
                }
                Logger3.INSTANCE.d(TAG, "handleMessage PendantState:" + controller.getPendantState() + " : msg.what : " + msg.what);
                // The object is chosen by the state at tick time, so one event ID can drive
                // different listeners as the pendant state changes.
                ClockObject clockObject = getAbsTimeClockObject(msg.arg1, controller.getPendantState());

                // With no object for the current state nothing is rescheduled, and that event's
                // chain ends here.
                if (!objIsNotNull(clockObject)) {
                    return;
                }
                Logger3.INSTANCE.d(TAG, "handleMessage getEventID :" + clockObject.getEventID() + " : msg.what : " + msg.what);
                switch (msg.what) {
                    // The alignment tick does not notify; it only queues the first repeating tick
                    // delayed seconds later.
                    case 0:
                        if (objIsNotNull(clockObject)) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = clockObject.eventID;
                            absTimeHandler.sendMessageDelayed(message, clockObject.getDelayed() * 1000);
                        }
                        break;
                    case 1:
                        long currentTimeMillis = 0;
                        long systemCurrentTimeMillis = System.currentTimeMillis();
                        if (delayedMap.get("" + clockObject.eventID) == null) {
                            currentTimeMillis = 0;
                        } else {
                            currentTimeMillis = delayedMap.get("" + clockObject.eventID);
                        }
                        long delayedL = systemCurrentTimeMillis - currentTimeMillis;
                        delayedL = delayedL / 1000;
                        // Same rule as the screen clock: a tick under delayed whole seconds since
                        // the last one cancels every absolute message, clears delayedMap and drops
                        // the handler.
                        if (delayedL < clockObject.delayed) {
                            removeAbsCallbacksAndMessages();
                            setAbsTimeHandler(null);
                            Logger3.INSTANCE.d(TAG, "AbsTimeHandler handleMessage return delayed : " + delayedL + " , getEventID : " + clockObject.getEventID());
                            return;
                        }
                        clockObject.clockListener.notifyClock();
                        // Seconds become milliseconds for the next tick, e.g. delayed 60 gives 60
                        // 000 ms.
                        looperAbsTimeClock(clockObject.eventID, clockObject.getDelayed() * 1000);
                        delayedMap.put(String.valueOf(clockObject.eventID), systemCurrentTimeMillis);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger3.INSTANCE.e(TAG, "handleMessage: ", e);
            }
        }

        private boolean objIsNotNull(ClockObject clockObject) {
            return clockObject != null;
        }
    }
}
