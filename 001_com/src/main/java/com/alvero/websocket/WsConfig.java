package com.alvero.websocket;

import com.alvero.support.SystemProperties;

public interface WsConfig {
    public static final String SERVER_HEADER = "YK-Server";

    /**
     * A maximum length of a single inbound Web Socket frame.
     */
    public static int maxInboundFrameLength() {
        // Each call reads the system property again, so these settings can change at runtime.
        return SystemProperties.getInt("yk.wsMaxInboundWsFrameLength", 65536);
    }

    public static final String CHAT_FRAME_LENGTH_PROPERTY = "yk.wsChatFrameLength";

    /**
     * A length of a chat frame.
     */
    public static int chatFrameLength() {
        return SystemProperties.getInt(CHAT_FRAME_LENGTH_PROPERTY, 4096);
    }

    /**
     * A timeout of the connection establishment in milliseconds.
     */
    public static int connectTimeout() {
        return SystemProperties.getInt("yk.wsConnectTimeout", 10_000);
    }

    public static int handshakeTimeout() {
        return SystemProperties.getInt("yk.wsHandshakeTimeout", 10_000);
    }

    public static int shortReadTimeout() {
        return SystemProperties.getInt("yk.wsShortReadTimeout", 10_000);
    }

    public static int longReadTimeout() {
        return SystemProperties.getInt("yk.wsLongReadTimeout", 3600_000);
    }

    /**
     * A maximum total length of buffered data.
     */
    public static int totalBufferedDataLength() {
        // Never below 65536, and never below the largest inbound frame.
        return SystemProperties.getInt("yk.wsTotalBufferedDataLength", Math.max(65536, maxInboundFrameLength()));
    }

    public static boolean isLoggingEnabled() {
        return SystemProperties.getBoolean("yk.wsLogging", false);
    }
}
