package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class WebLogic extends ScriptProfile {
    public WebLogic() {
        super("WebLogic startup script{W}",
                "Usually " +
                        (ProfilerConfig.isWindows
                                ? "<ORACLE_HOME>\\user_projects\\domains\\<domain>\\startWebLogic.cmd"
                                : "<ORACLE_HOME>/user_projects/domains/<domain>/startWebLogic.sh"));
    }

    @NotNull
    @Override
    public ServerType getServerType() {
        return ServerType.WEBLOGIC;
    }

    @NotNull
    @Override
    public String getAppName() {
        return "WebLogic";
    }

    @NotNull
    @Override
    String getExtraHeader(@NotNull String[] lines) {
        final boolean isWindows = ProfilerConfig.isWindows;
        for (String line : lines) {
            // An existing JAVA_OPTIONS assignment will be handled by rewriteLine, so no header
            // line is added.
            final boolean hasYjpOptions = isWindows ? line.startsWith("set JAVA_OPTIONS=") : line.startsWith("JAVA_OPTIONS=");
            if (hasYjpOptions) {
                return "";
            }
        }
        // Otherwise the header sets the variable, and on Unix also exports it.
        return buildVariableLine("JAVA_OPTIONS");
    }

    @NotNull
    @Override
    String rewriteLine(@NotNull String line) {
        if (ProfilerConfig.isWindows) {
            if (line.startsWith("set JAVA_OPTIONS=")) {
                // The script's own assignment would overwrite any earlier value, so the agent
                // option is prepended again right after it.
                return line + LINE_SEPARATOR + "set JAVA_OPTIONS=" + getJvmOptions() + " %JAVA_OPTIONS%";
            }
            // This returns the line itself and never null, so patchFile reports true whenever any
            // line reaches rewriteLine.
            return line;
        } else {
            if (line.startsWith("JAVA_OPTIONS=")) {
                // For example, JAVA_OPTIONS="-Xmx1g" is kept and followed by JAVA_OPTIONS="<agent
                // options> $JAVA_OPTIONS", so the agent options come first.
                return line + LINE_SEPARATOR + "JAVA_OPTIONS=\"" + getJvmOptions() + " $JAVA_OPTIONS\"";
            }
            return line;
        }
    }

    @NotNull
    @Override
    public FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(@NotNull File file) {
                if (file.isDirectory()) {
                    return true;
                }
                final String nameLC = file.getName().toLowerCase();
                // Accepts any start*.cmd or start*.sh, not only startWebLogic.
                return nameLC.startsWith("start") && nameLC.endsWith(ProfilerConfig.isWindows ? ".cmd" : ".sh");
            }

            @NotNull
            @Override
            public String getDescription() {
                return "WebLogic startup script " + (ProfilerConfig.isWindows ? "(e.g. startWebLogic.cmd)" : "(e.g. startWebLogic.sh)");
            }
        };
    }

    /**
     * Behaves exactly like ScriptProfile.patchFile.
     */
    @Override
    public boolean patchFile(@NotNull File catalinaPath) {
        return super.patchFile(catalinaPath);
    }
}
