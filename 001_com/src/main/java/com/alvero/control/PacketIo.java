/*
 * Static helpers for a binary packet format over Data streams. Each packet starts with a fixed
 * long magic value and an int type. Ints and longs use the stream's own encoding, booleans take
 * one byte, and strings are an int byte length followed by encoded bytes, with -1 for null. I/O
 * errors escape unchecked through SneakyThrows, and malformed data raises FileAccessException, so
 * reads must follow the same order as the writes.
 */
package com.alvero.control;

import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PacketIo {

    // Written before every packet type to detect a broken stream
    public static final long MAGIC_NUMBER = 123456789L;

    private PacketIo() {}

    public static void writePacketType(@NotNull final DataOutputStream out, final int packetType) {
        PacketIo.writeLong(out, MAGIC_NUMBER);
        PacketIo.writeInt(out, packetType);
    }

    @SneakyThrows
    public static int readPacketType(@NotNull final DataInputStream in, @NotNull String packetTypeName2) {
        final long actualMagic = in.readLong();
        if (MAGIC_NUMBER != actualMagic) {
            throw new IOException("Invalid header magic number:" + actualMagic);
        }
        final int packetType = in.readInt();

        // packet type 0 carries an error message from the other side
        if (packetType == 0) {
            final String msg = PacketIo.readString(in);
            // An unknown-type reply is tagged with the caller's packet name; any other message is
            // raised by itself.
            if (msg.startsWith("Unknown packet type:")) {
                throw new FileAccessException(packetTypeName2, msg);
            } else {
                throw new FileAccessException(msg);
            }
        }
        return packetType;
    }

    /**
     * Example: expected 3 and read 5 fails with "Wrong packet type: 5, expected 3". An error
     * packet never reaches the comparison because readPacketType throws first.
     */
    public static void expectPacketType(@NotNull final DataInputStream in,
                                        final int expectedPacketType,
                                        @NotNull String packetTypeName2) {
        final int actualPacketType = PacketIo.readPacketType(in, packetTypeName2);
        if (actualPacketType != expectedPacketType) {
            throw new FileAccessException(packetTypeName2,
                    "Wrong packet type: " + actualPacketType + ", expected " + expectedPacketType);
        }
    }

    @SneakyThrows
    public static void writeInt(@NotNull final DataOutputStream out, final int v) {
        out.writeInt(v);
    }

    @SneakyThrows
    public static int readInt(@NotNull final DataInputStream in) {
        return in.readInt();
    }

    /**
     * Zero is a valid count; only negative values are rejected as corrupt data.
     */
    public static int readCount(@NotNull final DataInputStream in) {
        final int result = PacketIo.readInt(in);
        if (result < 0) {
            throw new FileAccessException("Communication failed.\nThe response contains incorrect data.", "negative count: " + result);
        }
        return result;
    }

    @SneakyThrows
    public static void writeBoolean(@NotNull final DataOutputStream out, final boolean v) {
        out.writeByte((v ? 1 : 0));
    }

    @SneakyThrows
    public static boolean readBoolean(@NotNull final DataInputStream in) {
        // Any nonzero byte reads as true, although writeBoolean only ever writes 1 or 0.
        final int v = in.readByte();
        return (v != 0);
    }

    @SneakyThrows
    public static void writeLong(@NotNull final DataOutputStream out, final long v) {
        out.writeLong(v);
    }

    @SneakyThrows
    public static long readLong(@NotNull final DataInputStream in) {
        return in.readLong();
    }

    @SneakyThrows
    public static void writeNullableString(@NotNull final DataOutputStream out, @Nullable final String str) {
        // length -1 marks a null string
        if (str == null) {
            out.writeInt(-1);
        } else {
            PacketIo.writeString(out, str);
        }
    }

    @SneakyThrows
    public static void writeString(@NotNull final DataOutputStream out, @NotNull final String str) {
        final byte[] encoded = StringUtils.encode(str);
        out.writeInt(encoded.length);
        for (final byte b : encoded) {
            out.writeByte(b);
        }
    }

    @Nullable
    @SneakyThrows
    public static String readNullableString(@NotNull final DataInputStream in) {
        // Only -1 means null; any other negative value, such as -2, is rejected. A huge length
        // that cannot be allocated becomes a FileAccessException instead of an OutOfMemoryError.
        final int len = in.readInt();
        if (len == -1) {
            return null;
        }
        if (len < 0) {
            throw new FileAccessException("Communication failed.\nThe response contains incorrect data.",
                    "Negative string length: " + len);
        }
        final byte[] bytes;
        try {
            bytes = new byte[len];
        } catch (OutOfMemoryError e) {
            throw new FileAccessException("Communication failed.\nThe response contains incorrect data.",
                    "Cannot allocate " + len + " bytes");
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = in.readByte();
        }
        return StringUtils.decode(bytes);
    }

    @NotNull
    public static String readString(@NotNull final DataInputStream in) {
        // Here the null marker counts as malformed data, because the caller requires a string.
        final String s = readNullableString(in);
        if (s == null) {
            throw new FileAccessException("Communication failed.\nThe response contains incorrect data.", "Unexpected null string");
        }
        return s;
    }

    @SneakyThrows
    public static void flush(@NotNull final DataOutputStream out) {
        out.flush();
    }
}
