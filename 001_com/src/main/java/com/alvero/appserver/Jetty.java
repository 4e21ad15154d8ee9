package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import lombok.SneakyThrows;

/**
 * Wraps jetty.sh/jetty-cygwin.sh in a script that exports the agent options, or writes a launcher
 * that runs start.jar with them.
 */
public final class Jetty extends ConfigProfile {

  public Jetty() {
    super("Jetty startup script or start.jar if you launch it directly{J}", null);
  }

  @Override
  public @NotNull ServerType getServerType() {
    {
      ServerType ret = ServerType.JETTY;
      if (ret == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return ret;
      }
    }
  }

  @Override
  @NotNull String getAppName() {
    return "Jetty";
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(final @NotNull File f) {
        if (f == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        {
          // Directories are accepted so the chooser can navigate. Names are matched
          // case-insensitively.
          return f.isDirectory() ||
              f.getName().equalsIgnoreCase("start.jar") ||
              f.getName().equalsIgnoreCase("jetty.sh") ||
              f.getName().equalsIgnoreCase("jetty-cygwin.sh");

        }
      }

      @Override
      public @NotNull String getDescription() {
        return "jetty.sh, jetty-cygwin.sh, start.jar";
      }
    };
  }

  /**
   * SneakyThrows lets checked exceptions from writing escape undeclared, so the caller sees the
   * exception rather than a false result.
   */
  @SneakyThrows
  @Override
  public boolean patchFile(final @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      // Only the extension is checked here, so a .sh or .jar file that the file filter would not
      // list is still accepted.
      if (com.alvero.support.FileUtils.hasExtension(file, ".sh")) {
        String options = this.getJvmOptions();
        // The original script is invoked by its absolute path with the wrapper's arguments,
        // so the wrapper can be run from any directory.
        String content = this.getShellHeader() + "JAVA_OPTIONS=\"" + options + "\"\n" + "export JAVA_OPTIONS\n" + Strings.quote(file.getAbsolutePath()) + " \"$@\"\n";
        // The .sh wrapper goes to buildOutputFile, while the start.jar launcher below goes to
        // getOutputFile.
        File output = this.buildOutputFile(file, false);
        com.alvero.support.FileUtils.writeText(output, content);
        return true;
      } else if (com.alvero.support.FileUtils.hasExtension(file, ".jar")) {
        // The absolute jar path is quoted so that paths with spaces survive.
        String content = this.getHeader() + "java " + this.getJvmOptions() + " -jar " + Strings.quote(file.getAbsolutePath()) + LINE_SEPARATOR;
        // Nothing is written for other extensions, because that branch throws before any output is
        // created.
        File destFile = this.getOutputFile(file);
        com.alvero.support.FileUtils.writeText(destFile, content);
        return true;
      } else {
        // Other extensions throw at once instead of returning false, so the generic "not a proper
        // startup script" message is not shown.
        throw new SnapshotException(
          "Cannot handle the selected file:\n" +
          "\n" +
          com.alvero.support.FileUtils.toDisplayPath(file) + "\n" +
          "\n" + "Please select .sh file or start.jar");
      }
    }
  }

}
