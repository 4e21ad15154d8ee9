package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ag.log.Logger2;

import java.io.File;

import lombok.SneakyThrows;

abstract class ScriptProfile extends ConfigProfile {
    ScriptProfile(@Nullable String description, @Nullable String locationHint) {
        super(description, locationHint);
    }

    /**
     * Checks a script line to see whether it is a line where JVM arguments are taken and, if so, returns a
     * replacement which appends our JVM arguments to the possibly already existing "JAVA_OPTS" or "TOMCAT_OPTS"
     * or ... variable.
     *
     * @return the replacement text, or null to keep the line unchanged
     * @see TomcatStandalone for Tomcat-specific logic.
     * @see TomEEStandalone for TomEE-specific logic.
     * @see WebLogic for WebLogic-specific logic.
     */
    @Nullable
    abstract String rewriteLine(@NotNull String line);

    /**
     * Extra header to output before dispatching to {@link #rewriteLine}, e.g. set variable to store JVM options.
     *
     * @param allLines all script lines
     */
    @NotNull
    String getExtraHeader(@NotNull String[] allLines) {
        return "";
    }

    @SneakyThrows
    @Override
    public boolean patchFile(@NotNull File catalinaFile) {
        // True only if rewriteLine replaced at least one line; the output file is written either
        // way.
        boolean r = false;
        final StringBuilder script = new StringBuilder();
        boolean headerPrinted = false;
        final String[] srcLines = com.alvero.support.FileUtils.readLines(catalinaFile);
        for (String line : srcLines) {
            if (!headerPrinted) {
                // On Unix, leading "#" lines such as a "#!" interpreter line are copied first so
                // they stay at the top. On Windows the header goes before the very first line.
                if (ProfilerConfig.isWindows || !line.startsWith("#")) {
                    script.append(getHeader());
                    script.append(getExtraHeader(srcLines));
                    headerPrinted = true;
                } else {
                    script.append(line);
                    script.append(LINE_SEPARATOR);
                    continue;
                }
            }
            final String modifiedLine = rewriteLine(line);
            if (modifiedLine == null) {
                script.append(line);
            } else {
                script.append(modifiedLine);
                r = true;
            }
            script.append(LINE_SEPARATOR);
        }
        // An empty file, or on Unix one made only of "#" lines, gets no header and no rewriting,
        // but the output file is still written.
        if (!headerPrinted) {
            Logger2.warn("header never written while processing " + catalinaFile.getAbsolutePath());
        }
        com.alvero.support.FileUtils.writeFile(getOutputFile(catalinaFile), script.toString());
        return r;
    }
}
