/*
 * Holds one ad position's settings: category, floor price, log server, plan id, request timeout
 * and its list of per-SDK configs. Fields are public and also have getter and setter pairs, with
 * no validation, so unset strings and the list are null and the numbers are 0.
 */
package com.lorvevia.union.ad.model;

import java.util.List;

public class AdPositionModel {

    /**
     * 广告类别
     */
    public String ads_category;
    /**
     * 兜底价
     */
    public double floor_price;
    /**
     * 日志上报地址
     */
    public String log_server;
    /**
     * 广告计划id
     */
    public String plan_id;
    /**
     * 最长等待广告返回时间
     */
    public long request_timeout;

    /**
     * SDK配置列表
     */
    public List<AdSdkConfigModel> sdk_config;

    public String getAds_category() {
        return ads_category;
    }

    public double getFloor_price() {
        return floor_price;
    }

    public String getLog_server() {
        return log_server;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public long getRequest_timeout() {
        return request_timeout;
    }

    /**
     * Returns the stored list itself, so changes made through it change this model.
     */
    public List<AdSdkConfigModel> getSdk_config() {
        return sdk_config;
    }

    public void setAds_category(String ads_category) {
        this.ads_category = ads_category;
    }

    public void setFloor_price(double floor_price) {
        this.floor_price = floor_price;
    }

    public void setLog_server(String log_server) {
        this.log_server = log_server;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setRequest_timeout(long request_timeout) {
        this.request_timeout = request_timeout;
    }

    public void setSdk_config(List<AdSdkConfigModel> sdk_config) {
        this.sdk_config = sdk_config;
    }
}
