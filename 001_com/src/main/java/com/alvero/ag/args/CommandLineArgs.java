/*
 * Holds a raw argument array and answers lookups for bare flags and "name=value" pairs by scanning
 * it in order. getRequiredValue, getFile, getRequiredFile, getIntOrDefault, getInt and requireInt
 * all build on getValue, so they share its first-match rule. Lookup failures surface as
 * ArgumentException subclasses. A usage string is kept apart from the arguments and printed only
 * when it is nonempty.
 */
package com.alvero.ag.args;

import com.alvero.ag.log.Logger2;
import com.alvero.ag.log.StderrLogHandler;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;

import java.io.File;
import java.io.PrintStream;

/**
 * Values like "x=y" are supported.
 */
@SuppressWarnings("unused")
public final class CommandLineArgs {
    @NotNull
    private final String[] args;
    @NotNull
    private String usage = "";

    public CommandLineArgs(@NotNull String... args) {
        this.args = args;
    }

    /**
     * Only registers a stderr handler on the shared Logger2 instance; it writes no usage text
     * itself.
     */
    public void logHelp() {
        Logger2.getInstance().addHandler(new StderrLogHandler());
    }

    public boolean isEmpty() {
        return args.length == 0;
    }

    public int size() {
        return args.length;
    }

    @NotNull
    public String getArg(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1.
        return args[index];
    }

    @NotNull
    public String getUsage() {
        return usage;
    }

    public void setUsage(@NotNull String usage) {
        this.usage = usage;
    }

    public void printUsage(@NotNull PrintStream s) {
        String usage = getUsage();
        if (!usage.isEmpty()) {
            s.println("Usage: " + usage);
        }
    }

    /**
     * Matches an argument equal to name or whose key before '=' equals name, so "verbose" matches
     * "verbose" and "verbose=1" but not "verbose2".
     */
    public boolean hasOption(@NotNull String name) {
        for (String arg : args) {
            if (arg.equals(name)) {
                return true;
            }
            // The first '=' splits the key, so "k=v=w" has key "k".
            int index = arg.indexOf('=');
            if (index >= 0) {
                if (arg.substring(0, index).equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @NotNull
    public String getValueOrDefault(@NotNull String name, @NotNull String defaultValue) {
        // Appending '=' stops "port" from matching "portal=1". A bare "port" yields the default.
        // With "n=1 n=2" the first wins, giving "1". "n=" gives "".
        String fullName = name + "=";
        for (String s : args) {
            if (s.startsWith(fullName)) {
                return s.substring(fullName.length());
            }
        }
        return defaultValue;
    }

    @Nullable
    public String getValue(@NotNull String name) {
        // Same matching as getValueOrDefault, but absence gives null.
        String fullName = name + "=";
        for (String s : args) {
            if (s.startsWith(fullName)) {
                return s.substring(fullName.length());
            }
        }
        return null;
    }

    @NotNull
    public String getRequiredValue(@NotNull String name) {
        String value = getValue(name);
        if (value != null) {
            return value;
        } else {
            // An empty value such as "name=" counts as present and does not reach this throw.
            throw new MissingArgumentException("Parameter \"" + name + "\" must be specified.");
        }
    }

    @Nullable
    public File getFile(@NotNull String name) {
        String value = getValue(name);
        return value != null ? FileUtils.toFile(value) : null;
    }

    @NotNull
    public File getRequiredFile(@NotNull String name) {
        return FileUtils.toFile(getRequiredValue(name));
    }

    /**
     * Absent gives the default, but a present unparsable value such as "n=abc" throws instead of
     * falling back.
     */
    public int getIntOrDefault(@NotNull String name, int defaultValue) {
        String value = getValue(name);
        if (value != null) {
            Integer i = Strings.parseIntOrNull(value);
            if (i != null) {
                return i;
            } else {
                throw new InvalidIntArgumentException("Parameter \"" + name + "\" must be integer number.");
            }
        } else {
            return defaultValue;
        }
    }

    public int getInt(@NotNull String name) {
        // An absent option and an explicit "name=0" both give 0 here.
        return getIntOrDefault(name, 0);
    }

    public int requireInt(@NotNull String name) {
        // Called only for its exception; the value is discarded and getInt scans again.
        getRequiredValue(name);
        return getInt(name);
    }

    /**
     * Common base so callers can catch every argument error in one clause.
     */
    public static class ArgumentException extends RuntimeException {
        public ArgumentException(@NotNull String message) {
            super(message);
        }
    }

    public static class MissingArgumentException extends ArgumentException {
        public MissingArgumentException(@NotNull String message) {
            super(message);
        }
    }

    public static class InvalidIntArgumentException extends ArgumentException {
        public InvalidIntArgumentException(@NotNull String message) {
            super(message);
        }
    }
}
