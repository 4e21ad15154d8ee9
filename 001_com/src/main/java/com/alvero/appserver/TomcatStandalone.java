package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.SnapshotException;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import lombok.SneakyThrows;

@SuppressWarnings("SpellCheckingInspection")
public final class TomcatStandalone extends ScriptProfile {
    public TomcatStandalone() {
        // On Windows the chooser also accepts the service executables, so the description mentions
        // them.
        super("Tomcat startup script" + (ProfilerConfig.isWindows ? " or tomcat<5-10>.exe{T}" : ""),
                "Usually in <TOMCAT_HOME>/bin".replace('/', File.separatorChar));
    }

    @NotNull
    @Override
    public ServerType getServerType() {
        return ServerType.TOMCAT;
    }

    @NotNull
    @Override
    public String getAppName() {
        return "Tomcat";
    }

    @SneakyThrows
    @Override
    public boolean patchFile(@NotNull File catalinaFile) {
        // The original-case name goes into the written command. The lower-case copy is used only
        // for matching.
        final String catalinaName = catalinaFile.getName();
        String catalinaNameLC = catalinaName.toLowerCase();
        // Names are compared case-insensitively. A service executable is not edited; a one-line
        // batch file is written next to it instead.
        if (catalinaNameLC.endsWith(".exe")) {
            // The .exe branch does not check the platform. Only the file filter limits it to
            // Windows.
            final File destFile = getOutputFile(catalinaFile);
            final String svcName;
            // The switch uses the lower-case name, so Tomcat9.EXE still maps to //TS//Tomcat9.
            switch (catalinaNameLC) {
                case "tomcat5.exe": {
                    svcName = "//TS//Tomcat5";
                    break;
                }
                case "tomcat6.exe": {
                    svcName = "//TS//Tomcat6";
                    break;
                }
                case "tomcat7.exe": {
                    svcName = "//TS//Tomcat7";
                    break;
                }
                case "tomcat8.exe": {
                    svcName = "//TS//Tomcat8";
                    break;
                }
                case "tomcat9.exe": {
                    svcName = "//TS//Tomcat9";
                    break;
                }
                case "tomcat10.exe": {
                    svcName = "//TS//Tomcat10";
                    break;
                }
                default:
                    // Any other .exe is rejected before anything is written.
                    throw new SnapshotException("Unknown executable name: " + catalinaName + "; expected names: tomcat5.exe, tomcat6.exe, tomcat7.exe, tomcat8.exe, tomcat9.exe, tomcat10.exe");
            }
            // Writes the header, then a line like tomcat9.exe //TS//Tomcat9 --JvmOptions="<agent
            // option>", keeping the file name's original case.
            com.alvero.support.FileUtils.writeFile(destFile,
                         getHeader() +
                                 catalinaName + ' ' +
                                 svcName + " --JvmOptions=\"" +
                                 getJvmOptions() + "\"" +
                                 LINE_SEPARATOR);
            return true;
        }
        // Every name that does not end in .exe, startup scripts included, goes through
        // ScriptProfile's line rewriting.
        return super.patchFile(catalinaFile);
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
                if (ProfilerConfig.isWindows) {
                    // These are exactly the executable names that patchFile's switch accepts.
                    return name.equals("startup.bat")
                            || name.equals("tomcat5.exe")
                            || name.equals("tomcat6.exe")
                            || name.equals("tomcat7.exe")
                            || name.equals("tomcat8.exe")
                            || name.equals("tomcat9.exe")
                            || name.equals("tomcat10.exe");
                } else {
                    return name.equals("startup.sh");
                }
            }

            @NotNull
            @Override
            public String getDescription() {
                return ProfilerConfig.isWindows ? "Tomcat startup script (startup.bat or tomcat*.exe)" : "Tomcat startup script (startup.sh)";
            }
        };
    }

    @Nullable
    @Override
    String rewriteLine(@NotNull String line) {
        // The tomcat-script calls get TOMCAT_OPTS and the EXECUTABLE start call gets JAVA_OPTS.
        // All other lines return null.
        if (ProfilerConfig.isWindows) {
            // The variable line goes directly before the matched call, so the options are set when
            // the launched script reads them. The call line itself is kept.
            if (line.startsWith("call \"%TOMCAT_HOME%\\bin\\tomcat\"") || line.startsWith("call \"%_TC_BIN_DIR%\\tomcat\"")) {
                return buildVariableLine("TOMCAT_OPTS") + line;
            } else if (line.startsWith("call \"%EXECUTABLE%\" start %CMD_LINE_ARGS%")) {
                return buildVariableLine("JAVA_OPTS") + line;
            }
            return null;
        } else {
            if (line.startsWith("$BASEDIR/tomcat.sh start")) {
                return buildVariableLine("TOMCAT_OPTS") + line;
            } else if (line.startsWith("exec \"$PRGDIR\"/\"$EXECUTABLE\" start")) {
                return buildVariableLine("JAVA_OPTS") + line;
            }
            return null;
        }
    }
}
