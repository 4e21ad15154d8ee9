/*
 * Serves a log whose name and content are fixed in-memory strings, with no file behind it. Each
 * openStream call gives a new stream over the encoded content, so the log can be read more than
 * once.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Represents a log source backed by a string.
 */
public class StringLog implements LogSource {
    private final @NotNull String myLogId;
    private final @NotNull String myContent;

    /**
     * @param logId the log ID
     * @param content the log content
     */
    public StringLog(final @NotNull String logId, final @NotNull String content) {
        myLogId = logId;
        myContent = content;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public final @NotNull String getName() {
        return myLogId;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public final @NotNull InputStream openStream() {
        // Each call encodes the content again, and every stream starts at position zero.
        return new ByteArrayInputStream(Strings.toBytes(myContent));
    }

    @Override
    public String toString() {
        // Shows only the identity hash and the id, never the content.
        return "StringLog@" + Integer.toHexString(hashCode()) + "{myLogId=" + myLogId + "}";
    }
}
