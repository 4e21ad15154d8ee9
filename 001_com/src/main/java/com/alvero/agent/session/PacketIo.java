/*
 * Reads and writes the agent's binary packet framing over Data streams. Each packet starts with a
 * fixed magic long and an int type, and strings travel as a UTF-8 byte count followed by the
 * bytes, with -1 marking null. Checked IOExceptions are rethrown unchecked through SneakyThrows,
 * so callers see both stream failures and protocol violations (SnapshotException) without
 * declaring them. A type of zero is reserved for an error packet whose string payload becomes the
 * thrown message.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import lombok.SneakyThrows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketIo {
    /**
     * Written before every packet type; a reader that sees any other long rejects the stream with
     * an IOException.
     */
    private static final long headerMagic = 123456789L;

    private PacketIo() {
    }

    public static void writePacketType(@NotNull DataOutputStream output, int type) {
        writeLong(output, headerMagic);
        writeInt(output, type);
    }

    @SneakyThrows
    public static int readPacketType(@NotNull DataInputStream input, @NotNull String agentName) {
        long magic = input.readLong();
        if (headerMagic != magic) {
            throw new IOException("Invalid header magic number:" + magic);
        }

        int type = input.readInt();
        // A zero packet type carries an error message instead of a payload
        if (type == ProtocolConstants.noneCode) {
            String reason = readString(input);
            // Replies with this prefix are reported together with the agent name, all others with
            // the bare reason.
            if (reason.startsWith("Unknown packet type:")) {
                throw new SnapshotException(agentName, reason);
            } else {
                throw new SnapshotException(reason);
            }
        }

        return type;
    }

    public static void expectPacketType(@NotNull DataInputStream input, int expectedType, @NotNull String agentName) {
        int actualType = readPacketType(input, agentName);
        if (actualType != expectedType) {
            throw new SnapshotException(agentName, "Wrong packet type: " + actualType + ", expected " + expectedType);
        }
    }

    @SneakyThrows
    public static void writeInt(@NotNull DataOutputStream output, int value) {
        output.writeInt(value);
    }

    @SneakyThrows
    public static int readInt(@NotNull DataInputStream input) {
        return input.readInt();
    }

    @SneakyThrows
    public static void writeLong(@NotNull DataOutputStream output, long value) {
        output.writeLong(value);
    }

    @SneakyThrows
    public static long readLong(@NotNull DataInputStream input) {
        return input.readLong();
    }

    @SneakyThrows
    public static void writeNullableString(@NotNull DataOutputStream output, @Nullable String value) {
        // -1 is the null marker that readNullableString checks for; an empty string is written as
        // length 0 instead.
        if (value == null) {
            output.writeInt(-1);
        } else {
            writeString(output, value);
        }
    }

    @SneakyThrows
    public static void writeString(@NotNull DataOutputStream output, @NotNull String str) {
        byte[] bytes = Strings.encodeUtf8(str);
        output.writeInt(bytes.length);

        for (byte b : bytes) {
            output.writeByte(b);
        }
    }

    @Nullable
    @SneakyThrows
    public static String readNullableString(@NotNull DataInputStream input) {
        int length = input.readInt();
        if (length == -1) {
            return null;
        }
        // Any other negative length is corrupt data; for example, -2 is rejected here rather than
        // failing in the array allocation.
        if (length < 0) {
            throw new SnapshotException(ProtocolConstants.incorrectDataMessage, "Negative string length: " + length);
        }

        byte[] bytes;
        // A huge length from a damaged stream could exhaust memory, so that error is turned into a
        // data-corruption SnapshotException.
        try {
            bytes = new byte[length];
        } catch (OutOfMemoryError ex) {
            throw new SnapshotException(ProtocolConstants.incorrectDataMessage, "Cannot allocate " + length + " bytes");
        }

        // Reads byte by byte, so an early end of stream surfaces as an EOFException from readByte.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = input.readByte();
        }

        return Strings.decodeUtf8(bytes);
    }

    @NotNull
    public static String readString(@NotNull DataInputStream input) {
        String value = readNullableString(input);
        if (value == null) {
            throw new SnapshotException(ProtocolConstants.incorrectDataMessage, "Unexpected null string");
        }
        return value;
    }

    @SneakyThrows
    public static void flush(@NotNull DataOutputStream output) {
        output.flush();
    }
}
