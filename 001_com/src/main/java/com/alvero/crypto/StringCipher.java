/*
 * Converts hex text into bytes through its own digit table and a repeating XOR key, then rebuilds
 * a byte buffer from size-prefixed blocks, each raised by modPow to publicExponent modulo modulus,
 * and turns the buffer into a String. decrypt chains fromHex, expand and Strings.fromBytes in that
 * order; toHex is the inverse of fromHex, sharing HEX_DIGITS and xorKey. Bad input surfaces as
 * IllegalArgumentException from fromHex or IllegalStateException from expand.
 */
package com.alvero.crypto;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class StringCipher {

    public static final @NotNull BigInteger modulus = new BigInteger("f5a796b15b772a5fe1c049c948954845e853be62b678de3505f1a82212fdec3aa79fe0f8ecf5c9257d6d1882b4f62cd1" +
        "0f98118f44425d11d049eb819f2344b8d94feeb0455eedc3aa8808272c8f9634ba22d5e67c17759bc600628857c23639b9d0822a64b81549086fc928411" +
        "47e57533f8e76893b304f0eb84d5322cd08e5a6d99a86c358d54dadd939da0a6024774e840f32ed473975592d240423f3ae6fb1029bb91fa5b9fda5d4476e" +
        "cdcb0e60ac1bcc7883510a4268eda47651158a7261fdb1d4bac7d97181009d5e284254285b54b4a8ae75caf5ba6aed123db90a8b0a1ec2ad50115092d88a4" +
        "470c7baf01029b4c32b98972bec07862d428369a7f5", /*0x*/16);

    public static final @NotNull BigInteger publicExponent = new BigInteger("10001", /*0x*/16);

    public static @NotNull String decrypt(@NotNull String str){
        return Strings.fromBytes(expand(fromHex(str)));
    }

    // Layout: 4-byte little-endian output length, then blocks. A negative block size skips that many
    // output bytes, 0 means a 16-bit size follows. Each block is raised to publicExponent mod modulus
    // and its leading byte dropped.
    public static @NotNull byte[] expand(@NotNull byte[] data){
        try{
            // Bytes 0x10 0x27 0x00 0x00 give 10000. If the top byte has its high bit set, length
            // is negative, new byte[length] throws, and the catch rethrows that as
            // IllegalStateException.
            int length = (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16) + ((data[3] & 0xff) << 24);
            if (length > 5000000)
                throw new Exception();
            byte[] r = new byte[length];
            int i = 4;
            int k = 0;
            List<byte[]> entries = new ArrayList<byte[]>();
            while (k < length){
                // The byte is read signed, so 0x80..0xFF arrive as -128..-1; skipped output bytes
                // stay zero, since r starts zeroed.
                int next = data[i++];
                if (next < 0){
                    k -= next;
                    continue;
                }
                if (next == 0)
                    next = (data[i++] & 0xff) + ((data[i++] & 0xff) << 8);

                byte[] digest = null;
                // Reuses an earlier buffer of the same length, searching from the newest; the
                // arraycopy below overwrites all next bytes of it.
                for (int j = entries.size() - 1; j >= 0; j--){
                    byte[] d = entries.get(j);
                    if (d.length == next){
                        digest = d;
                        break;
                    }
                }
                if (digest == null){
                    digest = new byte[next];
                    entries.add(digest);
                }

                System.arraycopy(data, i, digest, 0, next);
                i += next;
                byte[] kd = (new BigInteger(digest)).modPow(publicExponent, modulus).toByteArray();
                // Capped by the room left in r, so the last block cannot write past length;
                // running out of data throws ArrayIndexOutOfBoundsException, which the catch
                // wraps.
                int d = Math.min(kd.length - 1, r.length - k);
                System.arraycopy(kd, 1, r, k, d);
                k += d;
            }
            // A skip can push k past length, which ends the loop but fails this check.
            if (k != length)
                throw new IllegalStateException();
            return r;
        }
        catch (Exception e){
            throw new IllegalStateException(e);
        }
    }

    // placeholder key
    public static final @NotNull byte[] xorKey = {0, 0, 0, 0, 0};

    public static @NotNull byte[] fromHex(@NotNull String data){
        // An odd length such as 7 leaves remainder 1 and throws "Invalid data" before any parsing.
        Preconditions2.requireZero(data.length() % 2, "Invalid data");
        byte[] bytes = new byte[data.length() / 2];
        try{
            for (int i = 0; i < bytes.length; i++){
                // hexValue gives each character's index in HEX_DIGITS; the pair forms high*16+low,
                // which is then XORed with xorKey, cycling every xorKey.length bytes.
                bytes[i] = (byte)(hexValue(data.charAt(i * 2)) * 16 + hexValue(data.charAt(i * 2 + 1)));
                bytes[i] ^= xorKey[i % xorKey.length];
            }
        }
        catch (InvalidDataException e){
            throw new IllegalArgumentException("Invalid data");
        }
        return bytes;
    }

    public static @NotNull final char[] HEX_DIGITS = {'a', 'b', 'c', 'd', 'e', '9', '8', '7', '6', '5', '4', '3', '2', '1', 'f', '0'};

    public static @NotNull String toHex(@NotNull byte[] bytes){
        char[] data = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++){
            // The XOR comes before encoding, the reverse of fromHex, so fromHex(toHex(b)) returns
            // b; the 0x0f masks keep indexes in 0..15 when b is negative.
            int b = bytes[i] ^ xorKey[i % xorKey.length];
            data[i * 2] = HEX_DIGITS[(b >> 4) & 0x0f];
            data[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
        }
        return new String(data);
    }

    private static int hexValue(char c) throws InvalidDataException{
        // Accepts only characters in HEX_DIGITS; any other, including uppercase letters, throws
        // InvalidDataException, which fromHex turns into IllegalArgumentException.
        for (int i = 0; i < HEX_DIGITS.length; i++)
            if (c == HEX_DIGITS[i])
                return i;
        throw new InvalidDataException();
    }

    private static class InvalidDataException extends Exception{
    }
}
