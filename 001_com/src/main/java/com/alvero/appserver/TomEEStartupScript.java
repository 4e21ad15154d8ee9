/*
 * Generates a profiling copy of TomEE's startup.bat or startup.sh through the line-copying base
 * class. The only change is an environment line that prepends the agent options to JAVA_OPTS,
 * placed directly before the line that starts the server.
 */
package com.alvero.appserver;

import com.alvero.support.Platform;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TomEEStartupScript extends TextScriptGenerator {

  public TomEEStartupScript() {
    super("TomEE startup script",
        "Usually in <CATALINA_HOME>/bin".replace('/', File.separatorChar));
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    @NotNull final ServerType r = (ServerType.TOMEE);
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  @NotNull
  public String getAppName() {
    return "TomEE";
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    // Directories are accepted so the chooser can navigate. Files match only on the exact name for
    // the host platform, compared in lower case.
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
          return nameLowercase.equals("startup.bat");
        } else {
          return nameLowercase.equals("startup.sh");
        }
      }

      @Override
      @NotNull
      public String getDescription() {
        return Platform.WINDOWS ? "TomEE startup script (startup.bat)" : "TomEE startup script (startup.sh)";
      }
    };
  }

  /**
   * Matches by prefix, so arguments after start are allowed. The JAVA_OPTS line and the original
   * line come back as one string, joined by the separator that getEnvVarLine appends. Any other
   * line yields null and is copied as is.
   */
  @Override
  @Nullable
  String rewriteLine(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (Platform.WINDOWS) {
      if (line.startsWith("call \"%EXECUTABLE%\" start %CMD_LINE_ARGS%")) {
        return getEnvVarLine("JAVA_OPTS") + line;
      }
    } else {
      if (line.startsWith("exec \"$PRGDIR\"/\"$EXECUTABLE\" start")) {
        return getEnvVarLine("JAVA_OPTS") + line;
      }
    }
    return null;
  }

  @Override
  public boolean patchFile(@NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return super.patchFile(file);
  }
}
