/*
 * Moves single protobuf messages through a WsSession. readMessage reads the session's input to its
 * end and writeMessage serializes into the session's output stream. Both close their stream
 * afterwards and wrap IOException in CursorIoException with the session. describeFields renders a
 * message as the names of its set fields.
 */
package com.alvero.f.websocket;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.alvero.ssl.error.CursorIoException;
import com.alvero.support.StringUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProtoStreams {
    
    /**
     * mergeFrom on an InputStream consumes to end of stream, so the whole stream is one message. A
     * null builder instead requires no bytes at all: 3 stray bytes raise IllegalStateException
     * "cnt=3", which is not wrapped.
     */
    public static void readMessage(@NotNull WsSession session, @Nullable AbstractMessage.Builder<?> builder) {
        try (DataInputStream is = new DataInputStream(new BufferedInputStream(session.getProduct()))) {
            if (builder != null) {
                builder.mergeFrom(is);
            } else {
                // No message expected: the stream must be empty
                int cnt = 0;
                while (is.read() != -1) cnt++;
                if (cnt != 0) {
                    throw new IllegalStateException("cnt=" + cnt);
                }
            }
        } catch (IOException e) {
            throw new CursorIoException(session, e);
        }
    }
    
    public static void writeMessage(@NotNull WsSession session, @NotNull MessageLite req) {
        try (ChatOutputStream os = session.getConfig()) {
            req.writeTo(os);
        } catch (IOException e) {
            throw new CursorIoException(session, e);
        }
    }
    
    @NotNull
    public static String describeFields(@NotNull MessageLite req) {
        String descriptor;
        // Full messages give their set field names joined with ",", e.g. "id,name"; lite messages
        // fall back to toString.
        if (req instanceof MessageOrBuilder) {
            descriptor = StringUtils.join(
                ((MessageOrBuilder) req).getAllFields().keySet().stream()
                    .map(Descriptors.FieldDescriptor::getName).collect(Collectors.toList()),
                ",", false
            );
        } else {
            descriptor = req.toString();
        }
        return descriptor;
    }
    
}
