/*
 * Value object describing how a click is handled: whether a menu is shown or scaled, which jump
 * type applies and at what priority.
 */
package com.misadex.ipspace.pd.view.pojo;

public class ClickActionBean {

    public static final int JUMP_TYPE_BATHMOS_SETTINGS = 11;
    /**
     * 是否显示菜单
     */
    public boolean isShowMenu;
    /**
     * 是否缩放菜单
     */
    public boolean isScaleMenu;

    public int jumpType;

    public int priority;

    /**
     * The no-argument form leaves both flags false and jumpType and priority at 0, so jumpType
     * only equals JUMP_TYPE_BATHMOS_SETTINGS once it is set.
     */
    public ClickActionBean() {
    }

    @Override
    public String toString() {
        return "ClickActionBean{" +
                "isShowMenu=" + isShowMenu +
                ", isScaleMenu=" + isScaleMenu +
                ", jumpType=" + jumpType +
                ", priority=" + priority +
                '}';
    }

    public ClickActionBean(boolean isShowMenu,boolean isScaleMenu, int jumpType, int priority) {
        this.isShowMenu = isShowMenu;
        this.isScaleMenu = isScaleMenu;
        this.jumpType = jumpType;
        this.priority = priority;

    }
}
