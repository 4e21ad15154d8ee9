/*
 * Parses the text report of installed .NET components into the host architecture and the set of
 * installed runtime major versions. parse first splits the text into named sections, then reads
 * the first Architecture line of the "Host:" section and the version lines of the ".NET runtimes
 * installed:" section. The resulting object answers only two queries: its platform and whether a
 * given major version was found.
 */
package com.alvero.remote;

import com.alvero.util2.AgentSettings;
import com.alvero.support.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DotnetInfo {
  @NotNull
  private static final String[] runtimeNames;
  @NotNull
  private final AgentSettings platform;
  @NotNull
  private final Set<Integer> runtimeMajors;

  public DotnetInfo(@NotNull AgentSettings platform, @NotNull Set<Integer> runtimeMajors) {
    if (platform == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (runtimeMajors == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.platform = platform;
    this.runtimeMajors = runtimeMajors;
  }

  @NotNull
  public AgentSettings getPlatform() {
    AgentSettings platform = this.platform;
    if (platform == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return platform;
  }

  public boolean hasRuntimeMajor(int major) {
    // Example: after lines for 6.0.x and 8.0.y runtimes, hasRuntimeMajor(8) is true and
    // hasRuntimeMajor(7) is false.
    return runtimeMajors.contains(major);
  }

  @NotNull
  public static DotnetInfo parse(@NotNull String infoText) {
    if (infoText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Sections are separated by blank lines; the first line of a section is its name
    HashMap<String, List<String>> sections = new HashMap();
    ArrayList<String> currentSection = null;
    String sectionName = null;
    String[] lines = infoText
        .split("\n");
    int l = lines.length;

    for (int j = 0; j < l; j++) {
      String line = lines[j];
      // A blank line stores the open section under its name, so a repeated section name keeps only
      // the later section.
      if (line.isBlank()) {
        if (sectionName != null) {
          sections.put(sectionName, currentSection);
          sectionName = null;
        }
      } else if (sectionName == null) {
        sectionName = line.trim();
        currentSection = new ArrayList();
      } else {
        // Entries are trimmed so indented lines still match the startsWith checks below.
        currentSection.add(line.trim());
      }
    }

    AgentSettings platform = AgentSettings.UNKNOWN;

    findArchitecture:
    {
      Iterator hostLines = ((List) sections.getOrDefault("Host:", List.of())).iterator();

      while (true) {
        String line;
        do {
          if (!hostLines.hasNext()) {
            break findArchitecture;
          }

          line = (String) hostLines.next();
        } while (!line.startsWith("Architecture:"));

        // Example: "Architecture: x64" has ": " at index 12, substring from 13 is " x64", trimmed
        // to "x64" and mapped to X86_64. A line without ": " gives indexOf -1, so the whole line
        // is taken and falls to UNKNOWN.
        String value = line.substring(line.indexOf(": ") + 1).trim();
        switch (value) {
          case "arm64":
            platform = AgentSettings.ARM_64;
            break;
          case "x64":
            platform = AgentSettings.X86_64;
            break;
          case "x86":
            platform = AgentSettings.X86_32;
            break;
          default:
            platform = AgentSettings.UNKNOWN;
        }
        // Only the first Architecture line counts; later ones are ignored.
        break;
      }
    }

    Set<Integer> runtimeMajors = new HashSet();

    nextLine:
    for (String line : sections.getOrDefault(".NET runtimes installed:", List.of())) {
      String version = null;
      String[] names = runtimeNames;
      int count = names.length;

      // The first runtime name that prefixes the line is stripped; lines for other names leave
      // version null and are skipped.
      for (int k = 0; k < count; ++k) {
        String runtimeName = names[k];
        if (line.startsWith(runtimeName)) {
          version = StringUtils.removePrefix(line, runtimeName);
          break;
        }
      }

      if (version != null) {
        // Example: "Microsoft.NETCore.App 8.0.1 [dir]" leaves " 8.0.1 [dir]"; the text before "["
        // is " 8.0.1 ", split into " 8", "0", "1 ", trimmed and parsed to 8, 0, 1, and major 8 is
        // added. A line with no "[" is skipped.
        int i = version.indexOf("[");
        if (i < 0) {
          continue;
        }

        String v = version.substring(0, i);
        String[] segments = v.split("\\.");
        int[] segs = new int[3];
        // Fewer than three dot segments, e.g. "8.0", skips the line; segments past the third are
        // never looked at.
        if (segments.length < segs.length) {
          continue;
        }

        for (i = 0; i < segs.length; ++i) {
          int seg = StringUtils.parseInt(segments[i].trim(), -1);
          // A segment parsed below zero, such as the -1 default given to StringUtils.parseInt,
          // rejects the whole line through the labeled continue.
          if (seg < 0) {
            continue nextLine;
          }

          segs[i] = seg;
        }

        // Only the major number is kept; minor and patch are checked but dropped, and repeated
        // majors collapse in the set.
        int major = segs[0];
        runtimeMajors.add(major);
      }
    }

    return new DotnetInfo(platform, runtimeMajors);
  }

  static {
    runtimeNames = new String[]{"Microsoft.AspNetCore.App", "Microsoft.NETCore.App", "Microsoft.WindowsDesktop.App"};
  }
}
