/*
 * Holds one scene content row: sceneID, order, chargeStatus and relationType as ints, plus a
 * triggerID, four condition strings and six content strings. Each value is stored and read through
 * a matching setter and getter with no validation or cross-field logic. An instance comes from the
 * implicit no-argument constructor and is filled field by field. Every string setter maps null to
 * an empty string, while the int setters accept any value.
 */
package com.wx.desktop.renderdesignconfig.ini.bean;

public final class IniSceneContent {
    /**
     * Int fields default to 0 until set, so an unset order or sceneID reads as 0 and cannot be
     * told apart from an explicit 0.
     */
    private int chargeStatus;
    /**
     * The numbered condition and content fields are independent slots; nothing here links
     * condition1 to content1 or requires any of them to be filled.
     */
    private String condition1;
    private String condition2;
    private String condition3;
    private String condition4;
    private String content1;
    private String content2;
    private String content3;
    private String content4;
    private String content5;
    private String content6;
    private int order;
    private int relationType;
    private int sceneID;
    /**
     * Unlike sceneID, triggerID is a String, so the value is stored as given with no numeric
     * parsing.
     */
    private String triggerID;

    public int getChargeStatus() {
        return this.chargeStatus;
    }

    public String getCondition1() {
        return this.condition1;
    }

    public String getCondition2() {
        return this.condition2;
    }

    public String getCondition3() {
        return this.condition3;
    }

    public String getCondition4() {
        return this.condition4;
    }

    public String getContent1() {
        return this.content1;
    }

    public String getContent2() {
        return this.content2;
    }

    public String getContent3() {
        return this.content3;
    }

    public String getContent4() {
        return this.content4;
    }

    public String getContent5() {
        return this.content5;
    }

    public String getContent6() {
        return this.content6;
    }

    public int getOrder() {
        return this.order;
    }

    public int getRelationType() {
        return this.relationType;
    }

    public int getSceneID() {
        return this.sceneID;
    }

    public String getTriggerID() {
        return this.triggerID;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    /**
     * A null argument becomes "", so after this call getCondition1 never returns null; before any
     * call it returns null.
     */
    public void setCondition1(String condition1) {
        if (condition1 == null) {
            condition1 = "";
        }
        this.condition1 = condition1;
    }

    public void setCondition2(String condition2) {
        if (condition2 == null) {
            condition2 = "";
        }
        this.condition2 = condition2;
    }

    public void setCondition3(String condition3) {
        if (condition3 == null) {
            condition3 = "";
        }
        this.condition3 = condition3;
    }

    public void setCondition4(String condition4) {
        if (condition4 == null) {
            condition4 = "";
        }
        this.condition4 = condition4;
    }

    /**
     * The content setters follow the same null-to-empty rule as the condition setters, and the
     * other five repeat it.
     */
    public void setContent1(String content1) {
        if (content1 == null) {
            content1 = "";
        }
        this.content1 = content1;
    }

    public void setContent2(String content2) {
        if (content2 == null) {
            content2 = "";
        }
        this.content2 = content2;
    }

    public void setContent3(String content3) {
        if (content3 == null) {
            content3 = "";
        }
        this.content3 = content3;
    }

    public void setContent4(String content4) {
        if (content4 == null) {
            content4 = "";
        }
        this.content4 = content4;
    }

    public void setContent5(String content5) {
        if (content5 == null) {
            content5 = "";
        }
        this.content5 = content5;
    }

    public void setContent6(String content6) {
        if (content6 == null) {
            content6 = "";
        }
        this.content6 = content6;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }

    public void setTriggerID(String triggerID) {
        if (triggerID == null) {
            triggerID = "";
        }
        this.triggerID = triggerID;
    }

    /**
     * Lists all fifteen fields in an order unrelated to their declaration, wrapping each string
     * value in single quotes so an empty string shows as ''.
     */
    @Override
    public String toString() {
        return "IniSceneContent{order=" + this.order + ", condition1='" + this.condition1 + '\'' + ", condition2='" + this.condition2 + '\'' + ", condition3='" + this.condition3 + '\'' + ", condition4='" + this.condition4 + '\'' + ", sceneID=" + this.sceneID + ", content2='" + this.content2 + '\'' + ", content1='" + this.content1 + '\'' + ", content4='" + this.content4 + '\'' + ", chargeStatus=" + this.chargeStatus + ", content3='" + this.content3 + '\'' + ", content6='" + this.content6 + '\'' + ", triggerID='" + this.triggerID + '\'' + ", content5='" + this.content5 + '\'' + ", relationType=" + this.relationType + '}';
    }
}
