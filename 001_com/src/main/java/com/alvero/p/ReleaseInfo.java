/*
 * Holds fixed release tables, each entry pairing a release name with the Instant it shipped. The
 * three arrays are filled once in the static initializer, which also parses every date string
 * through DateParser.DATE_PARSER, so getReleaseDate does no parsing. Each array lists its entries
 * from newest to oldest, so index 0 is the latest release in that table. The constructor is
 * private, so no entries exist outside these tables.
 */
package com.alvero.p;

import com.alvero.ag.DateParser;
import com.alvero.annotations.NotNull;

import java.time.Instant;

public final class ReleaseInfo {
    /**
     * 33 entries, newest first; the first ten are built into locals before the array literal,
     * which does not change their order.
     */
    public static final ReleaseInfo[] javaReleases;
    /**
     * 28 entries, newest first.
     */
    public static final ReleaseInfo[] dotNetReleases;
    /**
     * 3 entries, newest first; unlike the other two tables, these time strings use 11:00 with a
     * +0100 offset instead of midnight with +0000.
     */
    public static final ReleaseInfo[] youMonitorReleases;
    /**
     * Display name exactly as written in the table.
     */
    @NotNull
    private final String name;
    /**
     * Parsed once at construction from a string with a date, a HH:mm:ss time and a numeric offset.
     */
    @NotNull
    private final Instant releaseDate;

    static {
        // New entries go at index 0, to keep the newest-first order that every table has now.
        ReleaseInfo releaseInfo = new ReleaseInfo("Examplesoft Java Profiler 2025.9", "2025-09-30 00:00:00 +0000");
        ReleaseInfo releaseInfo2 = new ReleaseInfo("Examplesoft Java Profiler 2025.3", "2025-03-25 00:00:00 +0000");
        ReleaseInfo releaseInfo3 = new ReleaseInfo("Examplesoft Java Profiler 2024.9", "2024-09-30 00:00:00 +0000");
        ReleaseInfo releaseInfo4 = new ReleaseInfo("Examplesoft Java Profiler 2024.3", "2024-03-19 00:00:00 +0000");
        ReleaseInfo releaseInfo5 = new ReleaseInfo("Examplesoft Java Profiler 2023.9", "2023-09-19 00:00:00 +0000");
        ReleaseInfo releaseInfo6 = new ReleaseInfo("Examplesoft Java Profiler 2023.5", "2023-05-31 00:00:00 +0000");
        ReleaseInfo releaseInfo7 = new ReleaseInfo("Examplesoft Java Profiler 2022.9", "2022-09-30 00:00:00 +0000");
        ReleaseInfo releaseInfo8 = new ReleaseInfo("Examplesoft Java Profiler 2022.3", "2022-03-28 00:00:00 +0000");
        ReleaseInfo releaseInfo9 = new ReleaseInfo("Examplesoft Java Profiler 2021.11", "2021-11-25 00:00:00 +0000");
        ReleaseInfo releaseInfo10 = new ReleaseInfo("Examplesoft Java Profiler 2021.3", "2021-03-16 00:00:00 +0000");
        javaReleases = new ReleaseInfo[]{releaseInfo, releaseInfo2, releaseInfo3, releaseInfo4, releaseInfo5, releaseInfo6, releaseInfo7, releaseInfo8, releaseInfo9, releaseInfo10, new ReleaseInfo("Examplesoft Java Profiler 2020.9", "2020-09-15 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2020.7", "2020-07-29 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2019.8", "2019-08-01 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2019.1", "2019-01-31 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2018.04", "2018-04-30 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2017.02", "2017-02-10 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2016.02", "2016-02-26 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2015", "2015-04-02 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2014", "2014-08-08 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 2013", "2013-10-17 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 12", "2012-12-03 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 11", "2012-04-10 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 10", "2011-09-12 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 9.5", "2010-11-02 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 9.0", "2010-04-30 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 8.0", "2009-02-13 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 7.5", "2008-05-23 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 7.0", "2007-09-05 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 6.0", "2006-12-01 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 5.5", "2006-04-19 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 5.1", "2006-02-10 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 5.0", "2005-09-27 00:00:00 +0000"), new ReleaseInfo("Examplesoft Java Profiler 4.0", "2005-02-14 00:00:00 +0000")};
        dotNetReleases = new ReleaseInfo[]{new ReleaseInfo("Examplesoft .NET Profiler 2025.9", "2025-09-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2025.3", "2025-03-25 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2024.9", "2024-09-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2024.3", "2024-03-19 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2023.9", "2023-09-19 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2023.5", "2023-05-31 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2022.9", "2022-09-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2022.3", "2022-03-28 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2021.11", "2021-11-25 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2021.3", "2021-03-16 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2020.11", "2020-11-19 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2020.7", "2020-07-29 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2019.8", "2019-08-01 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2018.04", "2018-04-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2017.02", "2017-02-10 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2016.02", "2016-02-26 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2015", "2015-04-02 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2014", "2014-08-27 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2013", "2013-10-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 8.0", "2012-12-10 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 7.0", "2012-04-19 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 6.0", "2011-10-10 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 5.0", "2010-04-30 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 4.5", "2009-09-07 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 4.0", "2009-05-19 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 3.0", "2007-12-28 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 2.0", "2007-01-26 00:00:00 +0000"),
                new ReleaseInfo("Examplesoft .NET Profiler 1.0", "2006-04-21 00:00:00 +0000")};
        youMonitorReleases = new ReleaseInfo[]{new ReleaseInfo("YouMonitor 2021.6", "2021-06-28 11:00:00 +0100"),
                new ReleaseInfo("YouMonitor 2020.6", "2020-06-30 11:00:00 +0100"),
                new ReleaseInfo("YouMonitor 2019.1", "2019-01-15 11:00:00 +0100")};
    }

    /**
     * Private, so only the static tables create instances; the date string is parsed here, during
     * class initialization.
     */
    private ReleaseInfo(@NotNull String str, @NotNull String str2) {
        this.name = str;
        this.releaseDate = DateParser.DATE_PARSER.parse(str2);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public Instant getReleaseDate() {
        return this.releaseDate;
    }
}
