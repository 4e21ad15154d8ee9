/*
 * Makes sure a ui.ini file exists under AgentSettings.yjpDir, writing a commented template of JVM
 * options when it is missing, then loads it through SystemProperties.loadFromFile. A static flag
 * set after a completed call makes later calls return at once, so the file is normally read once
 * per run.
 */
package com.alvero.util2;

import com.alvero.support.SystemProperties;
import com.alvero.support.FileUtils;
import com.alvero.AgentSettings;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class UiConfig {
  @NotNull
  public static final File uiIniFile = new File(AgentSettings.yjpDir, "ui.ini");
  private static boolean initialized;

  public static void ensureUiIniExists() {
    if (initialized) {
      return;
    }
    File file = uiIniFile;
    // An existing file is never overwritten, so any edits in it survive; the template is written
    // only when the file is absent.
    if (!file.exists()) {
      FileUtils.mkdirs(AgentSettings.yjpDir);
      StringBuilder content = new StringBuilder(1024);
      if (AgentSettings.flagOne) {
        content.append("# Uncomment if the profiler window is empty or corrupt:\n")
            .append("#-Dsun.java2d.xrender=false\n")
            .append("#-Dsun.java2d.opengl=false\n\n");
      }
      // Every template line starts with '#' except -XX:+HeapDumpOnOutOfMemoryError, the only
      // option active by default.
      content
          .append("# Enable self-diagnostics.\n-XX:+HeapDumpOnOutOfMemoryError\n\n")
          .append("# By default, the UI heap size is 8 GB.\n")
          .append("# Uncomment and edit the following line to change the size:\n")
          .append("#-Xmx8G\n\n")
          .append("# Uncomment if you get the error \"Cannot open snapshot: dominator computing failed\":\n")
          .append("#-Dyk.dom=low_mem\n\n")
          .append("# Uncomment and edit to use alternate directory for temporary files created while opening snapshots:\n")
          .append("#-Dyk.tmp.dir=put_your_directory_here\n\n")
          .append("# HiDPI mode is enabled by default. Uncomment the line below to disable HiDPI scaling.\n")
          .append("#-Dsun.java2d.uiScale.enabled=false\n\n")
          .append("# UI calculates best scale factor, but it is possible to define a custom one.\n")
          .append("# You can specify scale as a floating point value, or as a percents. 125% corresponds to 1.25.\n")
          .append("# Note, that only integer scales are supported at the moment: if a floating value is specified,\n")
          .append("# it will be truncated to an integer, e.g. 2.75 -> 2.\n")
          .append("#-Dsun.java2d.uiScale=1\n\n")
          .append("# Enable verbose logging.\n")
          .append("#-Dyk.verbose=true\n");
      // A failed write is ignored, and the file is still handed to loadFromFile below.
      try {
        FileUtils.writeText(file, content.toString());
      } catch (IOException e) {
        // writing the default file is best effort
      }
    }
    SystemProperties.loadFromFile(file);
    // The flag is set only after loading, so a call that throws before this point leaves later
    // calls to try again.
    initialized = true;
  }
}
