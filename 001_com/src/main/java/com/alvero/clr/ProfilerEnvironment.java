/*
 * Names the environment variables and command options used to load the CLR profiler into a
 * launched process, and fills a variable map with them. setProfilerEnvironment writes the enable
 * flag and profiler GUID under both the COR_ and CORECLR_ prefixes, the startup options, and the
 * profiler library path for each architecture it is given. Paths go to the 32-bit, 64-bit and
 * ARM64 suffixed variables, and the unsuffixed path variables take the ARM64 path when there is
 * one, otherwise the x64 path.
 */
package com.alvero.clr;

import com.alvero.annotations.NotNull;
import com.alvero.support.CpuArch;

import java.util.Map;

/**
 * Environment variables that enable the CLR profiler in a launched process
 */
@ProfilerMarker
public class ProfilerEnvironment {
  public static final String SYSTEM_INFO_COMMAND = "system-info";

  public static final String OUT_FILE_OPTION = "-out-file";
  public static final String INSTALL_OPTION = "--install";
  public static final String UNINSTALL_OPTION = "--uninstall";

  public static final String CLR_PROFILER_VAR = "COR_PROFILER";
  public static final String CLR_ENABLE_PROFILING_VAR = "COR_ENABLE_PROFILING";
  public static final String COR_PROFILER_PATH_VAR = "COR_PROFILER_PATH";
  public static final String COR_PROFILER_PATH_32_VAR = "COR_PROFILER_PATH_32";
  public static final String COR_PROFILER_PATH_64_VAR = "COR_PROFILER_PATH_64";
  public static final String COR_PROFILER_PATH_ARM64_VAR = "COR_PROFILER_PATH_ARM64";

  public static final String CORECLR_PROFILER_VAR = "CORECLR_PROFILER";
  public static final String CORECLR_ENABLE_PROFILING_VAR = "CORECLR_ENABLE_PROFILING";
  public static final String CORECLR_PROFILER_PATH_32_VAR = "CORECLR_PROFILER_PATH_32";
  public static final String CORECLR_PROFILER_PATH_VAR = "CORECLR_PROFILER_PATH";
  public static final String CORECLR_PROFILER_PATH_64_VAR = "CORECLR_PROFILER_PATH_64";
  public static final String CORECLR_PROFILER_PATH_ARM64_VAR = "CORECLR_PROFILER_PATH_ARM64";

  public static final String YK_DOTNET_EXE_X86_VAR = "YK_DOTNET_EXE_X86";
  public static final String YK_DOTNET_EXE_X64_VAR = "YK_DOTNET_EXE_X64";
  public static final String YK_DOTNET_EXE_ARM64_VAR = "YK_DOTNET_EXE_ARM64";

  public static final String STARTUP_OPTIONS_VAR = "YNP_STARTUP_OPTIONS";

  /**
   * Writes into the caller's map, overwriting keys already there; variables for architectures
   * missing from the path map are left as they were.
   */
  public static void setProfilerEnvironment(@NotNull Map<String, String> environment, @NotNull String profilerGuid,
      @NotNull String startupOptions, @NotNull Map<? extends CpuArch, ? extends String> cpuArchToProfilerPath) {
    environment.put(ProfilerEnvironment.CORECLR_ENABLE_PROFILING_VAR, "1");
    environment.put(ProfilerEnvironment.CORECLR_PROFILER_VAR, profilerGuid);

    environment.put(ProfilerEnvironment.CLR_ENABLE_PROFILING_VAR, "1");
    environment.put(ProfilerEnvironment.CLR_PROFILER_VAR, profilerGuid);

    environment.put(ProfilerEnvironment.STARTUP_OPTIONS_VAR, startupOptions);

    String path32 = null;
    String path64 = null;
    String pathArm64 = null;
    // Each architecture is sorted into one of three slots; if two entries land in the same slot,
    // the one iterated last wins. An architecture that is neither 32-bit nor 64-bit is ignored.
    for (Map.Entry<? extends CpuArch, ? extends String> entry : cpuArchToProfilerPath.entrySet()) {
      CpuArch architecture = entry.getKey();
      String profilerPath = entry.getValue();
      if (architecture.is32Bit()) {
        path32 = profilerPath;
      } else if (architecture.is64Bit()) {
        if (architecture.isArm()) {
          pathArm64 = profilerPath;
        } else {
          path64 = profilerPath;
        }
      }
    }

    // ARM64 takes the unsuffixed path variables and also fills the _64 ones when no x64 path
    // exists. Example: {ARM64: a} gives PATH=a, PATH_64=a, PATH_ARM64=a; {ARM64: a, X64: b} gives
    // PATH=a, PATH_64=b.
    if (pathArm64 != null) {
      environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_ARM64_VAR, pathArm64);
      environment.put(ProfilerEnvironment.COR_PROFILER_PATH_ARM64_VAR, pathArm64);
      environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_VAR, pathArm64);
      environment.put(ProfilerEnvironment.COR_PROFILER_PATH_VAR, pathArm64);
      if (path64 == null) {
        environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_64_VAR, pathArm64);
        environment.put(ProfilerEnvironment.COR_PROFILER_PATH_64_VAR, pathArm64);
      }
    }

    if (path64 != null) {
      environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_64_VAR, path64);
      environment.put(ProfilerEnvironment.COR_PROFILER_PATH_64_VAR, path64);
      // The x64 path fills the unsuffixed variables only without an ARM64 path, so ARM64 keeps
      // priority regardless of map order.
      if (pathArm64 == null) {
        environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_VAR, path64);
        environment.put(ProfilerEnvironment.COR_PROFILER_PATH_VAR, path64);
      }
    }

    // A 32-bit path sets only the _32 variables, never the unsuffixed ones.
    if (path32 != null) {
      environment.put(ProfilerEnvironment.CORECLR_PROFILER_PATH_32_VAR, path32);
      environment.put(ProfilerEnvironment.COR_PROFILER_PATH_32_VAR, path32);
    }
  }
}
