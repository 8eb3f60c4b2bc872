/*
 * Process-wide static cache of scene cooldown end times and play counters. Every end time is a
 * SystemClock.elapsedRealtime() millisecond value, so it must be compared against that clock, and
 * a missing entry reads as 0, meaning no cooldown recorded. CdTracker derives per-content, type-3,
 * global and individual cooldowns from IniGlobalValue durations given in seconds, and
 * recordDialogueCd stores group and dialogue cooldowns from the dialogue ini tables. resetCdCache
 * clears only the id map, the tracker and the group map. The string-keyed, self and dialogue maps
 * and all play counters stay as they are.
 */
package com.wx.desktop.renderdesignconfig.scene;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;

import com.wx.desktop.renderdesignconfig.ini.IniUtil;
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueGroup;
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueGroupCD;
import com.wx.desktop.renderdesignconfig.ini.bean.IniGlobalValue;

import java.util.HashMap;
import java.util.Map;

import logging.Logger3;

/**
 * 场景 cd 相关的放到这个类
 */
public class SceneCdCache {
    // 每个内容的播放缓存
    private static final HashMap<String, PlayNumCounter> playNumMap = new HashMap<>();
    /**
     * Backs getPlayNum, while playNumMap backs getPlayNumCounter. The same key in both gives two
     * independent counters.
     */
    private static final HashMap<String, PlayNumCounter> sceneNumMap = new HashMap<>();

    // 每个内容动画的 cd 都有专属的标识
    private static final HashMap<String, Long> cdEndTimes = new HashMap<>();
    // 单独内容CD
    private static final HashMap<String, Long> selfCdEndTimes = new HashMap<>();
    // 保存内容动画的 cd
    private static final HashMap<Integer, Long> cdEndTimesById = new HashMap<>();
    // 根据内容 id ，CD类型，CD消息类型，作为键，内容播放 CD 的结束时间为值
    public static CdTracker cdTracker = new CdTracker();
    // 记录宠物& 摄像机动作组CD
    public static HashMap<Integer, Long> groupCdEndTimes = new HashMap<>();
    // 记录剧情点[宠物-摄像机]动作CD
    public static HashMap<String, Long> dialogueCdEndTimes = new HashMap<>();

    // 清理 cd 缓存
    public static void resetCdCache() {
        // Replacing the tracker drops its type-3, global, per-key and individual end times all at
        // once.
        cdEndTimesById.clear();
        cdTracker = new CdTracker();
        groupCdEndTimes.clear();
    }

    public static Long getSelfCdEndTime(String key) {
        if (selfCdEndTimes.containsKey(key)) {
            return selfCdEndTimes.get(key);
        } else {
            return 0L;
        }
    }

    // 根据主表 id 获取 cd 结束时间
    public static long getCdEndTimeById(int id) {
        // A stored end time is unboxed, and absence yields 0.
        if (cdEndTimesById.containsKey(id)) {
            return cdEndTimesById.get(id);
        } else {
            return 0;
        }
    }

    // 根据标识获取 cd 结束时间
    public static Long getCdEndTime(String key) {
        if (cdEndTimes.containsKey(key)) {
            return cdEndTimes.get(key);
        } else {
            return 0L;
        }
    }

    // 获取场景播放次数统计，没有则创建
    @SuppressLint("NewApi")
    public static PlayNumCounter getPlayNum(String key) {
        // computeIfAbsent needs API 24 (N). The older branch does the same get-then-put, so either
        // way the counter is created once and later calls return that instance, letting increments
        // accumulate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return sceneNumMap.computeIfAbsent(key, (k) -> {
                return new PlayNumCounter();
            });
        } else {
            PlayNumCounter counter = sceneNumMap.get(key);
            if (counter == null) {
                counter = new PlayNumCounter();
                sceneNumMap.put(key, counter);
            }
            return counter;
        }
    }

    public static PlayNumCounter getPlayNumCounter(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return playNumMap.computeIfAbsent(key, (k) -> {
                return new PlayNumCounter();
            });
        } else {
            PlayNumCounter counter = playNumMap.get(key);
            if (counter == null) {
                counter = new PlayNumCounter();
                playNumMap.put(key, counter);
            }
            return counter;
        }
    }

    // 获取动物动作组cd
    public static long getGroupCdEndTime(int groupId) {
        if (groupCdEndTimes.containsKey(groupId)) {
            return groupCdEndTimes.get(groupId);
        } else {
            return 0;
        }
    }

    /**
     * 获取剧情点CD
     *
     * @param groupId 动作组ID
     * @param subId   子ID
     * @return CD结束时间，没有记录时为0
     */
    public static long getDialogueCdEndTime(int groupId, int subId) {
        // The key is "groupId&subId", for example 5 and 2 give "5&2". It must match the format
        // recordDialogueCd writes.
        String key = groupId + "&" + subId;
        if (dialogueCdEndTimes.containsKey(key)) {
            return dialogueCdEndTimes.get(key);
        } else {
            return 0;
        }
    }

    /**
     * 存储单个CD结束时间
     *
     * @param key        标识
     * @param cdEndTimes CD结束时间
     */
    public static void setSelfCdEndTime(String key, Long cdEndTimes) {
        selfCdEndTimes.put(key, cdEndTimes);
    }

    /**
     * 存储CD结束时间
     *
     * @param key        标识
     * @param cdEndTimes CD结束时间
     */
    public static void setCdEndTime(String key, Long cdEndTimes) {
        SceneCdCache.cdEndTimes.put(key, cdEndTimes);
    }

    /**
     * 记录剧情点内容表动作CD -- 宠物和摄像机角度
     *
     * @param groupSceneId 剧情点主键ID
     * @param groupID      剧情点表ID
     * @param subID        剧情点表子ID
     */
    public static void recordDialogueCd(int groupSceneId, int groupID, int subID) {
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
        // cooldowns cannot be shortened by a clock change.
        long nowTime = SystemClock.elapsedRealtime();
        // 总CD -- 动作播放CD，剧情点动作CD
        IniDialogueGroupCD groupCD = ResManager.INSTANCE.getIniUtil().getByInt(groupID, IniDialogueGroupCD.class);
        if (groupCD != null) {
            // 截面宠物-机位动作CD
            groupCdEndTimes.put(groupID, nowTime + ((long) groupCD.getCD()) * 1000);
        }
        // 单个剧情点动作CD
        IniDialogueGroup dialogueGroup = ResManager.INSTANCE.getIniUtil().getByLongPair(groupSceneId, subID, IniDialogueGroup.class);
        if (dialogueGroup != null) {
            // The row is looked up by (groupSceneId, subID) but stored under groupID&subID, so
            // getDialogueCdEndTime(groupID, subID) finds it.
            dialogueCdEndTimes.put(groupID + "&" + subID, nowTime + ((long) dialogueGroup.getCD()) * 1000);
        }
    }

    // 统计的 cd 信息
    public static class CdTracker {
        // 每个内容动画的 cd 都有专属的标识
        public HashMap<String, Long> cdEndTimesByKey = new HashMap<>();

        // CD类型为3时的结束时间
        public long cdEndTimeType3;
        // 全局CD结束时间
        public long globalCdEndTime;

        //单个独立CD
        private HashMap<String, Long> selfCdEndTimesByKey = new HashMap<>();
        // 默认的 cd 配置
        private int cd3Millis = 0, cd2Millis = 0, cd1Millis = 0, cd4Millis = 0;


        /**
         * Config values are seconds converted to milliseconds. If IniUtil is null the previous
         * values stay, and those are 0 before any load, which makes the recorded cooldowns end
         * immediately.
         */
        private void loadCdConfig() {
            IniUtil iniUtil = ResManager.INSTANCE.getIniUtil();
            if (iniUtil != null) {
                Map<String, IniGlobalValue> values = iniUtil.getAll(IniGlobalValue.class);
                cd3Millis = values.get("3").getValue() * 1000;
                cd2Millis = values.get("2").getValue() * 1000;
                cd1Millis = values.get("1").getValue() * 1000;
                cd4Millis = values.get("4").getValue() * 1000;
            }
        }

        /**
         * For example, id 7 with type 1 gives "7&1".
         */
        String buildKey(int id, int cdType) {
            return id + "&" + cdType;
        }

        /**
         * Joins the three arguments with "&" in the order given. Both callers pass (id, cdType,
         * timeType), so (12, 2, 1) gives "12&2&1".
         */
        String buildKey3(int cdType, int timeType, int id) {
            return cdType + "&" + timeType + "&" + id;
        }

        // 找到 CD 的结束时间
        public long getCdEndTime(int cdType, int id) {
            // Type 3 has a single shared end time, so the id is ignored for it.
            if (cdType == 3) {
                return cdEndTimeType3;
            }
            String key = buildKey(id, cdType);
            if (cdEndTimesByKey.containsKey(key)) {
                return cdEndTimesByKey.get(key);
            }
            return 0;
        }

        // 获取单个CD
        public long getSelfCdEndTime(int id, int cdType, int timeType) {
            Logger3.logger.d("scene", "getSelfCDEndTime:" + id + "," + cdType + "," + timeType);
            String key = buildKey3(id, cdType, timeType);
            if (selfCdEndTimesByKey.containsKey(key)) {
                return selfCdEndTimesByKey.get(key);
            }
            return 0;
        }

        // 记录 CD
        // contentId 内容 id   cdType CD 类型   selfId、cdType、timeType 组成单独CD的标识
        // milli 单独CD的时长（毫秒）
        public void recordCd(int contentId, int selfId, int cdType, int timeType, int milli) {
            // The durations are reread on every record, so they follow the ini data loaded at that
            // moment.
            loadCdConfig();
            long nowTime = SystemClock.elapsedRealtime();   // 获取当前时间
            if (cdType == 3) {
                cdEndTimeType3 = nowTime + cd3Millis;
            } else {
                // Any type other than 1 (and 3, handled above) uses the type-2 duration; type 4,
                // for instance, gets cd2Millis under the key "id&4".
                int defaultCdValue = cdType == 1 ? cd1Millis : cd2Millis;
                cdEndTimesByKey.put(buildKey(contentId, cdType), nowTime + defaultCdValue);
            }
            // 记录全局CD
            globalCdEndTime = nowTime + cd4Millis;
            //独立CD
            selfCdEndTimesByKey.put(buildKey3(selfId, cdType, timeType), nowTime + milli);
        }
    }

    // 播放次数统计
    public static class PlayNumCounter {
        public int totalNum = 0;    // 总次数
        public int dayNum = 0;      // 日次数
        public int sceneNum = 0;    // 场景次数
        public int changeNum = 0;   // 刷新次数

        // 记录这次播放行为的信息
        public void recordPlay() {
            this.totalNum++;
            this.dayNum++;
            this.sceneNum++;
        }

        // 记录一次刷新的信息
        public void recordChange() {
            recordPlay();
            this.changeNum++;
        }

        @Override
        public String toString() {
            return "ContentPlayNum{" +
                    "totalNum=" + totalNum +
                    ", dayNum=" + dayNum +
                    ", sceneNum=" + sceneNum +
                    ", changeNum=" + changeNum +
                    '}';
        }
    }
}
