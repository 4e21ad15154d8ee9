/*
 * Decodes text in three stages: hexToBytes maps character pairs through HEX_DIGITS and XORs each
 * byte with XOR_KEY, decompress reads a length header and a run of blocks that are each raised to
 * EXPONENT modulo MODULUS, and decrypt chains them and builds a String. bytesToHex reverses
 * hexToBytes.
 */
package com.alvero.codec;

import com.alvero.support.StringUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Decryptor {

    /**
     * A digit's value is its index in this array, so the entries must stay distinct; uppercase
     * letters are rejected when decoding.
     */
    @NotNull
    public static final char[] HEX_DIGITS = new char[] {'a', 'b', 'c', 'd', 'e', '9', '8', '7', '6', '5', '4', '3', '2', '1', 'f', '0'};
    /**
     * Indexed by byte position modulo its length, so byte 7 uses entry 2.
     */
    @NotNull
    public static final byte[] XOR_KEY = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00};

    @NotNull
    public static final BigInteger MODULUS = new BigInteger("f5a796b15b772a5fe1c049c948954845e853be62b678de3505f1a82212fdec3aa79fe0f8ecf5c9257d6d1882b4f62cd10f98118f44425d11d049eb819f2344b8d94feeb0455eedc3aa8808272c8f9634ba22d5e67c17759bc600628857c23639b9d0822a64b81549086fc92841147e57533f8e76893b304f0eb84d5322cd08e5a6d99a86c358d54dadd939da0a6024774e840f32ed473975592d240423f3ae6fb1029bb91fa5b9fda5d4476ecdcb0e60ac1bcc7883510a4268eda47651158a7261fdb1d4bac7d97181009d5e284254285b54b4a8ae75caf5ba6aed123db90a8b0a1ec2ad50115092d88a4470c7baf01029b4c32b98972bec07862d428369a7f5", 16);
    @NotNull
    public static final BigInteger EXPONENT = new BigInteger("10001", 16);

    /**
     * The output length is the first 4 bytes read little-endian, e.g. 0x10 0x27 0x00 0x00 gives 16
     * + 39*256 = 10000, and lengths over 5,000,000 are refused. Any failure, including reading
     * past the end of the input, is rethrown as IllegalStateException.
     */
    @NotNull
    public static byte[] decompress(@NotNull final byte[] input) {
        if (input == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final byte[] result;
        try {
            int uncompressedLength = 0;
            uncompressedLength += (input[0] & 0xFF);
            uncompressedLength += ((input[1] & 0xFF) << 8);
            uncompressedLength += ((input[2] & 0xFF) << 16);
            uncompressedLength += ((input[3] & 0xFF) << 24);
            if (uncompressedLength > (5 * 1000 * 1000)) {
                //noinspection ExceptionCaughtLocally
                throw new Exception();
            }

            result = new byte[uncompressedLength];

            int srcOffset = 4;
            int destOffset = 0;

            final List<byte[]> blockBufferCache = new ArrayList<>();

            while (destOffset < uncompressedLength) {
                // A negative key skips that many output bytes; otherwise it is the length of the next block
                int key = input[srcOffset++];
                // Skipped bytes stay zero because the array is freshly allocated; a key byte of
                // 0xFD is -3 and advances destOffset by 3.
                if (key < 0) {
                    destOffset -= key;
                    continue;
                }

                // A zero key reads a 2-byte little-endian length instead, e.g. 0x00 0x01 gives
                // 256, which allows blocks longer than 127 bytes.
                if (key == 0) {
                    key += (input[srcOffset++] & 0xFF);
                    key += ((input[srcOffset++] & 0xFF) << 8);
                }

                // Blocks of equal length share one array, searching newest first, instead of
                // allocating a new one per block.
                byte[] blockBuffer = null;
                for (int i = blockBufferCache.size() - 1; i >= 0; i--) {
                    final byte[] buffer = blockBufferCache.get(i);
                    if (buffer.length == key) {
                        blockBuffer = buffer;
                        break;
                    }
                }
                if (blockBuffer == null) {
                    blockBuffer = new byte[key];
                    blockBufferCache.add(blockBuffer);
                }

                System.arraycopy(input, srcOffset, blockBuffer, 0, key);
                srcOffset += key;

                // The block is read as a signed big-endian number; an empty block makes the
                // BigInteger constructor throw, and that exception is then wrapped.
                final byte[] decrypted = new BigInteger(blockBuffer).modPow(EXPONENT, MODULUS).toByteArray();

                // The first result byte is dropped and the rest is capped by the space left: with
                // length 10, destOffset 8 and a 5-byte result, min(4, 2) = 2 bytes are copied.
                final int blockLength = Math.min(decrypted.length - 1, uncompressedLength - destOffset);
                System.arraycopy(decrypted, 1, result, destOffset, blockLength);

                destOffset += blockLength;
            }
            // Catches a skip that overshot the end, since an overshoot also ends the loop.
            if (destOffset != uncompressedLength) {
                throw new IllegalStateException();
            }
        }
        catch (final Exception e) {
            throw new IllegalStateException(e);
        }
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @NotNull
    public static String decrypt(@NotNull final String encrypted) {
        if (encrypted == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final String result = StringUtils.fromBytes(decompress(hexToBytes(encrypted)));
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    private static class DecodeException extends Exception {
    }

    @NotNull
    public static byte[] hexToBytes(@NotNull final String encoded) {
        if (encoded == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Each byte takes two characters, so an odd length is refused.
        if ((encoded.length() % 2) != 0) throw new IllegalArgumentException("Invalid data");
        final byte[] bs = new byte[encoded.length() / 2];
        try {
            for (int i = 0; i < bs.length; i++) {
                // The first character gives the high four bits: indices 15 and 0 give 240, stored
                // as byte -16 before the XOR.
                bs[i] = (byte)(hexDigitValue(encoded.charAt(i * 2)) * 16 + hexDigitValue(encoded.charAt((i * 2) + 1)));
                bs[i] ^= XOR_KEY[i % XOR_KEY.length];
            }
        }
        catch (final DecodeException e) {
            throw new IllegalArgumentException("Invalid data");
        }
        if (bs == null) throw new IllegalStateException("Method must not return null");
        return bs;
    }

    @NotNull
    public static String bytesToHex(@NotNull final byte[] bs) {
        if (bs == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final char[] chars = new char[bs.length * 2];
        for (int i = 0; i < bs.length; i++) {
            // The byte is sign-extended to int, and the & 0xF masks keep each nibble in range, so
            // a value of -1 gives index 15 twice.
            final int value = bs[i] ^ XOR_KEY[i % XOR_KEY.length];
            chars[i * 2] = HEX_DIGITS[(value >> 4) & 0xF];
            chars[(i * 2) + 1] = HEX_DIGITS[value & 0xF];
        }
        return new String(chars);
    }

    /**
     * A character outside the table throws DecodeException, which hexToBytes turns into
     * IllegalArgumentException.
     */
    private static int hexDigitValue(final char ch) throws DecodeException {
        for (int i = 0; i < HEX_DIGITS.length; i++) {
            if (ch == HEX_DIGITS[i]) {
                return i;
            }
        }
        throw new DecodeException();
    }
}
