/*
 * Describes a host by its CPU architecture and the major versions of its installed .NET runtimes,
 * built by parse from command output laid out as headed sections. parse first groups the lines
 * into sections keyed by their header, then reads the architecture from "Host:" and the runtime
 * majors from ".NET runtimes installed:"; a missing section yields UNKNOWN or an empty set.
 */
package com.alvero.v.ssh;

import com.alvero.annotations.NotNull;
import com.alvero.support.CpuArch;
import com.alvero.support.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HostInfo {
  /**
   * Only runtime lines starting with one of these names add a major version.
   */
  @NotNull private static final String[] RUNTIME_NAMES =
      new String[] {
          "Microsoft.AspNetCore.App",
          "Microsoft.NETCore.App",
          "Microsoft.WindowsDesktop.App",
      };

  @NotNull private final CpuArch architecture;
  @NotNull private final Set<Integer> runtimeMajors;

  public HostInfo(@NotNull CpuArch architecture, @NotNull Set<Integer> runtimeMajors) {
    this.architecture = architecture;
    this.runtimeMajors = runtimeMajors;
  }

  @NotNull
  public CpuArch getArchitecture() {
    return architecture;
  }

  public boolean hasRuntimeMajor(int number) {
    return runtimeMajors.contains(number);
  }

  @NotNull
  public static HostInfo parse(@NotNull String stdout) {
    // each section is a header line followed by value lines and ends with a blank line
    HashMap<String, List<String>> table = new HashMap<>();
    String key = null;
    ArrayList<String> values = null;
    String line;
    for (String z : stdout.split("\n")) {
      line = z;
      if (line.isBlank()) {
        if (key != null) {
          // A repeated header replaces the values stored for the earlier section of that name.
          table.put(key, values);
          key = null;
        }
      } else {
        if (key == null) {
          key = line.trim();
          values = new ArrayList<>();
        } else {
          values.add(line.trim());
        }
      }
    }

    CpuArch arch = CpuArch.UNKNOWN;

    String line2;
    // The update clause resets arch after each line that is not the architecture line; the break
    // after a match skips that reset, so only a mapped value survives.
    for (Iterator it = table.getOrDefault("Host:", List.of()).iterator(); it.hasNext(); arch = CpuArch.UNKNOWN) {
      line2 = (String) it.next();
      if (line2.startsWith("Architecture:")) {
        int i = line2.indexOf(": ");
        // For "Architecture: x64", i is 12 and substring(13) is " x64", trimmed to "x64"; without
        // ": " i is -1 and the whole line is compared, matching no case.
        String v = line2.substring(i + 1).trim();

        switch(v) {
          case "x64" -> {
            arch = CpuArch.X86_64;
          }
          case "x86" -> {
            arch = CpuArch.X86_32;
          }
          case "arm64" -> {
            arch = CpuArch.ARM_64;
          }
          default -> {
          }
        }

        break;
      }
    }

    Set<Integer> majors = new HashSet<>();

    lines:
    for (String line3 : table.getOrDefault(".NET runtimes installed:", List.of())) {
      for (String runtimeName : RUNTIME_NAMES) {
        if (line3.startsWith(runtimeName)) {
          String trimmed = Strings.removePrefix(line3, runtimeName);

          // For "Microsoft.NETCore.App 8.0.1 [...]", removing the name leaves " 8.0.1 [...]"; the
          // text before "[" splits into " 8", "0" and "1 ", giving 8, 0 and 1 once trimmed.
          int e = trimmed.indexOf("[");
          if (e < 0) {
            break;
          }

          String vv = trimmed.substring(0, e);
          String[] parts = vv.split("\\.");

          int[] versions = new int[3];
          // Fewer than three parts, like a missing "[" above, skips the line; parts past the third
          // are ignored.
          if (parts.length < versions.length) {
            break;
          }

          for (int i = 0; i < versions.length; i++) {
            int v = Strings.parseIntOr(parts[i].trim(), -1);
            if (v < 0) {
              // A part that yields a negative value drops the whole line through the labelled
              // continue.
              continue lines;
            }
            versions[i] = v;
          }

          // Only the major is kept, so 8.0.1 and 8.0.5 together add 8 once.
          majors.add(versions[0]);
          break;
        }
      }
    }

    return new HostInfo(arch, majors);
  }
}
