/*
 * Plain data holder for one pendant menu entry: an id and function type, an index and show value
 * for the desktop and for the lock screen, and three strings for image, description and dpInfo.
 * The string setters turn null into an empty string, so after a setter call the matching getter
 * never returns null; a string field never set stays null.
 */
package com.wx.desktop.common.ini.bean;

/**
 * menu
 */
public final class IniPendantMenu {

    private int funType;
    private int menuId;
    private int deskTopIndex;
    private int deskTopShow;
    private int lockScreenIndex;
    private int lockScreenShow;
    private String dpInfo;
    private String menuImg;
    private String description;

    public String getDescription() {
        return description;
    }

    public int getDeskTopIndex() {
        return deskTopIndex;
    }

    public int getDeskTopShow() {
        return deskTopShow;
    }

    public String getDpInfo() {
        return dpInfo;
    }

    public int getFunType() {
        return funType;
    }

    public int getLockScreenIndex() {
        return lockScreenIndex;
    }

    public int getLockScreenShow() {
        return lockScreenShow;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public void setDescription(String description) {
        // Null becomes "", so callers and toString see an empty string instead of null.
        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    public void setDeskTopIndex(int deskTopIndex) {
        this.deskTopIndex = deskTopIndex;
    }

    public void setDeskTopShow(int deskTopShow) {
        this.deskTopShow = deskTopShow;
    }

    public void setDpInfo(String dpInfo) {
        if (dpInfo == null) {
            this.dpInfo = "";
        } else {
            this.dpInfo = dpInfo;
        }

    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public void setLockScreenIndex(int lockScreenIndex) {
        this.lockScreenIndex = lockScreenIndex;
    }

    public void setLockScreenShow(int lockScreenShow) {
        this.lockScreenShow = lockScreenShow;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setMenuImg(String menuImg) {
        if (menuImg == null) {
            this.menuImg = "";
        } else {
            this.menuImg = menuImg;
        }
    }

    @Override
    public String toString() {
        // Lists every field by name on one line for logging; string fields appear in single
        // quotes, and unset ones print as null.
        return "IniPendantMenu{" +
                "menuImg='" + menuImg + '\'' +
                ", funType=" + funType +
                ", deskTopIndex=" + deskTopIndex +
                ", deskTopShow=" + deskTopShow +
                ", description='" + description + '\'' +
                ", menuId=" + menuId +
                ", lockScreenIndex=" + lockScreenIndex +
                ", lockScreenShow=" + lockScreenShow +
                ", dpInfo='" + dpInfo + '\'' +
                '}';
    }
}
