/*
 * Plain data holder for one dialog box: up to three text lines, background, corner and button
 * images, button texts and actions, plus display values such as showTime, priority and planId.
 * Every field is public and mutable, and TextBubble.create reads boxBg, txtType, picType,
 * cornerImg, btnFun1 and showId from it.
 */
package com.misadex.ipspace.pd.view.pojo;

/**
 * <p>
 * 对话框相关信息
 * <p>
 */

public class BoxBean {
    public int boxType;
    public String txt;
    public String txt2;
    public String txt3;
    public String boxBg;

    public long showTime;

    public int picType;
    public int priority;
    public int txtType;

    public String qpPic;

    public int showId;
    public String cornerImg;
    public String btnImg1;
    public String btnImg2;
    public String btnTxt1;
    public String btnTxt2;
    public String btnFun1;
    public String btnFun2;
    public int planId;
    public String playChain;
    /*对话框id*/
    public int popId;
    public int fromConfigType;

    /**
     * These two start as empty strings rather than null, so callers can compare or concatenate
     * them without a null check; every other reference field starts null.
     */
    public String functionOneType = "";
    public String functionTwoType = "";


    /**
     * Output covers boxType through planId; playChain, popId, fromConfigType and the two function
     * types are not printed.
     */
    @Override
    public String toString() {
        return "BoxBean{" +
                "boxType=" + boxType +
                ", txt='" + txt + '\'' +
                ", txt2='" + txt2 + '\'' +
                ", txt3='" + txt3 + '\'' +
                ", boxBg='" + boxBg + '\'' +
                ", showTime=" + showTime +
                ", picType=" + picType +
                ", priority=" + priority +
                ", txtType=" + txtType +
                ", qpPic='" + qpPic + '\'' +
                ", showId=" + showId +
                ", cornerImg='" + cornerImg + '\'' +
                ", btnImg1='" + btnImg1 + '\'' +
                ", btnImg2='" + btnImg2 + '\'' +
                ", btnTxt1='" + btnTxt1 + '\'' +
                ", btnTxt2='" + btnTxt2 + '\'' +
                ", btnFun1='" + btnFun1 + '\'' +
                ", btnFun2='" + btnFun2 + '\'' +
                ", planId='" + planId + '\'' +
                '}';
    }
}
