/*
 * Exposes the date of the first short bracket as a constant.
 */
package com.alvero.license;

import com.alvero.util2.DateUtils;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

public final class CutoffDates {

  /** Date of the first short bracket. */
  @NotNull
  public static final Instant FIRST_CUTOFF;

  static {
    var formatter = DateUtils.FORMATTER;
    // An empty SHORT_BRACKETS array makes class initialization fail here.
    FIRST_CUTOFF = Cutoff.SHORT_BRACKETS[0].getDate();
  }
}
