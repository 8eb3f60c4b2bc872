/*
 * Maps click status type codes to priorities via a static table, returning 0 for unmapped types.
 */
package com.misadex.ipspace.pd.controller.pendantmgr.statuscheck;

import java.util.HashMap;

public class ClickStatusPriority {
        // 静态优先级映射
        static HashMap<Integer, Integer> priorityMap = new HashMap<Integer, Integer>() {{
            put(13, 2);
            put(14, 1);
            put(15, 3);
            put(16, 8);
            put(20, 4);
            put(21, 5);
            put(32, 6);
            put(50, 7);
        }};

        /**
         * 获取指定类型的优先级
         * @param type 类型
         * @return 对应优先级，未配置返回 0（最低优先级）
         */

        public static int getPriority(int type) {
            // A listed type returns its entry, e.g. 16 gives 8, the highest here; 17 is absent and
            // gives 0.
            if (priorityMap.containsKey(type)) {
                Integer priority = priorityMap.get(type);
                return priority != null ? priority : 0;
            }
            return 0; // 默认最低优先级
        }
}
