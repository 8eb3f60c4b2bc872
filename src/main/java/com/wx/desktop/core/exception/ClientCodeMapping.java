/*
 * Maps client codes to error codes (absolute value plus 100000) and back; mapper exposes the only
 * instance, since the constructor is private.
 */
package com.wx.desktop.core.exception;

public interface ClientCodeMapping {
    public static final ClientCodeMapper mapper = ClientCodeMapper.INSTANCE;

    public static final class ClientCodeMapper {
        static final ClientCodeMapper INSTANCE = new ClientCodeMapper();

        private ClientCodeMapper() {
        }

        public final int toErrorCodeOrDefault(Integer clientCode, int defaultCode) {
            // A null clientCode returns defaultCode as given, without adding the offset.
            return clientCode != null ? toErrorCode(clientCode.intValue()) : defaultCode;
        }

        /**
         * Both 5 and -5 become 100005, and fromErrorCode(100005) gives 5, so the sign is lost.
         */
        public final int toErrorCode(int clientCode) {
            return Math.abs(clientCode) + 100000;
        }

        public final int fromErrorCode(int code) {
            return code - 100000;
        }

        public final boolean isClientCode(int code) {
            return code > 100000;
        }
    }
}
