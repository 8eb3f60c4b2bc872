/*
 * Maps service codes to error codes (absolute value plus 70000) and back, through the single
 * instance held in mapper.
 */
package com.wx.desktop.core.exception;

public interface ServiceCodeMapping {
    public static final ServiceCodeMapper mapper = ServiceCodeMapper.INSTANCE;

    public static final class ServiceCodeMapper {
        static final ServiceCodeMapper INSTANCE = new ServiceCodeMapper();

        private ServiceCodeMapper() {
        }

        public final int toErrorCode(int serviceCode) {
            return Math.abs(serviceCode) + 70000;
        }

        public final int fromErrorCode(int code) {
            return code - 70000;
        }

        public final boolean isServiceCode(int code) {
            // Accepts 60001 to 89999; for example service code 12 maps to 70012, which passes this
            // check.
            return code > 60000 && code < 90000;
        }
    }
}
