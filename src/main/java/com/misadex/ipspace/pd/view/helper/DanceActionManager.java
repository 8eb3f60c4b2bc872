/*
 * Handles a dance tap on the pendant. It records the tap with the JS side and shows a cold-time
 * overlay. It then either posts a bubble event or sends a WALLPAPER_BIG_ACTION process event and
 * starts a countdown. UpdateHandler steps the shared progress field from 100 down to 0 every 200
 * ms and hides the overlay at the end; isReFlushing reads the same field.
 */
package com.misadex.ipspace.pd.view.helper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.datastore.SendEventHelper;
import app.util.NetworkUtil;

import com.misadex.ipspace.pd.controller.PendantController;
import com.misadex.ipspace.pd.view.widget.ColdTimeView;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.util.ContextUtil;

import logging.Logger3;

public class DanceActionManager {

    private UpdateHandler updateHandler;
    /**
     * 100 before any countdown and right after one is requested, 0 after a countdown completes;
     * values strictly between mean a countdown is running.
     */
    private int progress = 100;//当前进度

    public DanceActionManager() {
        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a Looper thread; its messages then update views on that thread.
        updateHandler = new UpdateHandler();
    }

    /**
     * Stops the countdown but leaves progress and the overlay as they are.
     */
    public void cancelUpdate() {
        updateHandler.removeCallbacksAndMessages(null);
    }

    public boolean isReFlushing() {
        final boolean b = progress < 100 && progress > 0;
        Logger3.Logger2.i("DanceActionMgr", " 更新进度中  isReFlush ： " + b);
        return b;
    }

    public void onFinish(ColdTimeView coldTimeView) {
        coldTimeView.setVisibility(View.GONE);
        updateHandler.removeCallbacksAndMessages(null);
        Logger3.Logger2.i("DanceActionMgr", " onFinish  ColdTime 了 ");
    }

    private long lastSendTime = 0;

    public void sendToBiZi(PendantController pendantController, ColdTimeView coldTimeView, ImageView imageView) {
        //给js发消息，统计点击
        pendantController.sendEventToJs("record_pendant_action_event", "dance");
        startProgress(coldTimeView, imageView);

        boolean inKeyguard = NetworkUtil.isKeyguardLocked(ContextUtil.getApplication());
        Logger3.Logger2.i("DanceActionMgr", "sendToBiZi isKeyguardLocked: " + inKeyguard);
        if (inKeyguard) {
            int qipaoId = 18;
            showQiPao(qipaoId);
            return;
        }
        boolean running = IWallpaperApi.Companion.get().isRunning();
        if (running) {
            long lastPerformTime = SpUtils.getLastPerformTime();
            long delayTime = System.currentTimeMillis() - lastPerformTime;
            // A 20-second throttle kept through SpUtils: a last perform 5000 ms ago shows bubble 2
            // and returns. A negative difference, as from a clock set back, is not throttled.
            if (delayTime >= 0 && delayTime < 20000) {
                int qipaoId = 2;
                showQiPao(qipaoId);
                Logger3.Logger2.d("DanceActionMgr", " 发送消息频繁 delayTime   " + delayTime);
                return;
            }
            progress = 100;
            final EventActionBean eventBean = new EventActionBean();
            eventBean.eventFlag = "WALLPAPER_BIG_ACTION";
            SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventBean);
            // The first tick comes after 200 ms. With 100 decrements plus a final tick that calls
            // onFinish, the overlay hides about 20.2 s later, roughly the throttle window.
            updateHandler.sendEmptyMessageDelayed(0, 200);
            SpUtils.saveLastPerformTime(System.currentTimeMillis());
        } else {
            Logger3.Logger2.w("DanceActionMgr", "sendToBiZi 没有设置壁纸 ");
            int qipaoId = 3;
            showQiPao(qipaoId);
        }
    }

    private void showQiPao(int qipaoId) {
        Logger3.Logger2.i("DanceActionMgr", "showQiPao  qiPaoid: " + qipaoId);
        final EventActionBean eventBean = new EventActionBean();
        eventBean.eventFlag = "show_te_shu_qi_pao";
        eventBean.eventData = qipaoId;
        SendEventHelper.sendEventBus(eventBean);
    }

    public void startProgress(ColdTimeView coldTimeView, ImageView imageView) {
        updateHandler.bind(coldTimeView, imageView);
    }

    class UpdateHandler extends Handler {

        private ColdTimeView coldTimeView;
        private ImageView imageView;

        public void bind(ColdTimeView view, ImageView imageView) {
            this.coldTimeView = view;
            this.imageView = imageView;
            view.setView(imageView);
            coldTimeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // At 100 the view is first zeroed and then set to 99. Each later tick lowers progress
            // by one and reschedules itself until 0 is reached.
            if (progress > 0) {
                if (progress == 100) {
                    coldTimeView.setmProgress(0);
                }
                progress = progress - 1;
                coldTimeView.setmProgress(progress);
                coldTimeView.refresh();
                sendEmptyMessageDelayed(0, 200);
            } else {
                onFinish(coldTimeView);
            }
            Logger3.Logger2.d("DanceActionMgr", "UpdateHandler 更新进度了  " + progress);
        }
    }
}
