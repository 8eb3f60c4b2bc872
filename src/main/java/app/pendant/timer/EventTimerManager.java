/*
 * Runs two sets of repeating timers for event entries on Android Handlers, calling each entry's
 * ClockCallback once per interval. Absolute clocks begin at the next whole minute and, at each
 * tick, look up the entry whose state equals the PendantController's current state. Screen clocks
 * repeat every interval from startScreenClocks and carry the event id in message.what. Both sets
 * share lastFireTimes, which holds each event's last fire time, and a tick that comes too early
 * stops its whole set. Screen entries run only after startScreenClocks, and reset stops and clears
 * everything.
 */
package app.pendant.timer;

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

import logging.LogUtils;

public class EventTimerManager {
    public interface ClockCallback {
        void onFire();
    }

    /**
     * Holds an event id, a repeat interval in seconds (multiplied by 1000 for Handler delays) and
     * a state; absolute lookups compare that state with the pendant's current state, and the
     * screen handler ignores it.
     */
    public static class ClockEntry {
        private int eventId;
        private long delaySeconds;
        private ClockCallback callback;
        private int state;

        public ClockEntry(int eventId, long delaySeconds, ClockCallback callback, int state) {
            this.eventId = eventId;
            this.delaySeconds = delaySeconds;
            this.callback = callback;
            this.state = state;
        }

        public long getDelaySeconds() {
            return delaySeconds;
        }

        public int getEventId() {
            return eventId;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Handles two message kinds, both with the event id in arg1. what=0 is the minute-aligned
     * start tick and only schedules the first what=1 after the entry's interval; what=1 fires the
     * callback and schedules the next what=1.
     */
    class AbsTimeHandler extends Handler {
        AbsTimeHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            ClockEntry clockEntry;
            super.handleMessage(message);
            // Once absTimeHandler is set to null, any message still delivered here is ignored.
            if (absTimeHandler == null) {
                return;
            }
            try {
                if (lastFireTimes == null) {
                    setLastFireTimes(new HashMap<>());
                }
                LogUtils.Logger.d("EventTimer", "handleMessage PendantState:" + pendantController.getPendantState() + " : msg.what : " + message.what);
                // The entry is looked up with the current pendant state, so if the state has
                // changed to one with no entry for this id, the chain ends without rescheduling.
                clockEntry = findAbsClock(message.arg1, pendantController.getPendantState());
                if (!isValid(clockEntry)) {
                    return;
                }
                LogUtils.Logger.d("EventTimer", "handleMessage getEventID :" + clockEntry.getEventId() + " : msg.what : " + message.what);
                int what = message.what;
                if (what != 0) {
                    if (what != 1) {
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // A missing last fire time counts as 0, so the first what=1 tick always fires.
                    // Example: interval 60 s and last fire 30 s ago give elapsed 30 < 60, so every
                    // absolute clock is stopped and none runs again until notifyAllAbsClock or
                    // addAbsClock.
                    long elapsedSeconds = (currentTimeMillis - (lastFireTimes.get(clockEntry.eventId + "") == null ? 0L : lastFireTimes.get(clockEntry.eventId + "").longValue())) / 1000;
                    if (elapsedSeconds < clockEntry.delaySeconds) {
                        stopAbsClocks();
                        setAbsTimeHandler(null);
                        LogUtils.Logger.d("EventTimer", "AbsTimeHandler handleMessage return delayed : " + elapsedSeconds + " , getEventID : " + clockEntry.getEventId());
                        return;
                    }
                    // The stored time is taken before the callback, so the next tick, sent one
                    // interval later, normally passes the elapsed check.
                    clockEntry.callback.onFire();
                    sendAbsMessageDelayed(clockEntry.eventId, clockEntry.getDelaySeconds() * 1000);
                    lastFireTimes.put(String.valueOf(clockEntry.eventId), currentTimeMillis);
                } else if (isValid(clockEntry)) {
                    Message repeatMessage = new Message();
                    repeatMessage.what = 1;
                    repeatMessage.arg1 = clockEntry.eventId;
                    absTimeHandler.sendMessageDelayed(repeatMessage, clockEntry.getDelaySeconds() * 1000);
                }
            } catch (Exception e) {
                LogUtils.Logger.e("EventTimer", "handleMessage: ", e);
            }
        }

        private boolean isValid(ClockEntry clockEntry) {
            return clockEntry != null;
        }
    }

    /**
     * message.what carries the event id. The first screen entry with that id handles the message,
     * whatever its state, and the loop returns after that one entry.
     */
    class ScreenHandler extends Handler {
        ScreenHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (screenHandler == null) {
                return;
            }
            try {
                if (lastFireTimes == null) {
                    setLastFireTimes(new HashMap<>());
                }
                for (int i = 0; i < EventTimerManager.this.screenClocks.size(); i++) {
                    ClockEntry clockEntry = EventTimerManager.this.screenClocks.get(i);
                    if (message.what == clockEntry.eventId) {
                        long currentTimeMillis = System.currentTimeMillis();
                        long elapsedSeconds = (currentTimeMillis - (EventTimerManager.this.lastFireTimes.get(clockEntry.eventId + "") == null ? 0L : EventTimerManager.this.lastFireTimes.get(clockEntry.eventId + "").longValue())) / 1000;
                        // A tick sooner than the entry's interval since its last fire stops all
                        // screen clocks and drops the handler; startScreenClocks makes a new one.
                        if (elapsedSeconds < clockEntry.delaySeconds) {
                            stopScreenClocks();
                            setScreenHandler(null);
                            LogUtils.Logger.e("EventTimer", "ScreenHandler handleMessage return delayed : " + elapsedSeconds + " ,size : " + EventTimerManager.this.screenClocks.size());
                            return;
                        }
                        clockEntry.callback.onFire();
                        LogUtils.Logger.d("EventTimer", String.format("ScreenHandler handleMessage eventID : %s , index: %d,  handleMessage delayed   :%s  ,size : %s ,clockScreen.delayed : %s", Integer.valueOf(clockEntry.eventId), Integer.valueOf(i), Long.valueOf(elapsedSeconds), Integer.valueOf(EventTimerManager.this.screenClocks.size()), Long.valueOf(clockEntry.delaySeconds)));
                        screenHandler.sendEmptyMessageDelayed(clockEntry.eventId, clockEntry.delaySeconds * 1000);
                        lastFireTimes.put(String.valueOf(clockEntry.eventId), currentTimeMillis);
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.Logger.e("EventTimer", "handleMessage: ", e);
            }
        }
    }

    /**
     * Both lists stay null until the first add or set call, and the lookups in the handlers need
     * them set.
     */
    public List<ClockEntry> absClocks;
    public List<ClockEntry> screenClocks;
    private final PendantController pendantController;
    private AbsTimeHandler absTimeHandler;
    private ScreenHandler screenHandler;
    /**
     * Maps the event id as a decimal string to the wall-clock millis of its last fire. Both
     * handlers share it, so stopping either set of clocks clears the other set's times too, and
     * their next tick passes the elapsed check.
     */
    private Map<String, Long> lastFireTimes;

    public EventTimerManager(PendantController pendantController) {
        this.pendantController = pendantController;
    }

    @Nullable
    private EventTimerManager.ClockEntry findAbsClock(int eventID, int state) {
        for (int i = 0; i < absClocks.size(); i++) {
            ClockEntry clockEntry = absClocks.get(i);
            LogUtils.Logger.d("EventTimer", " getAbsTimeClockObject : " + eventID + " | " + state + " getAbsTimeClockObject" + clockEntry.getEventId() + " | " + clockEntry.getState());
            if (eventID == clockEntry.eventId && clockEntry.getState() == state) {
                return clockEntry;
            }
        }
        return null;
    }

    @Nullable
    private EventTimerManager.ClockEntry findScreenClock(int eventID, int state) {
        for (int i = 0; i < screenClocks.size(); i++) {
            ClockEntry clockEntry = screenClocks.get(i);
            if (eventID == clockEntry.eventId && clockEntry.getState() == state) {
                return clockEntry;
            }
        }
        return null;
    }

    private void startAbsClock(int eventID) {
        try {
            // Delays the first tick to the next whole minute: at second 45 the delay is 15 s, and
            // at second 0 it is a full 60 s.
            int second = Calendar.getInstance().get(Calendar.SECOND);
            if (second <= 59) {
                second = 60 - second;
            }
            Message message = new Message();
            message.what = 0;
            message.arg1 = eventID;
            absTimeHandler.sendMessageDelayed(message, second * 1000);
            LogUtils.Logger.d("EventTimer", "startAbsClock : " + eventID + " startTimeLater  : " + second + " ,size ： " + absClocks.size() + " start : " + Calendar.getInstance().get(Calendar.SECOND));
        } catch (Exception e) {
            LogUtils.Logger.e("EventTimer", "startAbsClock: ", e);
        }
    }

    /**
     * Stops and empties both lists, then drops both handlers so that leftover messages are
     * ignored.
     */
    public void reset() {
        clearAll();
        setAbsTimeHandler(null);
        setScreenHandler(null);
    }

    public void clearAll() {
        if (absClocks != null) {
            stopAbsClocks();
            this.absClocks.clear();
        }
        if (screenClocks != null) {
            stopScreenClocks();
            this.screenClocks.clear();
        }
    }

    /**
     * Needs absTimeHandler to be set; the handler calls this to schedule the next what=1 tick.
     */
    public void sendAbsMessageDelayed(int eventID, long delayMillis) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = eventID;
        absTimeHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Cancels every pending absolute message first so no chain runs twice, then starts one chain
     * per distinct event id. An entry is skipped when an earlier index has its id, so ids [3, 5,
     * 3] start clocks for 3 and 5 only.
     */
    public void notifyAllAbsClock() {
        stopAbsClocks();
        if (absTimeHandler == null) {
            LogUtils.Logger.d("EventTimer", "notifyAllAbsClock   absTimeHandler == null ");
            setAbsTimeHandler(new AbsTimeHandler());
        }
        if (absClocks != null) {
            for (int i = 0; i < absClocks.size(); i++) {
                ClockEntry clockEntry = absClocks.get(i);
                LogUtils.Logger.d("EventTimer", " notifyAllAbsClock eventID : " + clockEntry.eventId + " , clockScreen.getDelayed   :" + clockEntry.getDelaySeconds());
                boolean started = false;
                for (int k = 0; k < i; k++) {
                    if (absClocks.get(k).eventId == clockEntry.eventId) {
                        started = true;
                        break;
                    }
                }
                if (!started) {
                    startAbsClock(clockEntry.eventId);
                }
            }
        }
    }

    /**
     * A new handler has nothing queued, and an existing one is cleared first so a repeat call does
     * not double the ticks. Each entry's first tick comes one full interval after this call.
     */
    public void startScreenClocks() {
        if (screenHandler == null) {
            setScreenHandler(new ScreenHandler());
        } else {
            stopScreenClocks();
        }
        if (screenClocks != null) {
            for (int i = 0; i < screenClocks.size(); i++) {
                ClockEntry clockEntry = screenClocks.get(i);
                screenHandler.sendEmptyMessageDelayed(clockEntry.eventId, clockEntry.delaySeconds * 1000);
            }
        }
    }

    /**
     * Besides removing queued messages, this discards lastFireTimes; the handlers make a new map
     * on their next message.
     */
    public void stopAbsClocks() {
        Handler handler = absTimeHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Map<String, Long> map = lastFireTimes;
        if (map != null) {
            map.clear();
            setLastFireTimes(null);
        }
    }

    public void stopScreenClocks() {
        Handler handler = screenHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Map<String, Long> map = lastFireTimes;
        if (map != null) {
            map.clear();
            setLastFireTimes(null);
        }
    }

    /**
     * Duplicates are judged by event id and the current pendant state, not the entry's own state.
     * A new entry starts its minute-aligned clock at once, unless its event id already has one.
     */
    public void addAbsClock(ClockEntry clockEntry) {
        if (this.absClocks == null) {
            setAbsClockList(new ArrayList<>());
        }
        if (findAbsClock(clockEntry.eventId, pendantController.getPendantState()) == null) {
            // One clock runs per event id and finds the entry of the current state at each tick,
            // as in notifyAllAbsClock: a second one would tick early and stop every absolute clock.
            boolean started = false;
            // With no handler yet, no clock can be running, so the check is skipped and started
            // stays false.
            for (int k = 0; absTimeHandler != null && k < absClocks.size(); k++) {
                if (absClocks.get(k).eventId == clockEntry.eventId) {
                    started = true;
                    break;
                }
            }
            this.absClocks.add(clockEntry);
            // The handler must exist before startAbsClock, which sends to it.
            if (absTimeHandler == null) {
                setAbsTimeHandler(new AbsTimeHandler());
            }
            LogUtils.Logger.d("EventTimer", "setAbsClockHandlerList : " + pendantController.getPendantState() + " getState : getEventID :" + clockEntry.getEventId() + ",size: " + absClocks.size() + "， getDelayed ： " + clockEntry.getDelaySeconds());
            if (!started) {
                startAbsClock(clockEntry.getEventId());
            }
        }
    }

    public void setAbsClockList(List<ClockEntry> list) {
        this.absClocks = list;
    }

    public void setAbsTimeHandler(AbsTimeHandler absTimeHandler) {
        this.absTimeHandler = absTimeHandler;
    }

    public void setLastFireTimes(Map<String, Long> map) {
        this.lastFireTimes = map;
    }

    /**
     * Adds the entry only if no entry has this id with the current pendant state. Nothing is
     * scheduled here, so the entry ticks only after startScreenClocks.
     */
    public void addScreenClock(ClockEntry clockEntry) {
        if (this.screenClocks == null) {
            setScreenClockList(new ArrayList<>());
        }
        if (findScreenClock(clockEntry.eventId, pendantController.getPendantState()) == null) {
            LogUtils.Logger.d("EventTimer", "setScreenClockHandlerList .add  : " + clockEntry.getEventId() + " ,getDelayed " + clockEntry.getDelaySeconds());
            this.screenClocks.add(clockEntry);
        }
    }

    public void setScreenClockList(List<ClockEntry> list) {
        this.screenClocks = list;
    }

    public void setScreenHandler(ScreenHandler screenHandler) {
        this.screenHandler = screenHandler;
    }
}
