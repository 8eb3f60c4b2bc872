/*
 * Plain data holder with public fields for one push box message: ids for index, display, role and
 * plan, a style, the message text, background and corner images, two buttons each with image, text
 * and function strings, and a showTime.
 */
package com.wx.desktop.common.ini.bean;

/**
 * 推送盒
 */
public class IniPushBoxBean {
    public int indexId;
    public int showId;
    public int roleId;
    public int index;
    public int style;
    public String msgStr;
    public String bgImg;
    public String cornerImg;
    public String btnImg1;
    public String btnImg2;
    public String btnTxt1;
    public String btnTxt2;
    public String btnFun1;
    public String btnFun2;
    public long showTime;
    public int planId;

    @Override
    public String toString() {
        // Builds a one-line debug text; every string field except msgStr is wrapped in single
        // quotes.
        return "IniPushBoxBean{"
                + "indexId=" + indexId
                + "showId=" + showId
                + ", roleId=" + roleId
                + ", index=" + index
                + ", style=" + style
                + ", msgStr=" + msgStr
                + ", bgImg='" + bgImg + '\''
                + ", cornerImg='" + cornerImg + '\''
                + ", btnImg1='" + btnImg1 + '\''
                + ", btnImg2='" + btnImg2 + '\''
                + ", btnTxt1='" + btnTxt1 + '\''
                + ", btnTxt2='" + btnTxt2 + '\''
                + ", btnFun1='" + btnFun1 + '\''
                + ", btnFun2='" + btnFun2 + '\''
                + ", showTime=" + showTime
                + ", planId=" + planId
                + '\'' + '}';
    }
}
