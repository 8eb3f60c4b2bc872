/*
 * Looks up dialogue status type codes in a static priority table, giving 0 to any type that is not
 * listed.
 */
package com.misadex.ipspace.pd.controller.pendantmgr.statuscheck;

import java.util.HashMap;

public class DialogueStatusPriority {
        // 优先级映射
        static HashMap<Integer, Integer> priorityMap = new HashMap<Integer, Integer>() {{
            put(13, 4);
            put(14, 3);
            put(15, 5);
            put(16, 12);
            put(20, 9);
            put(21, 10);
            put(30, 8);
            put(31, 6);
            put(32, 7);
            put(40, 13);
            put(41, 15);
            put(42, 14);
            put(50, 11);
        }};

        /**
         * 获取指定类型的优先级
         * @param type 类型
         * @return 对应优先级，未配置返回 0（最低优先级）
         */
        public static int getPriority(int type) {
            // Configured priorities run from 3 to 15, so the 0 fallback ranks any unknown type
            // last; e.g. 41 gives 15, 43 gives 0.
            if (priorityMap.containsKey(type)) {
                Integer priority = priorityMap.get(type);
                return priority != null ? priority : 0;
            }
            return 0; // 默认最低优先级
        }

}
