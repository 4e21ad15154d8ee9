/*
 * Picks and creates a new, previously absent file in a snapshot directory, named from a template
 * with the application name, date, time and agent port substituted. createSnapshotFile calls
 * findFreeSnapshotFile until it returns a file. Each attempt builds the base name, finds the
 * highest index already in use (counting a mirror file as its snapshot), and creates the next
 * indexed name. USE_PARENTHESES_INDEX decides whether the index is written with parentheses or a
 * hyphen.
 */
package com.alvero.support;

import com.alvero.util.StringUtil;
import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Generates new snapshot files.
 */
public final class SnapshotFiles
{
    /**
     * Appended to a snapshot's full path to name its mirror, so "app.snapshot" has the mirror
     * "app.snapshot.mirror.hprof"; a name counts as taken while its mirror exists.
     */
    public static final String MIRROR_EXTENSION = ".mirror.hprof";

    public static final String APP_NAME_PLACEHOLDER = "{app_name}";

    public static final String DATE_PLACEHOLDER = "{date}";

    public static final String DATETIME_PLACEHOLDER = "{datetime}";

    public static final String PID_PLACEHOLDER = "{pid}";

    @NotNull
    public static final String FILE_NAME_TEMPLATE = APP_NAME_PLACEHOLDER + "-" + DATE_PLACEHOLDER;


    /**
     * On Windows the file index is written in parentheses, "name(1)", elsewhere as "name-1".
     */
    private static final boolean USE_PARENTHESES_INDEX = ProfilerConfig.isWindows;



    /**
     * Retries until a new snapshot file has been created.
     */
    @NotNull
    public static File createSnapshotFile(
        @NotNull String fileNameTemplate, @NotNull File dir, @NotNull String applicationNameForFile,
        int agentPort, @NotNull String extension)
    {
        File file;
        // A null result means the chosen name was taken or its mirror exists; each retry rebuilds
        // the base name and rescans the directory, and directory or I/O problems end the loop by
        // throwing SnapshotException.
        do {
            file = findFreeSnapshotFile(fileNameTemplate, dir, applicationNameForFile, agentPort, extension);
        } while (file == null);
        return file;
    }

    @NotNull
    public static File createUniqueFile(
        @NotNull String fileNameTemplate, @NotNull File dir, @NotNull String applicationNameForFile,
        int agentPort, @NotNull String extension)
    {
        return createSnapshotFile(fileNameTemplate, dir, applicationNameForFile, agentPort, extension);
    }

    @NotNull
    public static File newSnapshotFile(
        @NotNull String fileNameTemplate, @NotNull File dir, @NotNull String applicationNameForFile,
        int agentPort, @NotNull String extension)
    {
        return createSnapshotFile(fileNameTemplate, dir, applicationNameForFile, agentPort, extension);
    }

    private static String currentDate()
    {
        // Locale.US keeps the digits and layout independent of the default locale. The time is
        // read anew on every attempt, so a retry that crosses a day or minute boundary can change
        // the base name.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String currentDateTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(new Date());
    }

    private static String buildBaseName(
        @NotNull String template, @NotNull String applicationPretty, int agentPort)
    {
        // The application name is sanitized before substitution, and the whole expanded name
        // again, so text from the template itself is cleaned too; {sessionname} also receives the
        // application name, and {pid} receives agentPort.
        String applicationName = FileNameUtil.sanitizeFileName(applicationPretty);
        return FileNameUtil.sanitizeFileName(StringUtil.replacePairs(StringUtil.orDefault(template, FILE_NAME_TEMPLATE),
            APP_NAME_PLACEHOLDER, applicationName,
            "{sessionname}", applicationName,
            DATE_PLACEHOLDER, currentDate(),
            DATETIME_PLACEHOLDER, currentDateTime(),
            PID_PLACEHOLDER, Integer.toString(agentPort)));
    }


    @NotNull
    private static String indexedFileName(String baseFileName, int index, String extension)
    {
        // Index 0 means no index at all; otherwise base "app", index 3 and extension ".snapshot"
        // give "app(3).snapshot" with parentheses and "app-3.snapshot" without.
        if (index == 0) {
            @NotNull String s = baseFileName + extension;
            if (s == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return s;
        } else if (USE_PARENTHESES_INDEX) {
            @NotNull String s = baseFileName + "(" + index + ")" + extension;
            if (s == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return s;
        } else {
            @NotNull String s = baseFileName + "-" + index + extension;
            if (s == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return s;
        }
    }

    /**
     * @return previously not existing file in {@code dir}, or {@code null} if the chosen name is already taken
     */
    @Nullable2
    private static File findFreeSnapshotFile(@NotNull String fileNameTemplate,
        @NotNull File dir, @NotNull String applicationNameForFile, int agentPort, @NotNull String extension)
    {
        // These checks throw rather than return null, so createSnapshotFile cannot loop forever on
        // a missing or read-only directory.
        if (!dir.isDirectory())
            throw new SnapshotException("Bad directory: " + FileNameUtil.presentablePath(dir) + "\n\nPlease check 'Settings | Snapshot Directory...'");
        if (!dir.canWrite())
            throw new SnapshotException("No write access to the directory: " + FileNameUtil.presentablePath(dir) + "\n\nPlease check 'Settings | Snapshot Directory...'");

        final String baseFileName = buildBaseName(fileNameTemplate, applicationNameForFile, agentPort);

        final File[] files = dir.listFiles();
        // When the directory cannot be listed, names are probed from index 0 upward; this for loop
        // is the whole body of the if and leaves only by returning a created file or throwing, so
        // the scan below never sees a null array.
        if (files == null)
            for (int idx = 0;; ++idx) { // continue until first suitable file found
                final File file = new File(dir, indexedFileName(baseFileName, idx, extension));
                final File mirror = new File(file.getPath() + MIRROR_EXTENSION);
                try {
                    if (!mirror.exists() && file.createNewFile()) return file;
                } catch (IOException e) {
                    throw new SnapshotException("Snapshot file could not be created: " + file, e);
                }
            }

        // first find maximum index N in format "baseFileName(1)", if any, and later choose next maximum index, i.e. N+1
        int maxIndex = -1;
        final String prefix;
        if (USE_PARENTHESES_INDEX)
            prefix = baseFileName + "(";
        else
            prefix = baseFileName + "-";
        final String suffix;
        if (USE_PARENTHESES_INDEX)
            suffix = ")" + extension;
        else
            suffix = extension;

        final String filenameWithoutIndex = indexedFileName(baseFileName, 0, extension);

        // Example without parentheses, base "app", extension ".snapshot": "app.snapshot",
        // "app-2.snapshot.mirror.hprof" and "app-old.snapshot" yield 0, 2 and the fallback -1
        // given to StringUtil.parseInt, so maxIndex is 2 and the new name is "app-3.snapshot"; an
        // empty directory leaves -1 and gives the unindexed "app.snapshot".
        for (final File child : files) {
            final String name = StringUtil.removeSuffix(child.getName(), MIRROR_EXTENSION); // for snapshot files name does not include mirror, 
                                                                      // for mirror files it does
            if (name.equals(filenameWithoutIndex)) maxIndex = Math.max(maxIndex, 0);
            else if (name.startsWith(prefix) && name.endsWith(suffix))
                maxIndex = Math.max(StringUtil.parseInt(name.substring(prefix.length(), name.length() - suffix.length()), -1), maxIndex);
        }

        final File file = new File(dir, indexedFileName(baseFileName, maxIndex + 1, extension));
        final File mirror = new File(file.getPath() + MIRROR_EXTENSION);
        try {
            // Null hands the retry to createSnapshotFile; createNewFile returns false when a file
            // of this name appeared after the scan.
            if (mirror.exists()) return null; // collision: existing snapshot (+ mirror) found
            else if (file.createNewFile()) return file;
            else return null;
        } catch (IOException e) {
            throw new SnapshotException("Snapshot file could not be created: " + file, e);
        }
    }
}
