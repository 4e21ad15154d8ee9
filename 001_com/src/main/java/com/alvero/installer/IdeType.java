/*
 * Lists the IDEs the integration supports, each with a display name, supported version range text,
 * icon file and expected plugin version. IdeIntegration matches a saved config to an entry by
 * displayName and treats an unequal pluginVersion as an outdated plugin.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;

public enum IdeType {
  //@off
  ECLIPSE     ("Eclipse",         "2023-06", "2026-06", "eclipse.svg",   "20180410"),
  MYECLIPSE   ("MyEclipse",       "2023.1",  "2026.1",  "myeclipse.svg", "20180410"),
  IDEA        ("IntelliJ IDEA",   "2023.1",  "2026.2",  "idea.svg",      "20180410"),
  NETBEANS    ("NetBeans",        "22",      "30",      "netbeans.svg",  "20180410"),
  RIDER       ("Rider",           "2023.1",  "2026.1",  "rider.svg",     "20201015"),
  VISUAL_STUDIO("Visual Studio",  "2022",    "2026",    "vs.svg",        "20201015")
  //@on
  ;

  final @NotNull String icon;
  public final @NotNull String displayName;
  final @NotNull String versionRange;
  public final @NotNull String pluginVersion;

  IdeType(@NotNull String i_displayName, @NotNull String versionFrom, @NotNull String versionTo, @NotNull String i_icon, @NotNull String i_pluginVersion) {
    icon = i_icon;
    displayName = i_displayName;
    // A single version is shown when both ends match; otherwise the two are joined by an en dash,
    // e.g. IDEA gives "2023.1 – 2026.2".
    versionRange = versionFrom.equals(versionTo) ? versionFrom : (versionFrom + " \u2013 " + versionTo);
    pluginVersion = i_pluginVersion;
  }
}
