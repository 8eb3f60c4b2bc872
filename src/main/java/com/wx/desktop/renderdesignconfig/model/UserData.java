/*
 * Keeps the current user's UserInfo in a static field and persists it as Gson JSON through
 * ConfigSpUtils. init either reloads it from local storage when given null or adopts and saves the
 * object passed in, and refresh and the no-argument init both take the reload path.
 * refreshLimitData replaces the whole object from a JSON message, stamps the update time and saves
 * it. addDlcs and isAuthority add to and search the owned-content list, both locking on that list,
 * while toDlc turns a "type,value;type,value" string into PlayerDetail entries.
 */
package com.wx.desktop.renderdesignconfig.model;

import com.google.gson.Gson;
import com.wx.desktop.common.util.ConfigSpUtils;

import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import logging.Logger3;

public class UserData {
    private static final String TAG = "UserData";
    //用户相关数据
    public static UserInfo userInfo = new UserInfo();

    public static synchronized void init(UserInfo needSave) {
        // 没有传入就是没有数据，读本地
        if (null == needSave) {
            Logger3.logger.i(TAG, "init configdata = null, load it.");
            //加载用户相关数据
            userInfo = load();
        } else {
            userInfo = needSave;
            // Persisting right after adopting the object means a later reload through init()
            // returns this same data.
            save();
        }
    }

    //玩法相关的数据
    public static ArrayList<Integer> items = new ArrayList<>();
    //判断是新用户游戏是否开通(1=开通，0=未开通)
    public static int newBaseGroup = 0;
    /**
     * 打开app的时间判断，30mins
     */
    public static int openScreenColdTime = 30 * 60;

    public static void init() {
        init(null);
    }

    /**
     * A refresh rereads storage, so in-memory changes to userInfo that were never saved are
     * replaced by the stored copy.
     */
    public static void refresh() {
        init();
    }

    public static int getRoleID() {
        return userInfo.roleID;
    }

    public static void setRoleID(int roleId) {
        userInfo.roleID = roleId;
    }

    public static void refreshLimitData(String param) {
        synchronized (UserData.class) {
            Logger3.logger.i(TAG, "RefreshLimitData --------------- : " + param);
            //解析消息并缓存
            Gson gson = new Gson();
            // The parsed object replaces userInfo outright, so entries added earlier through
            // addDlcs survive only if the message carries them too. The wall-clock stamp is set
            // before save so the stored JSON includes it.
            userInfo = gson.fromJson(param, UserInfo.class);
            userInfo.dataUpdateTime = System.currentTimeMillis();
            save();
        }
    }

    public static synchronized void addDlcs(int type, int value) {
        Logger3.logger.i(TAG, "addDlcs type : " + type + " ,value : " + value);
        PlayerDetail playerDetail = new PlayerDetail();
        playerDetail.type = type;
        playerDetail.value = value;
        // The lock is the list object itself, which is the same monitor isAuthority takes, so an
        // add and an iteration cannot interleave on that list.
        synchronized (userInfo.dlcList) {
            userInfo.dlcList.add(playerDetail);
        }
    }

    /**
     * A match needs both fields to be equal: with a list holding (2,7), the call (2,7) returns
     * true and (2,8) returns false. A null list also gives false.
     */
    public static boolean isAuthority(int type, int value) {
        if (userInfo.dlcList != null) {
            synchronized (userInfo.dlcList) {
                for (PlayerDetail detail : userInfo.dlcList) {
                    if (detail.type == type && detail.value == value) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void save() {
        Gson gson = new Gson();
        String userinfo = gson.toJson(userInfo);
        Logger3.logger.d(TAG, "userinfo save=" + userinfo);
        ConfigSpUtils.setUserInfo(userinfo);
    }

    public static UserInfo load() {
        String userinfo = ConfigSpUtils.getUserInfo();
        // Nothing stored yields a fresh default UserInfo rather than null.
        if (StringUtil.isEmpty(userinfo)) {
            Logger3.logger.d(TAG, "no userinfo in local");
            return new UserInfo();
        }
        Logger3.logger.d(TAG, "userinfo load = " + userinfo);
        Gson gson = new Gson();
        return gson.fromJson(userinfo, UserInfo.class);
    }

    /**
     * For example, "1,5;2,7" gives [(1,5),(2,7)]. Every item must hold two integers split by a
     * comma, or parseInt or the index access throws.
     */
    public static List<PlayerDetail> toDlc(String str) {
        if (StringUtil.isEmpty(str)) {
            return new ArrayList<>();
        }
        List<PlayerDetail> result = new ArrayList<>();
        String[] all = str.split("[;]");
        for (String item : all) {
            String[] items = item.split("[,]");
            result.add(new PlayerDetail(Integer.parseInt(items[0]), Integer.parseInt(items[1])));
        }
        return result;
    }

    /**
     * A pair that identifies one piece of owned content. Matching uses both fields together.
     */
    public static class PlayerDetail {
        public int type;  //玩家拥有的内容ID的类型
        public int value; //玩家拥有的内容ID

        public PlayerDetail() {
        }

        public PlayerDetail(int type, int value) {
            this.type = type;
            this.value = value;
        }
    }


}
