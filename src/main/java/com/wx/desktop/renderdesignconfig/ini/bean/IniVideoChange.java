/*
 * Holds one video change record: six checkParam strings and a triggerID string, plus six ints: iD,
 * changeType, order, playEnd, needSecondRes and openDialogueTrigger. Each field has a getter and a
 * setter with no validation or interplay, and an instance is filled field by field after the
 * implicit no-argument constructor. The seven string setters turn null into an empty string; the
 * int setters store any value.
 */
package com.wx.desktop.renderdesignconfig.ini.bean;

public final class IniVideoChange {
    private int changeType;
    /**
     * The check parameters are strings, not ints, so any text is stored as given; a parameter
     * whose setter was never called stays null.
     */
    private String checkParam1;
    private String checkParam2;
    private String checkParam3;
    private String checkParam4;
    private String checkParam5;
    private String checkParam6;
    private int iD;
    /**
     * needSecondRes, openDialogueTrigger and playEnd are ints rather than booleans, so values
     * other than 0 and 1 are kept unchanged.
     */
    private int needSecondRes;
    private int openDialogueTrigger;
    private int order;
    private int playEnd;
    /**
     * triggerID is a String here, as in the scene content record, while iD is an int.
     */
    private String triggerID;

    public int getChangeType() {
        return changeType;
    }

    public String getCheckParam1() {
        return checkParam1;
    }

    public String getCheckParam2() {
        return checkParam2;
    }

    public String getCheckParam3() {
        return checkParam3;
    }

    public String getCheckParam4() {
        return checkParam4;
    }

    public String getCheckParam5() {
        return checkParam5;
    }

    public String getCheckParam6() {
        return checkParam6;
    }

    public int getID() {
        return iD;
    }

    public int getNeedSecondRes() {
        return needSecondRes;
    }

    public int getOpenDialogueTrigger() {
        return openDialogueTrigger;
    }

    public int getOrder() {
        return order;
    }

    public int getPlayEnd() {
        return playEnd;
    }

    public String getTriggerID() {
        return triggerID;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /**
     * Null becomes "", so a caller that only checks for emptiness treats an explicit null and an
     * empty value the same way.
     */
    public void setCheckParam1(String checkParam1) {
        if (checkParam1 == null) {
            checkParam1 = "";
        }
        this.checkParam1 = checkParam1;
    }

    public void setCheckParam2(String checkParam2) {
        if (checkParam2 == null) {
            checkParam2 = "";
        }
        this.checkParam2 = checkParam2;
    }

    public void setCheckParam3(String checkParam3) {
        if (checkParam3 == null) {
            checkParam3 = "";
        }
        this.checkParam3 = checkParam3;
    }

    public void setCheckParam4(String checkParam4) {
        if (checkParam4 == null) {
            checkParam4 = "";
        }
        this.checkParam4 = checkParam4;
    }

    public void setCheckParam5(String checkParam5) {
        if (checkParam5 == null) {
            checkParam5 = "";
        }
        this.checkParam5 = checkParam5;
    }

    public void setCheckParam6(String checkParam6) {
        if (checkParam6 == null) {
            checkParam6 = "";
        }
        this.checkParam6 = checkParam6;
    }

    /**
     * Like the other int setters, this one accepts negative and zero values without checks.
     */
    public void setID(int iD) {
        this.iD = iD;
    }

    public void setNeedSecondRes(int needSecondRes) {
        this.needSecondRes = needSecondRes;
    }

    public void setOpenDialogueTrigger(int openDialogueTrigger) {
        this.openDialogueTrigger = openDialogueTrigger;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPlayEnd(int playEnd) {
        this.playEnd = playEnd;
    }

    public void setTriggerID(String triggerID) {
        if (triggerID == null) {
            triggerID = "";
        }
        this.triggerID = triggerID;
    }

    /**
     * Lists all thirteen fields in an order unrelated to declaration, with string values in single
     * quotes; checkParam4 comes before checkParam1 in the output.
     */
    @Override
    public String toString() {
        return "IniVideoChange{order=" + this.order + ", checkParam4='" + this.checkParam4 + '\'' + ", checkParam3='" + this.checkParam3 + '\'' + ", checkParam2='" + this.checkParam2 + '\'' + ", checkParam1='" + this.checkParam1 + '\'' + ", playEnd=" + this.playEnd + ", changeType=" + this.changeType + ", needSecondRes=" + this.needSecondRes + ", triggerID='" + this.triggerID + '\'' + ", openDialogueTrigger=" + this.openDialogueTrigger + ", iD=" + this.iD + ", checkParam6='" + this.checkParam6 + '\'' + ", checkParam5='" + this.checkParam5 + '\'' + '}';
    }
}
