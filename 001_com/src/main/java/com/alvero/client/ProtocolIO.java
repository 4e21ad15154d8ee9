/*
 * Static helpers for a binary protocol over DataInputStream and DataOutputStream. Each packet
 * starts with a long magic value followed by an int packet type; packet type 0 carries an error
 * message. Strings are written as an int byte count followed by their bytes, with -1 standing for
 * null. Checked IOExceptions are rethrown unchecked through SneakyThrows, and malformed data
 * raises IdeConnectionException.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.NumberParser;
import lombok.SneakyThrows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProtocolIO {

    private ProtocolIO() {
    }

    /**
     * Written before every packet type and checked on read; a mismatch means the stream is out of
     * sync or is not this protocol.
     */
    public static final long HEADER_MAGIC = 987654321L;

    public static void writeHeader(@NotNull DataOutputStream stream, int packetType) {
        writeLong(stream, HEADER_MAGIC);
        writeInt(stream, packetType);
    }

    @SneakyThrows
    public static int readHeader(@NotNull DataInputStream stream, @NotNull String address) {
        long magic = stream.readLong();
        if (HEADER_MAGIC != magic) {
            // Thrown through SneakyThrows even though the method declares no checked exceptions.
            throw new IOException("Invalid header magic number:" + magic);
        }

        int result = stream.readInt();
        // packet type 0 is followed by an error message
        if (result == 0) {
            String message = ProtocolIO.readString(stream);
            // Only messages with this prefix are raised with the address attached; every other
            // error message is raised with the message alone.
            if (message.startsWith("Unknown packet type:")) {
                throw new IdeConnectionException(address, message);
            } else {
                throw new IdeConnectionException(message);
            }
        }
        return result;
    }

    /**
     * Fails when the response has a different packet type than expected.
     */
    public static void checkPacketType(@NotNull DataInputStream stream, int expectedResultPacketType, @NotNull String address) {
        // readHeader has already thrown on error packets, so only real packet types reach this
        // comparison.
        int readenResultPacketType = readHeader(stream, address);
        if (readenResultPacketType != expectedResultPacketType) {
            throw new IdeConnectionException(address, "Wrong packet type: " + readenResultPacketType + ", expected " + expectedResultPacketType);
        }
    }

    @SneakyThrows
    public static void writeInt(@NotNull DataOutputStream stream, int value) {
        stream.writeInt(value);
    }

    @SneakyThrows
    public static int readInt(@NotNull DataInputStream stream) {
        return stream.readInt();
    }

    public static int readCount(@NotNull DataInputStream stream) {
        int count = readInt(stream);
        // Zero is accepted as an empty count; any negative value, for example -3, is treated as
        // corrupt data.
        if (count < 0) {
            throw new IdeConnectionException("Communication failed.\nThe response contains incorrect data.", "negative count: " + count);
        }
        return count;
    }

    @SneakyThrows
    public static void writeBoolean(@NotNull DataOutputStream stream, boolean value) {
        // A boolean takes one byte; readBoolean treats any nonzero byte as true, so a 2 also reads
        // as true.
        stream.writeByte(value ? 1 : 0);
    }

    @SneakyThrows
    public static boolean readBoolean(@NotNull DataInputStream stream) {
        return stream.readByte() != 0;
    }

    @SneakyThrows
    public static void writeLong(@NotNull DataOutputStream stream, long value) {
        stream.writeLong(value);
    }

    @SneakyThrows
    public static long readLong(@NotNull DataInputStream stream) {
        return stream.readLong();
    }

    @SneakyThrows
    public static void writeNullableString(@NotNull DataOutputStream stream, @Nullable String string) {
        // null is written as length -1
        if (string == null) {
            // The -1 length is a sentinel that readNullableString maps back to null and readString
            // rejects.
            stream.writeInt(-1);
            return;
        }
        writeString(stream, string);
    }

    @SneakyThrows
    public static void writeString(@NotNull DataOutputStream stream, @NotNull String value) {
        byte[] bytes = NumberParser.toBytes(value);
        // The prefix is the length of the encoded byte array, which is what the reader allocates
        // and reads.
        stream.writeInt(bytes.length);
        for (byte b : bytes) {
            stream.writeByte(b);
        }
    }

    @Nullable
    @SneakyThrows
    public static String readNullableString(@NotNull DataInputStream stream) {
        int byteCount = stream.readInt();
        if (byteCount == -1) {
            return null;
        }
        // Any negative length other than the -1 sentinel, for example -2, is rejected.
        if (byteCount < 0) {
            throw new IdeConnectionException("Communication failed.\nThe response contains incorrect data.", "Negative string length: " + byteCount);
        }
        byte[] bytes;
        // A corrupt length of up to Integer.MAX_VALUE can fail allocation, so that failure is
        // reported as a protocol error rather than propagating as OutOfMemoryError.
        try {
            bytes = new byte[byteCount];
        } catch (OutOfMemoryError e) {
           throw new IdeConnectionException("Communication failed.\nThe response contains incorrect data.", "Cannot allocate " + byteCount + " bytes");
        }
        for (int i = 0; i < bytes.length; i++) {
            // readByte throws EOFException if the stream ends before all the counted bytes have
            // arrived.
            bytes[i] = stream.readByte();
        }
        return NumberParser.fromBytes(bytes);
    }

    @NotNull
    public static String readString(@NotNull DataInputStream stream) {
        String string = ProtocolIO.readNullableString(stream);
        if (string == null) {
            throw new IdeConnectionException("Communication failed.\nThe response contains incorrect data.", "Unexpected null string");
        }
        return string;
    }

    @SneakyThrows
    public static void flush(@NotNull DataOutputStream stream) {
        stream.flush();
    }
}
