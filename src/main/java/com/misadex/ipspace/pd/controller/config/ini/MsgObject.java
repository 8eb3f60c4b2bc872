/*
 * Public fields for one message entry: IDs, cooldown, type, resources and weight; numbers default
 * to 0 and res to an empty string.
 */
package com.misadex.ipspace.pd.controller.config.ini;

public class MsgObject {
    /**
     * 权限ID
     */
    public int authorityId = 0;
    /**
     * cd 的时间
     */
    public int cdTime = 0;

    public int dialogueID = 0;

    public int actId = 0;

    public int indexUI = 0;

    public String interactionEventName;

    public int exceptionID = 0;
    public String msg;
    /**
     * 类型
     */
    public int msgType = 0;
    /**
     * 资源
     */
    public String res = "";

    /**
     * 背景资源
     */
    public String bgRes;
    /**
     * 权重
     */
    public int weight = 0;
}
