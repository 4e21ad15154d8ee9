/*
 * Reads the launcher's command-line options from an argument array. A command is recognised only
 * when it is the first argument. A "name=value" option is found by prefix anywhere in the array
 * and otherwise falls back to an environment variable. The -open flag takes its value from the
 * argument that follows it.
 */
package com.alvero.di;

import com.alvero.support.StringUtils;
import com.alvero.util2.TextUtil;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandLineArgs {
    @NotNull
    public static final String ARG_ACCEPT_EULA = "-accept-eula";
    @NotNull
    public static final String ARG_SNAPSHOT2HPROF = "-snapshot2hprof";
    @NotNull
    public static final String ARG_EXPORT = "-export";
    @NotNull
    public static final String ARG_EXTRACT_PERFORMANCE_SNAPSHOT = "-extract-performance-snapshot";
    @NotNull
    public static final String ARG_INTEGRATE = "-integrate";
    @NotNull
    public static final String ARG_LICENSE_KEY = "-license-key";
    @NotNull
    public static final String ARG_REUSE = "-reuse";
    /**
     * Holds the caller's array reference as given; the constructor makes no copy.
     */
    @NotNull
    private final String[] args;

    public CommandLineArgs(@NotNull String[] args) {
        this.args = args;
    }

    public boolean hasCommand() {
        // Five commands count here; -reuse does not, so isReuse can be true while this returns
        // false.
        return isAttach() || isSnapshot2Hprof() || isExport() || isExtractPerformanceSnapshot() || isIntegrate();
    }

    public int getIdePort() {
        // Passes -1 as the default; for example, "-ideport=6000" is given to the converter as
        // "6000".
        return StringUtils.toIntOrDefault(getOptionValue("-ideport"), -1);
    }

    @NotNull
    public String getSessionSearchId() {
        String optionValue = getOptionValue("-session_search_id");
        return optionValue;
    }

    @Nullable
    public String getSnapshotDir() {
        // The raw value is normalized before empty results are turned into null.
        return StringUtils.nullIfEmpty(TextUtil.normalizePath(getOptionValue("-snapshotdir")));
    }

    @Nullable
    public String getOpenArg() {
        String[] args = this.args;
        // Stops one element before the end, so a trailing "-open" with nothing after it yields
        // null; {"-open", "a.snap"} yields "a.snap".
        for (int i = 0; i < args.length - 1; i++) {
            if ("-open".equals(args[i])) {
                return args[i + 1];
            }
        }
        return null;
    }

    // Looks for "name=value" among the arguments, then falls back to the Y_UI_<NAME> environment variable
    @NotNull
    private String getOptionValue(@NotNull String name) {
        // The prefix includes '=', so "-snapshotdir=/tmp/x" gives "/tmp/x" while
        // "-snapshotdirs=..." does not match; the first matching argument wins.
        String prefix = name + "=";
        for (String arg : this.args) {
            if (arg.startsWith(prefix)) {
                return arg.substring(prefix.length());
            }
        }
        // The leading dash also becomes '_', so "-ideport" maps to Y_UI__IDEPORT. Locale.ROOT
        // keeps upper-casing independent of the default locale, such as a Turkish locale changing
        // 'i'.
        return StringUtils.trimToNull(System.getenv("Y_UI_" + name.replace('-', '_').toUpperCase(Locale.ROOT)));
    }

    private boolean isFirstArg(@NotNull String arg) {
        // An empty array never matches, so every isX check is false when no arguments are given.
        return this.args.length > 0 && arg.equals(this.args[0]);
    }

    public boolean isAttach() {
        return isFirstArg("-attach");
    }

    public boolean isSnapshot2Hprof() {
        return isFirstArg(ARG_SNAPSHOT2HPROF);
    }

    public boolean isExport() {
        return isFirstArg("-export");
    }

    public boolean isExtractPerformanceSnapshot() {
        return isFirstArg(ARG_EXTRACT_PERFORMANCE_SNAPSHOT);
    }

    public boolean isIntegrate() {
        return isFirstArg(ARG_INTEGRATE);
    }

    public boolean isReuse() {
        // -reuse is only recognised in the first position, like the other commands.
        return isFirstArg("-reuse");
    }
}
