/*
 * Message for a speech bubble: its text, display duration, background image prefix, style type and
 * dialog details such as corner image, link and show id. Instances come from the full constructor
 * or from create, which copies selected fields of a BoxBean.
 */
package com.misadex.ipspace.pd.view.pojo;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 气泡对话框消息
 * <p>
 */
public class TextBubble {

    /**
     * 3 * 1000 evaluates to 3000, in the same unit as duration.
     */
    public static final long DEFAULT_BUBBLE_DURATION = 3 * 1000;    //default duration

    public long duration;
    public String msg;               //消息体中的文字

    public String bgImageResNamePrefix;              //背景图片资源名前缀
    //气泡对话框样式类型
    public int type;
    /**
     * With CLASS retention this annotation is seen only by lint and the compiler, not at run time;
     * it marks int parameters that should be TYPE_COMMON or TYPE_STORY.
     */
    @IntDef(value = {TYPE_COMMON, TYPE_STORY})
    @Retention(RetentionPolicy.CLASS)
    public @interface Type {

    }

    public static final int TYPE_COMMON = 0;     //普通对话
    public static final int TYPE_STORY = 1;      //剧情对话
    public int dialogId;            //对话框id
    public String cornerImg;        //角标img
    public String dpLink;
    public int showId;


    /**
     * Field mapping: boxBg becomes the background prefix, txtType the type, picType the dialogId
     * and btnFun1 the link, while cornerImg and showId carry over; a null boxBean throws
     * NullPointerException.
     */
    public static TextBubble create(long duration, String msg, BoxBean boxBean) {
        return new TextBubble(duration, msg, boxBean.boxBg, boxBean.txtType, boxBean.picType, boxBean.cornerImg, boxBean.btnFun1, boxBean.showId);
    }

    @Override
    public String toString() {
        return "TextBubble{" +
                "duration=" + duration +
                ", msg='" + msg + '\'' +
                ", bgImg='" + bgImageResNamePrefix + '\'' +
                ", type=" + type +
                ", dialogId=" + dialogId +
                ", cornerImg='" + cornerImg + '\'' +
                ", dp='" + dpLink + '\'' +
                ", showId=" + showId +
                '}';
    }

    public TextBubble() {
    }

    public TextBubble(long duration, String msg, String bgImageResNamePrefix, @Type int type, int dialogId, String cornerImg, String dp, int showId) {
        this.duration = duration;
        this.msg = msg;
        this.bgImageResNamePrefix = bgImageResNamePrefix;
        this.type = type;
        this.dialogId = dialogId;
        this.cornerImg = cornerImg;
        this.dpLink = dp;
        this.showId = showId;
    }
}
