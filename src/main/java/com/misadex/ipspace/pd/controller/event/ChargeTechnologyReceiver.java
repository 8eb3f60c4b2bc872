/*
 * Hands each received broadcast and its context to BatteryHelper.parseChargeType, which does all
 * the charge-type parsing; the receiver keeps no state.
 */
package com.misadex.ipspace.pd.controller.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wx.desktop.common.util.BatteryHelper;

public class ChargeTechnologyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryHelper.parseChargeType(context, intent);

    }

}
