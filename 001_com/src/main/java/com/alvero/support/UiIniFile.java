/*
 * Creates a default ui.ini of commented JVM options in SnapshotPaths.YJP_DIR on first use, then
 * loads that file through SystemProperties.loadPropertiesFile. A static flag makes later calls
 * return immediately. An existing file is never overwritten, so edits made to it are kept.
 */
package com.alvero.support;

import com.alvero.ProfilerConfig;
import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;

import java.io.File;
import java.io.IOException;

public final class UiIniFile {

  @NotNull
  public static final File UI_INI_FILE = new File(SnapshotPaths.YJP_DIR, "ui.ini");

  private static boolean initialized;

  public static void ensureCreated() {
    if (initialized) return;

    File file = UI_INI_FILE;
    if (!file.exists()) {
      FileUtil.ensureDirectory(SnapshotPaths.YJP_DIR);

      StringBuilder buf = new StringBuilder(1024);
      // The rendering options are written only on macOS, ahead of the section common to all
      // systems.
      if (ProfilerConfig.isMacOs) {
        buf.append("# Uncomment if the profiler window is empty or corrupt:\n" +
          "#-Dsun.java2d.xrender=false\n" +
          "#-Dsun.java2d.opengl=false\n" +
          "\n");
      }
      buf.append("# Enable self-diagnostics.\n" +
        "-XX:+HeapDumpOnOutOfMemoryError\n" +
        "\n" +
        "# By default, the UI heap size is 8 GB.\n" +
        "# Uncomment and edit the following line to change the size:\n" +
        "#-Xmx8G\n" +
        "\n" +
        "# Uncomment if you get the error \"Cannot open snapshot: dominator computing failed\":\n" +
        "#-Dyk.dom=low_mem\n" +
        "\n" +
        "# Uncomment and edit to use alternate directory for temporary files created while opening snapshots:\n" +
        "#-Dyk.tmp.dir=put_your_directory_here\n" +
        "\n" +
        "# HiDPI mode is enabled by default. Uncomment the line below to disable HiDPI scaling.\n" +
        "#-Dsun.java2d.uiScale.enabled=false\n" +
        "\n" +
        "# UI calculates best scale factor, but it is possible to define a custom one.\n" +
        "# You can specify scale as a floating point value, or as a percents. 125% corresponds to 1.25.\n" +
        "# Note, that only integer scales are supported at the moment: if a floating value is specified,\n" +
        "# it will be truncated to an integer, e.g. 2.75 -> 2.\n" +
        "#-Dsun.java2d.uiScale=1\n" +
        "\n" +
        "# Enable verbose logging.\n" +
        "#-Dyk.verbose=true\n");
      // A failed write is ignored, and the file is still passed to loadPropertiesFile even if
      // nothing was written.
      try {
        FileUtil.writeText(file, buf.toString());
      } catch (IOException e) {
        // Ignore
      }
    }

    SystemProperties.loadPropertiesFile(file);
    
    // The flag is set only after loading, so an exception from loadPropertiesFile leaves it false
    // and a later call runs the whole sequence again.
    initialized = true;
  }
}
