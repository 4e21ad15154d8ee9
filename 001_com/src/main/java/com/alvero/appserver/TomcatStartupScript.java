/*
 * Produces a profiling companion for Tomcat in two ways. A startup.bat or startup.sh is copied
 * through the line-rewriting base class. A tomcatN.exe service runner is instead replaced by a
 * one-line script that calls the executable with its //TS// prefix and the agent options as
 * --JvmOptions. Both paths write to the file that getOutputFile names.
 */
package com.alvero.appserver;

import com.alvero.support.Platform;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TomcatStartupScript extends TextScriptGenerator {

  public TomcatStartupScript() {
    super("Tomcat startup script" + (Platform.WINDOWS ? " or tomcat<5-10>.exe{T}" : ""),
        "Usually in <TOMCAT_HOME>/bin".replace('/', File.separatorChar));
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    @NotNull final ServerType r = (ServerType.TOMCAT);
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  @NotNull
  public String getAppName() {
    return "Tomcat";
  }

  @Override
  public boolean patchFile(@NotNull final File f) {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String name = f.getName();
    final String nameLc = name.toLowerCase();
    // The .exe branch is taken on any platform, though the file filter offers executables only on
    // Windows.
    if (nameLc.endsWith(".exe")) {
      final File outputFile = getOutputFile(f);

      final String prefix;
      // Matching is on the lower-cased name, so TOMCAT9.EXE picks //TS//Tomcat9; any name outside
      // tomcat5 to tomcat10 throws before anything is written.
      switch (nameLc) {
        case "tomcat5.exe":
          prefix = "//TS//Tomcat5";
          break;
        case "tomcat6.exe":
          prefix = "//TS//Tomcat6";
          break;
        case "tomcat7.exe":
          prefix = "//TS//Tomcat7";
          break;
        case "tomcat8.exe":
          prefix = "//TS//Tomcat8";
          break;
        case "tomcat9.exe":
          prefix = "//TS//Tomcat9";
          break;
        case "tomcat10.exe":
          prefix = "//TS//Tomcat10";
          break;
        default:
          throw new FileAccessException("Unknown executable name: " + name +
              "; expected names: tomcat5.exe, tomcat6.exe, tomcat7.exe, tomcat8.exe, tomcat9.exe, tomcat10.exe");
      }

      // For tomcat9.exe the line after the header reads tomcat9.exe //TS//Tomcat9
      // --JvmOptions="<options>", keeping the file name in its original case.
      final String contents = getHeader() + name + " " + prefix + " --JvmOptions=" + '"' + getJvmOptionsValue() + '"' + LINE_SEPARATOR;
      FileUtils.writeFile(outputFile, contents);

      // Always true here, unlike the text path, which reports whether any line was rewritten.
      return true;
    }
    return super.patchFile(f);
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File f) {
        if (f == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (f.isDirectory()) {
          return true;
        }
        final String nameLowercase = f.getName().toLowerCase();
        if (Platform.WINDOWS) {
          // On Windows, startup.bat and the six executables handled by the switch in patchFile are
          // accepted; elsewhere only startup.sh is.
          return nameLowercase.equals("startup.bat") ||
              nameLowercase.equals("tomcat5.exe") ||
              nameLowercase.equals("tomcat6.exe") ||
              nameLowercase.equals("tomcat7.exe") ||
              nameLowercase.equals("tomcat8.exe") ||
              nameLowercase.equals("tomcat9.exe") ||
              nameLowercase.equals("tomcat10.exe");
        } else {
          return nameLowercase.equals("startup.sh");
        }
      }

      @Override
      @NotNull
      public String getDescription() {
        return Platform.WINDOWS ? "Tomcat startup script (startup.bat or tomcat*.exe)"
            : "Tomcat startup script (startup.sh)";
      }
    };
  }

  @Override
  @Nullable
  String rewriteLine(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Calls of the tomcat launcher script receive TOMCAT_OPTS, and calls that start EXECUTABLE
    // receive JAVA_OPTS. In both cases the environment line is placed before the original line,
    // and unmatched lines give null.
    if (Platform.WINDOWS) {
      if (line.startsWith("call \"%TOMCAT_HOME%\\bin\\tomcat\"") || line.startsWith("call \"%_TC_BIN_DIR%\\tomcat\"")) {
        return getEnvVarLine("TOMCAT_OPTS") + line;
      }
      if (line.startsWith("call \"%EXECUTABLE%\" start %CMD_LINE_ARGS%")) {
        return getEnvVarLine("JAVA_OPTS") + line;
      }
    } else {
      if (line.startsWith("$BASEDIR/tomcat.sh start")) {
        return getEnvVarLine("TOMCAT_OPTS") + line;
      }
      if (line.startsWith("exec \"$PRGDIR\"/\"$EXECUTABLE\" start")) {
        return getEnvVarLine("JAVA_OPTS") + line;
      }
    }
    return null;
  }
}
