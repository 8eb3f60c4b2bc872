package com.misadex.ipspace.wallpaper.event;

import androidx.annotation.Keep;

/**
 * 交互事件类型。
 */
@Keep
public enum InteractionEventType {
    /** 未设置 */
    NOT_SET(-9999),
    /**
     * 无
         */
 NONE(0),
 /**
  * 亮屏
       */
 SCREEN_ON(1),
 /**
  * 解锁
       */
 UNLOCK(2),
 /**
  * 左滑（向左翻壁纸）
       */
 FLIP_LEFT(3),
 /**
  * 右滑（向右翻壁纸）
       */
 FLIP_RIGHT(4),
 /**
  * 低电量提醒
       */
 LOW_POWER(5),
 /**
  * 开始充电
       */
 CHARGE_START(6),
 /**
  * 结束充电
       */
 CHARGE_END(7),
 /**
  * 返回桌面
       */
 BACK_DESKTOP(8),
 /**
  * 进入 APP
       */
 ENTER_APP(9),
 /**
  * 息屏
       */
 SCREEN_OFF(100),
 /**
  * 快速充电
       */
 QUICK_CHARGE(101);

    /**
     * Values are not contiguous: 0 to 9, then 100 and 101; NOT_SET uses -9999, which no other
     * constant shares.
     */
    private final int value;

    InteractionEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
