/*
 * Pairs a display name with a release instant and exposes three fixed tables of such pairs, one
 * per product line. Each entry parses its timestamp string once, when the class initializes,
 * through the shared DateUtils format, so callers only read ready Instant values through the two
 * getters. Every table is listed from the latest release date down to the earliest, and the
 * private constructor means these tables hold the only instances.
 */
package com.alvero.license;

import com.alvero.support.DateUtils;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

public class Cutoff {

  /**
   * Java product line releases, latest first; labels mix formats such as two-digit minor parts and
   * bare version numbers, so any ordering must come from the release dates, not from comparing
   * names.
   */
  public static final Cutoff[] ALVERO_JAVA_RELEASES = new Cutoff[] {
      new Cutoff("Acme Java Profiler 2024.9", "2024-09-30 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2024.3", "2024-03-19 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2023.9", "2023-09-19 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2023.5", "2023-05-31 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2022.9", "2022-09-30 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2022.3", "2022-03-28 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2021.11", "2021-11-25 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2021.3", "2021-03-16 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2020.9", "2020-09-15 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2020.7", "2020-07-29 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2019.8", "2019-08-01 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2019.1", "2019-01-31 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2018.04", "2018-04-30 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2017.02", "2017-02-10 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2016.02", "2016-02-26 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2015", "2015-04-02 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2014", "2014-08-08 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 2013", "2013-10-17 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 12", "2012-12-03 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 11", "2012-04-10 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 10", "2011-09-12 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 9.5", "2010-11-02 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 9.0", "2010-04-30 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 8.0", "2009-02-13 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 7.5", "2008-05-23 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 7.0", "2007-09-05 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 6.0", "2006-12-01 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 5.5", "2006-04-19 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 5.1", "2006-02-10 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 5.0", "2005-09-27 00:00:00 +0000"),
      new Cutoff("Acme Java Profiler 4.0", "2005-02-14 00:00:00 +0000"),
  };

  /**
   * The .NET table uses the same layout but its own labels, dates and length, so it cannot be
   * indexed in parallel with the Java table.
   */
  public static final Cutoff[] ALVERO_DOTNET_RELEASES = new Cutoff[] {
      new Cutoff("Acme .NET Profiler 2024.9", "2024-09-30 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2024.3", "2024-03-19 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2023.9", "2023-09-19 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2023.5", "2023-05-31 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2022.9", "2022-09-30 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2022.3", "2022-03-28 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2021.11", "2021-11-25 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2021.3", "2021-03-16 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2020.11", "2020-11-19 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2020.7", "2020-07-29 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2019.8", "2019-08-01 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2018.04", "2018-04-30 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2017.02", "2017-02-10 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2016.02", "2016-02-26 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2015", "2015-04-02 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2014", "2014-08-27 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2013", "2013-10-30 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 8.0", "2012-12-10 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 7.0", "2012-04-19 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 6.0", "2011-10-10 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 5.0", "2010-04-30 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 4.5", "2009-09-07 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 4.0", "2009-05-19 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 3.0", "2007-12-28 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 2.0", "2007-01-26 00:00:00 +0000"),
      new Cutoff("Acme .NET Profiler 1.0", "2006-04-21 00:00:00 +0000"),
  };

  /**
   * Unlike the other tables these timestamps are at 11:00 with a +0100 offset, so each one
   * resolves to 10:00 UTC on its day rather than midnight UTC.
   */
  public static final Cutoff[] YOUMONITOR_RELEASES = new Cutoff[] {
      new Cutoff("YouMonitor 2021.6", "2021-06-28 11:00:00 +0100"),
      new Cutoff("YouMonitor 2020.6", "2020-06-30 11:00:00 +0100"),
      new Cutoff("YouMonitor 2019.1", "2019-01-15 11:00:00 +0100"),
  };

  @NotNull
  private final String name;

  /**
   * Parsed once in the constructor; the offset in the source string is folded into this absolute
   * Instant, so no zone information is kept.
   */
  @NotNull
  private final Instant releaseDate;

  /**
   * Private, so instances only come from the static tables; d must match
   * DateUtils.DATE_TIME_FORMAT, which every entry here writes as date, time and numeric offset.
   */
  private Cutoff(@NotNull String n, @NotNull String d) {
    name = n;
    releaseDate = DateUtils.DATE_TIME_FORMAT.parse(d);
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public Instant getReleaseDate() {
    return releaseDate;
  }
}
