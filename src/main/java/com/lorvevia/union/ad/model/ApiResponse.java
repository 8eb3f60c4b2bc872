package com.lorvevia.union.ad.model;

/**
 * The ad server's reply envelope: a code (0 is success), a message, the server time in seconds and
 * the data.
 */
public class ApiResponse<T> {
    private int code = -1;
    private String msg;
    private long timestamp;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }
}
