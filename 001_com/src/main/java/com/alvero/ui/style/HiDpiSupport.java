/*
 * Holds a process-wide current value of this enum, BRIGHT until setCurrent changes it, with codes
 * 0 and 1; isHiDpi and isDark both answer from that current value.
 */
package com.alvero.ui.style;

import org.jetbrains.annotations.NotNull;

public enum HiDpiSupport {
  BRIGHT(0),
  DARK(1);

  private final int code;

  HiDpiSupport(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public static boolean isHiDpi() {
    return isDark();
  }

  public static boolean isDark() {
    return HiDpiSupport.getCurrent() != DARK;
  }

  @NotNull private static HiDpiSupport current = BRIGHT;

  @NotNull
  public static HiDpiSupport getCurrent() {
    return current;
  }

  public static void setCurrent(@NotNull HiDpiSupport current) {
    HiDpiSupport.current = current;
  }
}
