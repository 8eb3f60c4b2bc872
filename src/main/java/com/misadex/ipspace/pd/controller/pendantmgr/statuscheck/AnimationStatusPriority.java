/*
 * Maps animation status type codes to numeric priorities through a static lookup table;
 * getPriority returns 0 for any type not in the table.
 */
package com.misadex.ipspace.pd.controller.pendantmgr.statuscheck;

import java.util.HashMap;

public class AnimationStatusPriority {

        // 静态优先级映射
        static HashMap<Integer, Integer> priorityMap = new HashMap<Integer, Integer>() {{
            put(0, 1);
            put(1, 2);
            put(2, 8);
            put(10, 3);
            put(11, 4);
            put(12, 5);
            put(13, 6);
            put(15, 7);
            put(50, 9);
        }};

        /**
         * 获取指定类型的优先级
         * @param type 类型
         * @return 对应优先级，未配置返回 0（最低优先级）
         */

        public static int getPriority(int type) {
            // Unlisted types fall through to 0, below every configured value; e.g. type 2 gives 8,
            // type 3 gives 0.
            if (priorityMap.containsKey(type)) {
                Integer priority = priorityMap.get(type);
                return priority != null ? priority : 0;
            }
            return 0; // 默认最低优先级
        }
}
