package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Helper class for editing the profiler agent options
 *
 */
public final class FileUtils {

    public static final String THREADS_OFF = "threads=off";
    public static final String EXCEPTIONS_DISABLE = "exceptions=disable";
    public static final String PROBE_DISABLE_ALL = "probe_disable=*";

    // port and listen options
    public static final String PORT_PREFIX = "port=";
    public static final String LISTEN_PREFIX = "listen=";
    public static final String LISTEN_ALL = LISTEN_PREFIX + "all";
    public static final String LISTEN_LOCALHOST = LISTEN_PREFIX + "localhost";

    // allocation profiling
    public static final String ALLOC_HEAP_SAMPLING = "alloc=heap_sampling";

    public static final String DELAY_PREFIX = "delay=";
    public static final String DELAY_10000 = DELAY_PREFIX + "10000";

    public static final String CPU_SAMPLING = "cpu=sampling";
    public static final String CPU_TRACING = "cpu=tracing";

    // Runtime tracing //
    public static final String DISABLE_TRACING = "disable_tracing";

    public static final String DISABLE_ALLOC = "disable_alloc";

    public static final String RECURSIVE = "recursive";

    // ordered list of options
    @NotNull
    private final ArrayList<String> options;

    @SuppressWarnings("WeakerAccess")
    public FileUtils() {
        this.options = new ArrayList<>();
    }

    public FileUtils(@NotNull String options) {
        this.options = new ArrayList<>();
        parseOptions(options);
    }

    public void add(@NotNull String option) { addOption(option); }

    public void remove(@NotNull String option) { removeOption(option); }

    public boolean contains(@NotNull String option) { return hasOption(option); }

    public void reset(@NotNull String optionString) { replaceOptions(optionString); }

    public @NotNull String asString() { return toOptionString(); }

    public @NotNull String getOptionsString() { return toOptionString(); }

    public @NotNull String getText() { return toOptionString(); }

    public @NotNull String getEnvironment() { return toOptionString(); }

    public boolean hasExplicitProbes() { return hasProbeSetting(); }

    public void addOption(@NotNull String option) {
        // Options are trimmed before the duplicate check, so " port=1" and "port=1" count as one
        // entry.
        option = option.trim();
        if (!options.contains(option)) {
            options.add(option);
        }
    }

    /**
     * Adds an option unless an option with the same key (the part up to and including "=") is already present,
     * e.g. calling setOption("port=10001") and then setOption("port=20002") leaves "port=10001" in options list.
     *
     * @param option    option in the form key=value
     */
    public void setOption(@NotNull String option) {
        // An option without '=' fails the precondition. Only the key up to '=' is compared, so the
        // first value set for a key is kept.
        final String pattern = option.substring(0, Preconditions2.requireNonNegative(option.indexOf('=')) + 1);
        if (findOptionWithPrefix(pattern) != null) {
            return;
        }
        addOption(option);
    }

    /**
     * Removes option.
     *
     */
    public void removeOption(String option) {
        // ArrayList.remove drops only the first match, hence the loop.
        while (options.contains(option)) {
            options.remove(option);
        }
    }

    /**
     * Removes all options starting with specified prefix.
     *
     */
    @SuppressWarnings("unused")
    public void removeOptionsStartingWith(String prefix) {
        // Matches are collected first because removing while iterating would throw
        // ConcurrentModificationException.
        final ArrayList<String> toRemove = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(prefix)) {
                toRemove.add(option);
            }
        }
        for (String option : toRemove) {
            options.remove(option);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void replaceOptions(String optionString) {
        options.clear();
        parseOptions(optionString);
    }

    public void parseOptions(String optionString) {
        // Empty tokens are skipped, so "a,,b," yields a and b; addOption trims each token and
        // drops duplicates.
        final StringTokenizer tokenizer = new StringTokenizer(optionString, ",");
        while (tokenizer.hasMoreTokens()) {
            addOption(tokenizer.nextToken());
        }
    }

    /**
     * @return option string which is passed to '-agentpath' or '-agentlib'
     */
    @NotNull
    public String toOptionString() {
        return Strings.join(options, ",", false);
    }

    /**
     * @return option string which is passed to '-agentpath' or '-agentlib',
     *         or '_' if there are no options
     */
    @NotNull
    public String getOptionStringOrDefault() {
        final String s = toOptionString();
        return s.isEmpty() ? "_" : s;
    }

    /**
     * Checks whether the option is present; an argument ending with "=" matches any option starting with it.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public boolean hasOption(@NotNull String settingToAdd) {
        if (options.contains(settingToAdd)) {
            return true;
        }
        boolean hasOptionWithSameSetting = false;
        // Prefix matching applies only to arguments ending in "=", e.g. "port=" matches
        // "port=10001", while "port" alone needs an exact entry.
        if (settingToAdd.endsWith("=")) {
            for (String existing : options) {
                if (existing.startsWith(settingToAdd)) {
                    hasOptionWithSameSetting = true;
                    break;
                }
            }
        }
        return hasOptionWithSameSetting;
    }

    public boolean isRecursive() {
        return hasOption(RECURSIVE);
    }

    /**
     * @param settingPrefix  option key ending with '=' character, e.g "port=". If there are several options
     *                       starting with it then we return last one.
     */
    @Nullable
    private String findOptionWithPrefix(@NotNull String settingPrefix) {
        Preconditions2.requireTrue(settingPrefix.endsWith("="));
        String r = null;
        // The scan does not stop at the first match, so the last matching option wins.
        for (String existing : options) {
            if (existing.startsWith(settingPrefix)) {
                r = existing;
            }
        }
        return r;
    }

    /**
     * Finds and removes yjpagent option(s) from specified option string, so that the profiler agent is not
     * specified several times in JVM args.
     *
     */
    @NotNull
    public static String stripAgentPath(@NotNull String jvmOptions) {
        if (!jvmOptions.contains("yjpagent")) {
            return jvmOptions;
        }
        final StringBuilder sb = new StringBuilder(jvmOptions.length());
        final String separators = "\n\t\r ";
        // Separators come back as tokens so the spacing is kept. A removed option leaves the
        // whitespace around it, e.g. "-Xmx1g -agentpath:/p/libyjpagent.so -ea" becomes "-Xmx1g
        // -ea".
        final StringTokenizer tokenizer = new StringTokenizer(jvmOptions, separators, true);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            boolean containsAgentOption =
                    (token.contains("-agentpath:") || token.contains("-agentlib:")) && token.contains(
                            "yjpagent");
            // quoted tokens may have been split at spaces inside the quotes, so they are kept as is
            if (containsAgentOption && (token.contains("'") || token.contains("\""))) {
                containsAgentOption = false;
            }
            if (!containsAgentOption) {
                sb.append(token);
            }
        }
        return sb.toString();
    }

    /** Same as {@link #stripAgentPath(String)}. */
    @NotNull
    public static String normalize(@NotNull String jvmOptions) {
        return stripAgentPath(jvmOptions);
    }

    /**
     * @return true if any probe_on, probe_off, probe_auto option or a probe_disable option other than
     *         probe_disable=* is set.
     */
    public boolean hasProbeSetting() {
        // && binds tighter than ||, so probe_disable counts only when probe_disable=* is absent.
        return hasOption("probe_on=")
               || hasOption("probe_off=")
               || hasOption("probe_auto=")
               || hasOption("probe_disable=") && !hasOption("probe_disable=" + '*');
    }

}
