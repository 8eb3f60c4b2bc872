/*
 * Reads the device battery state on demand and keeps the latest values in one shared
 * BatteryChargeInfo. Each query calls refreshBatteryInfo, which blocks the calling thread on a
 * Single with a 1500 ms timeout to get the battery-changed Intent. It then copies plug state, plug
 * type and level into that object. parseChargeType combines two extras from a broadcast Intent
 * with a fresh read to choose quick, slow or no charging. When no Intent can be read, the earlier
 * values stay in place.
 */
package com.wx.desktop.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.wx.desktop.common.bean.BatteryChargeInfo;
import com.wx.desktop.common.bean.ChargeAction;
import com.wx.desktop.common.bean.ChargeSpeedAction;
import com.wx.desktop.core.util.ContextUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.concurrent.TimeUnit;

import logging.Logger3;

import app.util.ReceiverRegistrationKt;

public class BatteryHelper {
    /**
     * Static flag written only through setCharging. It is separate from batteryInfo.isCharge,
     * which setBatteryCharging and each refresh update.
     */
    public static boolean isCharging = false;
    private static BatteryHelper instance;
    //bathMos电池信息
    private final BatteryChargeInfo batteryInfo = new BatteryChargeInfo();

    private BatteryHelper() {
    }

    /**
     * Lazily creates the single instance; the method is synchronized so that concurrent first
     * calls get the same object.
     */
    public synchronized static BatteryHelper getInstance() {
        if (null == instance) {
            instance = new BatteryHelper();
        }

        return instance;
    }

    @Nullable
    private static Intent getBatteryIntent(Context mContext) {
        Intent batteryIntent;
        try {
            // Any failure, including the timeout error, is caught below and becomes null, so
            // callers must handle a missing Intent.
            batteryIntent = Single.<Intent>create((emitter) -> {
                        fetchIntent(mContext, emitter);
                    })
                    .timeout(1500, TimeUnit.MILLISECONDS)
                    .blockingGet();
        } catch (Throwable e) {
            Logger3.Logger2.e("BatteryHelper", "getIntentTimeout: ", e);
            batteryIntent = null;
        }
        return batteryIntent;
    }

    private static void fetchIntent(Context mContext, SingleEmitter<Intent> emitter) throws Exception {
        try {
            // Passes a null receiver with the battery-changed filter and uses only the returned
            // Intent. If that Intent is null, the RxJava 2 emitter turns onSuccess into a
            // NullPointerException error, and getBatteryIntent returns null.
            Intent batteryIntent = ReceiverRegistrationKt.registerReceiverCompat(mContext, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), true);
            emitter.onSuccess(batteryIntent);
        } catch (Throwable e) {
            Logger3.Logger2.e("BatteryHelper", "getIntentTimeout: registerReceiverCompat ", e);
            emitter.onError(e);
        }
    }

    private void updateBatteryInfo(@Nullable Intent batteryStatus) {
        try {
            if (batteryStatus == null) {
                Logger3.Logger2.e("BatteryHelper", "battery status intent is null");
                return;
            }
            //获取充电状态
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            //获取充电类型
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            //设置充电状态
            batteryInfo.isCharge = plugged != 0;
            // Only USB, AC and wireless set chargeAction; any other plugged value, including 0
            // when unplugged, leaves the previous action in place.
            Logger3.Logger2.d("BatteryHelper", "获取充电状态:" + status + " ,batteryChargeInfo.isCharge : " + batteryInfo.isCharge);
            //设置充放电类型
            if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                //usb充电
                batteryInfo.chargeAction = ChargeAction.CHARGE_USB;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                //交流充电
                batteryInfo.chargeAction = ChargeAction.CHARGE_ACTION;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                //无线充电
                batteryInfo.chargeAction = ChargeAction.CHARGE_WIRELESS;
            }
            //剩余电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level divided by scale gives a fraction: level 45 with scale 100 is 0.45. Level 20
            // of 100 gives 0.2, which still counts as low power.
            batteryInfo.batteryPct = ((float) level) / scale;
            batteryInfo.isLowPower = batteryInfo.batteryPct <= 0.2f;
            Logger3.Logger2.d("BatteryHelper", "获取充电状态:" + status + " ,当前剩余电量 : " + batteryInfo.batteryPct + " ,isLowPower : " + batteryInfo.isLowPower);
        } catch (Exception e) {
            Logger3.Logger2.e("BatteryHelper", "batteryListener: ", e);
        }
    }

    public static void parseChargeType(Context context, Intent intent) {
        int fast = intent.getIntExtra("chargertechnology", 0);
        int powerFast = intent.getIntExtra("pps_chg_mode", 0);
        BatteryChargeInfo batteryChargeInfo = getInstance().refreshBatteryInfo(context);
        Logger3.Logger2.d("BatteryHelper", "充电广播:" + fast + "==" + batteryChargeInfo.chargeAction);
        // Quick only when chargertechnology is outside 0, 3 and 4 and pps_chg_mode is neither 1
        // nor 4. For example, 1 with mode 0 is quick, while 3 falls through. Otherwise the
        // refreshed plug state picks slow or out.
        if (fast != 0 && fast != 3 && fast != 4 && powerFast != 1 && powerFast != 4) {
            getInstance().setChargeSpeedAction("parseChargeType CHARGE_QUICK : " + fast, ChargeSpeedAction.CHARGE_QUICK);//快充
        } else if (batteryChargeInfo.isCharge) {
            getInstance().setChargeSpeedAction("parseChargeType CHARGE_SLOW : " + fast, ChargeSpeedAction.CHARGE_SLOW);//慢充
        } else {
            getInstance().setChargeSpeedAction("parseChargeType CHARGE_OUT : " + fast, ChargeSpeedAction.CHARGE_OUT);//没在充电
        }
    }


    public static void setCharging(boolean charging) {
        isCharging = charging;
    }

    public boolean isLowPower() {
        refreshBatteryInfo(ContextUtil.getApplication());
        // Compares the refreshed fraction against the same 0.2 threshold used for the isLowPower
        // field, so the two agree after a successful read.
        boolean lowPower = this.batteryInfo.batteryPct <= 0.2f;
        Logger3.Logger2.d("BatteryHelper", "isisLowPower : " + lowPower);
        return lowPower;
    }

    /**
     * 电池信息
     *
     * @return BatteryInfo
     */
    @Nullable
    public BatteryChargeInfo getBatteryInfo() {
        // Returns the shared object as last refreshed, without reading the battery again; callers
        // see later updates through the same reference.
        return this.batteryInfo;
    }

    /**
     * 返回电量百分比，取不到电量时默认100
     *
     * @return int
     */
    public int getBatteryPercent() {
        refreshBatteryInfo(ContextUtil.getApplication());
        float percent = this.batteryInfo.batteryPct * 100.0f;
        Logger3.Logger2.d("BatteryHelper", "getBatteryInt 获取电量 " + percent + ", 是否默认值：" + (percent == 0.0f));
        // Example: 0.457 becomes 45.7 and is truncated to 45; a fraction of exactly 0 reports 100.
        return percent == 0.0f ? 100 : (int) percent;
    }

    /**
     * 返回电池充点标志
     * <li>true:充电</li>
     * <li>false:不充电</li>
     *
     * @return boolean
     */
    @WorkerThread
    public boolean isBatteryCharging() {
        refreshBatteryInfo(ContextUtil.getApplication());
        Logger3.Logger2.d("BatteryHelper", "getBatteryIsCharge   " + this.batteryInfo.isCharge);
        return this.batteryInfo.isCharge;
    }

    /**
     * 获取充电快慢状态
     */
    public ChargeSpeedAction getChargeSpeedAction() {
        // Falls back to CHARGE_OUT and stores it, so later reads return that default until
        // parseChargeType or setChargeSpeedAction replaces it.
        if (this.batteryInfo.chargeSpeedAction == null) {
            this.batteryInfo.chargeSpeedAction = ChargeSpeedAction.CHARGE_OUT;
        }
        return this.batteryInfo.chargeSpeedAction;
    }

    public void setBatteryCharging(boolean isCharging) {
        this.batteryInfo.isCharge = isCharging;
        Logger3.Logger2.i("BatteryHelper", "setBatteryIsCharge   " + this.batteryInfo.isCharge);
    }


    public void setChargeSpeedAction(String from, ChargeSpeedAction chargeSpeedAction) {
        this.batteryInfo.chargeSpeedAction = chargeSpeedAction;
        Logger3.Logger2.i("BatteryHelper", from + " ,setChargeSpeedAction   " + this.batteryInfo.chargeSpeedAction);
    }

    @NonNull
    public BatteryChargeInfo refreshBatteryInfo(Context context) {
        // Returns the same shared object each time; a null Intent leaves its fields unchanged.
        Intent batteryIntent = getBatteryIntent(context);
        updateBatteryInfo(batteryIntent);
        return this.batteryInfo;
    }
}
