/*
 * Holds one scene record as plain mutable values: three strings and seven ints, each read through
 * a getter and written through a setter, with no checks between fields. An instance comes from the
 * implicit no-argument constructor and is then filled one field at a time, so the order of setter
 * calls does not matter. Only the string setters change their input, turning null into an empty
 * string.
 */
package com.wx.desktop.renderdesignconfig.ini.bean;

public final class IniScene {
    /**
     * The three string fields stay null until their setters run, because Java leaves unset object
     * fields null; after a setter call they hold a non-null value.
     */
    private String chargeExitCondition;
    private String chargeVideo;
    private int checkID;
    private String exitCondition;
    private int group;
    /**
     * isDefault is an int rather than a boolean, so any value is stored as given and this class
     * attaches no meaning to particular values.
     */
    private int isDefault;
    private int roleID;
    private int sceneID;
    private int sceneType;
    private int weight;

    public String getChargeExitCondition() {
        return chargeExitCondition;
    }

    public String getChargeVideo() {
        return chargeVideo;
    }

    public int getCheckID() {
        return checkID;
    }

    public String getExitCondition() {
        return exitCondition;
    }

    public int getGroup() {
        return group;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getRoleID() {
        return roleID;
    }

    public int getSceneID() {
        return sceneID;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Passing null stores an empty string, so a later getChargeExitCondition call returns ""
     * rather than null.
     */
    public void setChargeExitCondition(String chargeExitCondition) {
        if (chargeExitCondition == null) {
            chargeExitCondition = "";
        }
        this.chargeExitCondition = chargeExitCondition;
    }

    public void setChargeVideo(String chargeVideo) {
        if (chargeVideo == null) {
            chargeVideo = "";
        }
        this.chargeVideo = chargeVideo;
    }

    public void setCheckID(int checkID) {
        this.checkID = checkID;
    }

    public void setExitCondition(String exitCondition) {
        if (exitCondition == null) {
            exitCondition = "";
        }
        this.exitCondition = exitCondition;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setRoleID(int roleID) {
        this.roleID = roleID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Prints every field in an order different from declaration, with string values in single
     * quotes, so a never-set string shows as 'null'.
     */
    @Override
    public String toString() {
        return "IniScene{sceneID=" + this.sceneID + ", sceneType=" + this.sceneType + ", isDefault=" + this.isDefault + ", group=" + this.group + ", checkID=" + this.checkID + ", chargeExitCondition='" + this.chargeExitCondition + '\'' + ", chargeVideo='" + this.chargeVideo + '\'' + ", exitCondition='" + this.exitCondition + '\'' + ", roleID=" + this.roleID + ", weight=" + this.weight + '}';
    }
}
