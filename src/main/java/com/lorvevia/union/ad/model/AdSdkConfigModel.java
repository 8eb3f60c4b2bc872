/*
 * Holds one SDK entry of an ad position: ids, ecpm, floor price, plan, timeout, SDK id and type,
 * session id and count. The vivo splash loader reads sessionId, planId and ads_id for each fill,
 * query, view and click report. The setters store values unchecked, so unset strings are null and
 * the numbers are 0.
 */
package com.lorvevia.union.ad.model;

public class AdSdkConfigModel {
    /**
     * 广告id
     */
    private String ads_id;
    /**
     * Ecpm
     */
    private int ecpm;
    /**
     * 兜底价
     */
    private double floor_price;
    /**
     * 广告计划id
     */
    private String planId;
    /**
     * 超时时间
     */
    private long request_timeout;
    /**
     * 广告sdk_id
     */
    private String sdk_id;
    /**
     * 广告sdk_type
     */
    private String sdk_type;
    /**
     * 请求id
     */
    private String sessionId;
    /**
     * 数量
     */
    private int total;

    public String getAds_id() {
        return ads_id;
    }

    public int getEcpm() {
        return ecpm;
    }

    public double getFloor_price() {
        return floor_price;
    }

    public String getPlanId() {
        return planId;
    }

    public long getRequest_timeout() {
        return request_timeout;
    }

    public String getSdk_id() {
        return sdk_id;
    }

    public String getSdk_type() {
        return sdk_type;
    }

    /**
     * Passed as the first argument of every report the vivo splash loader sends; null if it was
     * never set.
     */
    public String getSessionId() {
        return sessionId;
    }

    public int getTotal() {
        return total;
    }

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public void setFloor_price(double floor_price) {
        this.floor_price = floor_price;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setRequest_timeout(long request_timeout) {
        this.request_timeout = request_timeout;
    }

    public void setSdk_id(String sdk_id) {
        this.sdk_id = sdk_id;
    }

    public void setSdk_type(String sdk_type) {
        this.sdk_type = sdk_type;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
