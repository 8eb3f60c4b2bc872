/*
 * Plain mutable result holder filled through setters; an unset instance has code 0 and a null
 * message and response.
 */
package com.wx.desktop.api.paysdk;

/**
 * 支付结果: code 为0表示成功, message 为说明, response 为渠道返回的数据。
 */
public class Response<T> {
    private int code;
    private String message;
    private T response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // Prints the message in quotes and the response through its own toString; nulls print as
        // null.
        return "Response{code=" + code + ", message='" + message + "', response=" + response + '}';
    }
}
