/*
 * Wraps a server rejection as a CodedException whose code is the service code mapped through
 * ServiceCodeMapping.
 */
package com.wx.desktop.core.exception;

/**
 * @brief 服务端拒绝
 */
public final class ServiceRejectException extends CodedException {
    public ServiceRejectException(int serviceCode, String msg) {
        // A null msg becomes an empty string, so the superclass never receives a null message.
        super(ServiceCodeMapping.mapper.toErrorCode(serviceCode), msg == null ? "" : msg, null);
    }
}
