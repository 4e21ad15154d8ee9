package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Rewrites only the launch line, through JAVA_OPTS, and handles no service executables.
 */
public final class TomEEStandalone extends ScriptProfile {
    public TomEEStandalone() {
        super("TomEE startup script", "Usually in <CATALINA_HOME>/bin".replace('/', File.separatorChar));
    }

    @NotNull
    @Override
    public ServerType getServerType() {
        return ServerType.TOMEE;
    }

    @NotNull
    @Override
    public String getAppName() {
        return "TomEE";
    }

    @NotNull
    @Override
    public FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(@NotNull File file) {
                // Directories are accepted so the chooser can navigate into them.
                if (file.isDirectory()) {
                    return true;
                }
                final String name = file.getName().toLowerCase();
                // The name is lower-cased first, so the match ignores case. Only the current
                // platform's script is listed: startup.bat on Windows, startup.sh elsewhere.
                return ProfilerConfig.isWindows ? name.equals("startup.bat") : name.equals("startup.sh");
            }

            @NotNull
            @Override
            public String getDescription() {
                return ProfilerConfig.isWindows ? "TomEE startup script (startup.bat)" : "TomEE startup script (startup.sh)";
            }
        };
    }

    /**
     * A null result means the line is not a launch line and is left as it is.
     */
    @Nullable
    @Override
    String rewriteLine(@NotNull String line) {
        if (ProfilerConfig.isWindows) {
            // Inserts the JAVA_OPTS line right before the launch line and leaves the launch line
            // unchanged.
            if (line.startsWith("call \"%EXECUTABLE%\" start %CMD_LINE_ARGS%")) {
                return buildVariableLine("JAVA_OPTS") + line;
            }
            return null;
        } else {
            // This is a prefix match, so any arguments after "start" do not affect it.
            if (line.startsWith("exec \"$PRGDIR\"/\"$EXECUTABLE\" start")) {
                return buildVariableLine("JAVA_OPTS") + line;
            }
            return null;
        }
    }

    @Override
    public boolean patchFile(@NotNull File catalinaPath) {
        // Behaves exactly like ScriptProfile.patchFile.
        return super.patchFile(catalinaPath);
    }
}
