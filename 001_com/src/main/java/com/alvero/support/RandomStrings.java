/*
 * Builds random strings from a fixed alphabet using SecureRandom, choosing each character
 * independently by a uniform index into the alphabet. Three shared instances are created lazily
 * under the class lock, one for each built-in alphabet. The static helpers draw from those shared
 * instances, and callers can also create their own instance for any alphabet.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.security.SecureRandom;

public final class RandomStrings {

  public @NotNull String getAlphabet() {
    return alphabet;
  }

  public static @NotNull RandomStrings createAlphanumeric() {
    return new RandomStrings("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }

  /**
   * Synchronization means concurrent first calls create only one instance. The class object is the
   * lock, and the other two instance getters use it too.
   */
  public static synchronized @NotNull RandomStrings alphanumericInstance() {
    if (instance == null) {
      instance = createAlphanumeric();
    }
    return instance;
  }

  /**
   * generate and randomString are plain aliases of this method.
   */
  public static @NotNull String randomAlphanumeric(int length) {
    return alphanumericInstance().nextString(length);
  }

  public static @NotNull String generate(int length) {
    return randomAlphanumeric(length);
  }

  public static @NotNull String randomString(int length) {
    return randomAlphanumeric(length);
  }

  public static @NotNull RandomStrings createUppercaseAlphanumeric() {
    return new RandomStrings("0123456789ABCDEFGHIJKLMNJPQRSTUVWXYZ");
  }

  public static synchronized @NotNull RandomStrings uppercaseInstance() {
    if (instance2 == null) {
      instance2 = createUppercaseAlphanumeric();
    }
    return instance2;
  }

  public static @NotNull String randomUppercase(int length) {
    return uppercaseInstance().nextString(length);
  }

  public static @NotNull RandomStrings createLowercaseAlphanumeric() {
    return new RandomStrings("0123456789abcdefghijklmnopqrstuvwxyz");
  }

  public static synchronized @NotNull RandomStrings lowercaseInstance() {
    if (instance3 == null) {
      instance3 = createLowercaseAlphanumeric();
    }
    return instance3;
  }

  public static @NotNull String randomLowercase(int length) {
    return lowercaseInstance().nextString(length);
  }

  /**
   * The alphabet must not be empty when strings are requested: nextString would call nextInt(0),
   * which SecureRandom rejects with IllegalArgumentException.
   */
  public RandomStrings(@NotNull String alphabet) {
    this.alphabet = alphabet;
    // Draws once so the seeding cost is paid here, not on the first nextString call.
    random.nextInt(); // force initialization
  }

  /**
   * A length of 0 or less returns an empty string because the loop never runs. With the
   * 62-character alphanumeric alphabet, each index falls in 0..61.
   */
  public @NotNull String nextString(int length) {
    int alphabetLength = alphabet.length();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) {
      sb.append(alphabet.charAt(random.nextInt(alphabetLength)));
    }
    return sb.toString();
  }

  private final @NotNull SecureRandom random = new SecureRandom();
  private final @NotNull String alphabet;
  /**
   * These hold the shared alphanumeric, uppercase and lowercase instances, and are written only
   * inside the synchronized getters.
   */
  private static @Nullable RandomStrings instance;
  private static @Nullable RandomStrings instance2;
  private static @Nullable RandomStrings instance3;
}
