/*
 * Computes MD5 and SHA-256 digests of strings and files and renders them as lowercase hex. Each
 * call takes a fresh MessageDigest, so no digest state is shared between calls or threads; the
 * file variants stream the whole file through the digest before encoding it.
 */
package com.alvero.util2;

import com.alvero.support.StringUtils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class Digests {
  @NotNull
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  @NotNull
  private static MessageDigest md5Digest() {
    try {
      // Every Java platform must provide MD5 and SHA-256, so the wrapped exception is not expected
      // in practice.
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public static String md5Hex(@NotNull String str) {
    return toHex(md5Digest().digest(StringUtils.getBytes(str)));
  }

  @NotNull
  public static String md5File(@NotNull File file) {
    return digestFile(file, md5Digest());
  }

  @NotNull
  private static MessageDigest sha256Digest() {
    try {
      return MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public static String sha256Hex(@NotNull String str) {
    return toHex(sha256Digest().digest(StringUtils.getBytes(str)));
  }

  @NotNull
  public static byte[] sha256Bytes(@NotNull String str) {
    return sha256Digest().digest(StringUtils.getBytes(str));
  }

  @NotNull
  public static String sha256File(@NotNull File file) {
    return digestFile(file, sha256Digest());
  }

  @NotNull
  private static String toHex(byte[] bytes) {
    // Each byte becomes two characters, high nibble first: byte 0xAB (-85 signed) gives index 0xA0
    // >>> 4 = 10, then 0xB = 11, so "ab"; masking before the shift avoids sign extension.
    char[] digest = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      digest[i * 2] = HEX_DIGITS[(bytes[i] & 0xf0) >>> 4];
      digest[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
    }
    return new String(digest);
  }

  @SneakyThrows
  @NotNull
  private static String digestFile(
      @NotNull File file,
      @NotNull MessageDigest digest) {
    // The buffered stream pulls chunks through the DigestInputStream, which updates the digest
    // with each chunk, so reading to end of file covers every byte; open and read failures escape
    // unchecked through @SneakyThrows.
    try (BufferedInputStream bis = new BufferedInputStream(new DigestInputStream(new FileInputStream(file), digest))) {
      while (bis.read() >= 0) {
        // reading the whole stream feeds every byte into the digest
      }
    }
    return toHex(digest.digest());
  }
}
