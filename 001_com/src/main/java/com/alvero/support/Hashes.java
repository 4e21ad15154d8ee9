/*
 * Computes MD5 and SHA-256 digests of strings, encoded by Strings.toUtf8Bytes, or of whole file
 * contents, and returns them as lowercase hex; sha256Bytes returns the raw digest instead. Each
 * call gets a new MessageDigest, so calls share no digest state. Files stream through a
 * DigestInputStream, which updates the digest as bytes are read.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hashes {
  @NotNull
  private static final char[] hexDigits = "0123456789abcdef".toCharArray();

  @NotNull
  private static MessageDigest md5Digest() {
    // Java SE requires every platform to provide MD5 and SHA-256, so this catch only wraps the
    // checked exception as unchecked.
    try {
      return MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  public static String md5Hex(@NotNull String s) {
    return toHex(md5Digest().digest(Strings.toUtf8Bytes(s)));
  }

  @NotNull
  public static String md5File(@NotNull File file) {
    return digestFile(file, md5Digest()) ;
  }

  @NotNull
  private static MessageDigest sha256Digest() {
    try {
      return MessageDigest.getInstance("SHA-256");
    }
    catch (NoSuchAlgorithmException ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  public static String sha256Hex(@NotNull String s) {
    return toHex(sha256Digest().digest(Strings.toUtf8Bytes(s)));
  }

  @NotNull
  public static byte[] sha256Bytes(@NotNull String s) {
    return sha256Digest().digest(Strings.toUtf8Bytes(s));
  }

  @NotNull
  public static String sha256File(@NotNull File file) {
    return digestFile(file, sha256Digest());
  }

  @NotNull
  private static String toHex(byte[] digest) {
    // Each byte becomes two characters, high nibble first; for example byte 0xA5 (-91 as a Java
    // byte) gives "a5". Masking before the shift avoids sign extension.
    char[] chars = new char[2 * digest.length];
    for (int i = 0; i < digest.length; ++i) {
      chars[2*i] = hexDigits[(digest[i] & 0xF0) >>> 4];
      chars[2*i + 1] = hexDigits[digest[i] & 0x0F];
    }
    return new String(chars);
  }

  @NotNull
  private static String digestFile(@NotNull File file, @NotNull MessageDigest digest) {
    // Reading until the end of the stream is what feeds every byte to the digest, so the loop body
    // is empty. The buffer lets single-byte reads pull the file in chunks.
    try (BufferedInputStream inputStream = new BufferedInputStream(new DigestInputStream(new FileInputStream(file), digest))) {
      //noinspection StatementWithEmptyBody
      while (inputStream.read() >= 0);
    }
    catch (Throwable ex) {
      // Any failure, including an IOException, leaves the method unchanged and undeclared.
      throw rethrow(ex);
    }
    return toHex(digest.digest());
  }

  // Rethrows any throwable, checked or not, without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
    // RuntimeException return type lets callers write "throw rethrow(ex)" so the compiler sees the
    // path end.
    throw (T)thrown;
  }
}
