/*
 * Translates an integer error code through a fixed table built once in the static initializer.
 * mapCode returns the table entry when one exists and the input otherwise. isMapEnabled always
 * returns true, so the table is always built and consulted. For example, mapCode(10001) gives
 * 40003, and mapCode(12345) gives 12345.
 */
package app.service;

import java.util.HashMap;

public final class ErrorCodeMapper {
    static HashMap<Integer, Integer> codeMap = null;

    public static int mapCode(int errcode) {
        if (!isMapEnabled()) {
            return errcode;
        }
        Integer mapped = codeMap.get(errcode);
        return mapped != null ? mapped : errcode;
    }

    public static boolean isMapEnabled() {
        return true;
    }

    // Original code -> mapped code; codes without an entry are returned unchanged.
    static {
        if (isMapEnabled()) {
            codeMap = new HashMap<>();
            codeMap.put(0, 20000);
            codeMap.put(10001, 40003);
            codeMap.put(10005, 40005);
            codeMap.put(10006, 40006);
            codeMap.put(10004, 40008);
            codeMap.put(10002, 50006);
            codeMap.put(10007, 50001);
            codeMap.put(10009, 50007);
            codeMap.put(30002, 40004);
            codeMap.put(30007, 50007);
            codeMap.put(30009, 50009);
        }
    }
}
