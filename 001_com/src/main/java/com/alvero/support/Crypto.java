/*
 * Masks bytes by XORing each with a repeating key and wraps the result in Base64, and undoes that
 * in the opposite order. Encoding runs XOR then Base64 encode; decoding runs Base64 decode then
 * the same XOR, which restores each byte because XOR with the same key entry twice cancels out.
 * The String variants convert through StringUtil, and tryDecodeString turns malformed Base64 input
 * into null.
 */
package com.alvero.support;

import com.alvero.util.StringUtil;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.Base64;

public final class Crypto
{
    /** XOR key (placeholder values). */
    @NotNull
    private static final int[] XOR_KEY = new int[] {
        1, 2, 3, 4, 5, 6, 7, 8
    };

    @NotNull
    public static byte[] xorEncodeBase64(@NotNull byte[] value)
    {
        byte[] result = new byte[value.length];
        // The key repeats by position: byte i uses XOR_KEY[i % XOR_KEY.length], so input byte 9
        // meets the same key entry as byte 1, and the 0xff mask keeps only the low eight bits of
        // the int result.
        for (int i = 0; i < value.length; i++)
            result[i] = (byte) (0xff & (value[i] ^ XOR_KEY[i % XOR_KEY.length]));
        byte[] result1 = Base64.getEncoder().encode(result);
        if (result1 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result1;
    }

    @NotNull
    public static String xorEncodeToString(@NotNull byte[] value)
    {
        String result = StringUtil.bytesToString(xorEncodeBase64(value));
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public static String xorEncodeString(@NotNull String value)
    {
        String result = StringUtil.bytesToString(xorEncodeBase64(StringUtil.stringToBytes(value)));
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public static byte[] xorDecodeBase64(@NotNull byte[] value)
    {
        byte[] value1 = Base64.getDecoder().decode(value);
        // The unmasked bytes are written back into the array the decoder returned, with the same
        // position-based key index as the encoder, so each byte meets the key entry it was masked
        // with.
        for (int i = 0; i < value1.length; i++)
            value1[i] = (byte) (0xff & (value1[i] ^ XOR_KEY[i % XOR_KEY.length]));
        if (value1 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return value1;
    }

    @NotNull
    public static byte[] xorDecodeToBytes(@NotNull String value)
    {
        byte[] result = xorDecodeBase64(StringUtil.stringToBytes(value));
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public static String xorDecodeString(@NotNull String value)
    {
        String result = StringUtil.bytesToString(xorDecodeBase64(StringUtil.stringToBytes(value)));
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public static String encode(@NotNull byte[] value)
    {
        return xorEncodeToString(value);
    }

    /** The text that {@link #xorEncodeString} encoded (licence server messages). */
    @NotNull
    public static String decode(@NotNull String value)
    {
        return xorDecodeString(value);
    }

    @Nullable2
    public static String tryDecodeString(@NotNull String value)
    {
        // Base64.Decoder.decode throws IllegalArgumentException for input that is not valid
        // Base64, which is turned into null here; exceptions of other types still propagate.
        try {
            return xorDecodeString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
