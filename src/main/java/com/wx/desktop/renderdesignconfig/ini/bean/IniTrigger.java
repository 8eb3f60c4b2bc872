/*
 * Holds one trigger record made entirely of thirteen int fields, each with a plain getter and
 * setter and no validation or derived values. An instance comes from the implicit no-argument
 * constructor and is filled one field at a time; any field left unset reads as 0.
 */
package com.wx.desktop.renderdesignconfig.ini.bean;

public final class IniTrigger {
    private int coolTime;
    private int dayNum;
    private int friendLevel;
    /**
     * The accessors for iD are named getID and setID rather than following the field's spelling.
     */
    private int iD;
    /**
     * param1 to param4 are int slots whose meaning is not fixed by this class.
     */
    private int param1;
    private int param2;
    private int param3;
    private int param4;
    /**
     * percent is stored as a plain int with no range check, so values outside 0 to 100 are kept as
     * given.
     */
    private int percent;
    private int playNum;
    private int sceneNum;
    private int totalNum;
    private int type;

    public int getCoolTime() {
        return this.coolTime;
    }

    public int getDayNum() {
        return this.dayNum;
    }

    public int getFriendLevel() {
        return this.friendLevel;
    }

    public int getID() {
        return this.iD;
    }

    public int getParam1() {
        return this.param1;
    }

    public int getParam2() {
        return this.param2;
    }

    public int getParam3() {
        return this.param3;
    }

    public int getParam4() {
        return this.param4;
    }

    public int getPercent() {
        return this.percent;
    }

    public int getPlayNum() {
        return this.playNum;
    }

    public int getSceneNum() {
        return this.sceneNum;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Negative or zero values are accepted unchanged; no setter in this class clamps or rejects
     * input.
     */
    public void setCoolTime(int coolTime) {
        this.coolTime = coolTime;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public void setFriendLevel(int friendLevel) {
        this.friendLevel = friendLevel;
    }

    public void setID(int iD) {
        this.iD = iD;
    }

    public void setParam1(int param1) {
        this.param1 = param1;
    }

    public void setParam2(int param2) {
        this.param2 = param2;
    }

    public void setParam3(int param3) {
        this.param3 = param3;
    }

    public void setParam4(int param4) {
        this.param4 = param4;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setSceneNum(int sceneNum) {
        this.sceneNum = sceneNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints every field in an order different from declaration; since all are ints, unset fields
     * show as 0.
     */
    @Override
    public String toString() {
        return "IniTrigger{percent=" + this.percent + ", param4=" + this.param4 + ", param3=" + this.param3 + ", param2=" + this.param2 + ", param1=" + this.param1 + ", friendLevel=" + this.friendLevel + ", coolTime=" + this.coolTime + ", type=" + this.type + ", dayNum=" + this.dayNum + ", totalNum=" + this.totalNum + ", iD=" + this.iD + ", sceneNum=" + this.sceneNum + ", playNum=" + this.playNum + '}';
    }
}
