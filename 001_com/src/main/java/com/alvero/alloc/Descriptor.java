/*
 * Immutable pair of an integer code and its text, with one shared zero-length array for callers
 * that need an empty result.
 */
package com.alvero.alloc;

import org.jetbrains.annotations.NotNull;

public class Descriptor {
  public static final Descriptor[] EMPTY = new Descriptor[0];
  public final int code;
  @NotNull public final String text;

  public Descriptor(int code, @NotNull String text) {
    this.code = code;
    this.text = text;
  }
}
