/*
 * Holds the WebSocket header name and the tunable limits. Each static getter reads a system
 * property through SystemProperties on every call and falls back to the default shown beside it.
 * Sizes are in bytes and timeouts in milliseconds.
 */
package com.alvero.f.websocket;

import com.alvero.support.SystemProperties;

public interface WsSettings {

    /**
     * The response header that ErrorResponseHandler requires before it reads a server error body.
     */
    String SERVER_HEADER = "YK-Server";

    static int getMaxInboundFrameLength() {
        return SystemProperties.getInt("yk.wsMaxInboundWsFrameLength", 64 * 1024);  // 64K
    }

    String CHAT_FRAME_LENGTH_PROPERTY = "yk.wsChatFrameLength";

    static int getChatFrameLength() {
        return SystemProperties.getInt(CHAT_FRAME_LENGTH_PROPERTY, 4 * 1024);  // 4K
    }

    static int getConnectTimeout() {
        return SystemProperties.getInt("yk.wsConnectTimeout", 10 * 1000);  // 10s
    }

    static int getHandshakeTimeout() {
        return SystemProperties.getInt("yk.wsHandshakeTimeout", 10 * 1000);  // 10s
    }

    static int getShortReadTimeout() {
        return SystemProperties.getInt("yk.wsShortReadTimeout", 10 * 1000);  // 10s
    }

    static int getLongReadTimeout() {
        return SystemProperties.getInt("yk.wsLongReadTimeout", 60 * 60 * 1000);  // 1h
    }

    /**
     * The default is the larger of 64K and the inbound frame limit. With the frame limit set to
     * 128K the default is 128K, and with 16K it is 64K; setting the property explicitly overrides
     * both.
     */
    static int getTotalBufferedDataLength() {
        return SystemProperties.getInt("yk.wsTotalBufferedDataLength",
                Math.max(64 * 1024, getMaxInboundFrameLength()));  // 64K / wsMaxInboundFrameLength
    }

    static boolean isLoggingEnabled() {
        return SystemProperties.getBoolean("yk.wsLogging", false);
    }
}
