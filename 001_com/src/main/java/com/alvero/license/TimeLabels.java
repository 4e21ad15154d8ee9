package com.alvero.license;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

/**
 * Turns an instant into an age label by comparing it against the cutoff dates in Cutoff.
 */
public final class TimeLabels {

  /**
   * Describes the age of the given instant using the short brackets.
   *
   * @param startTime the instant to describe
   */
  @NotNull
  public static String describeAgeFirst(@NotNull Instant startTime) {
    return findAgeBracket(startTime, Cutoff.SHORT_BRACKETS);
  }

  /**
   * Describes the age of the given instant using the long brackets.
   *
   * @param startTime the instant to describe
   */
  @NotNull
  public static String describeAgeSecond(@NotNull Instant startTime) {
    return findAgeBracket(startTime, Cutoff.LONG_BRACKETS);
  }

  // Name of the first bracket whose date lies before the instant, else "older than" the last one
  @NotNull
  private static String findAgeBracket(@NotNull Instant startTime, @NotNull Cutoff[] brackets) {
    // Brackets are checked in array order, so they must run from newest to oldest date or an older
    // bracket would win.
    for (Cutoff bracket : brackets) {
      if (bracket.getDate().isBefore(startTime)) {
        return bracket.getName();
      }
    }
    // An empty bracket array fails here with an index exception.
    return "older than " + brackets[brackets.length - 1].getName();
  }

}
