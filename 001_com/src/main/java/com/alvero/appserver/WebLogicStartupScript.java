/*
 * Patches a WebLogic start script so the agent options reach JAVA_OPTIONS. If the script assigns
 * JAVA_OPTIONS itself, each such assignment is followed by a line prepending the options.
 * Otherwise getExtraHeader puts a JAVA_OPTIONS line into the header, so the two routes never both
 * apply to one file.
 */
package com.alvero.appserver;

import com.alvero.support.Platform;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class WebLogicStartupScript extends TextScriptGenerator {
  public WebLogicStartupScript() {
    super("WebLogic startup script{W}",
        "Usually " + (Platform.WINDOWS ? "<ORACLE_HOME>\\user_projects\\domains\\<domain>\\startWebLogic.cmd"
        : "<ORACLE_HOME>/user_projects/domains/<domain>/startWebLogic.sh"));
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    @NotNull final ServerType r = (ServerType.WEBLOGIC);
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  @NotNull
  public String getAppName() {
    return "WebLogic";
  }

  /**
   * Scans the whole file before any line is copied; one matching assignment anywhere suppresses
   * the header line.
   */
  @Override
  @NotNull
  String getExtraHeader(@NotNull String[] lines) {
    if (lines == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final boolean isWindows = Platform.WINDOWS;
    for (@NotNull final String line : lines) {
      final boolean hasJavaOptionsLine = isWindows ? line.startsWith("set JAVA_OPTIONS=") : line.startsWith("JAVA_OPTIONS=");
      if (hasJavaOptionsLine) { // 'JAVA_OPTIONS' env var is already set
        return "";
      }
    }
    @NotNull final String r = (getEnvVarLine("JAVA_OPTIONS"));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  /**
   * Never returns null, because unmatched lines come back unchanged. The base patchFile therefore
   * counts every line it passes here as touched, and returns true for any file that reaches the
   * rewrite step.
   */
  @Override
  @NotNull
  String rewriteLine(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (Platform.WINDOWS) {
      if (line.startsWith("set JAVA_OPTIONS=")) {
        // For set JAVA_OPTIONS=-Xmx1g this yields that line followed by set JAVA_OPTIONS=<options>
        // %JAVA_OPTIONS%, so the options go in front of the value just assigned.
        @NotNull final String r = (line + LINE_SEPARATOR + "set JAVA_OPTIONS=" + getJvmOptionsValue() + " %JAVA_OPTIONS%");
        if (r != null) {
          return r;
        }
      } else {
        @NotNull final String r = (line);
        if (r != null) {
          return r;
        }
      }
    } else {
      if (line.startsWith("JAVA_OPTIONS=")) {
        // On shell platforms the added line quotes the value: JAVA_OPTIONS="<options>
        // $JAVA_OPTIONS".
        @NotNull final String r = (line + LINE_SEPARATOR + "JAVA_OPTIONS=" + '"' + getJvmOptionsValue() + " $JAVA_OPTIONS" + '"');
        if (r != null) {
          return r;
        }
      } else {
        @NotNull final String r = (line);
        if (r != null) {
          return r;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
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
        // Any file whose lower-cased name begins with start and ends in .cmd on Windows or .sh
        // elsewhere is accepted, not only startWebLogic.
        return nameLowercase.startsWith("start") && nameLowercase.endsWith(Platform.WINDOWS ? ".cmd" : ".sh");
      }

      @Override
      @NotNull
      public String getDescription() {
        @NotNull final String r = ("WebLogic startup script " + (Platform.WINDOWS ? "(e.g. startWebLogic.cmd)"
            : "(e.g. startWebLogic.sh)"));
        if (r == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return r;
      }
    };
  }

  @Override
  public boolean patchFile(@NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return super.patchFile(file);
  }
}
