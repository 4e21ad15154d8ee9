/*
 * Lists the IDEs the integration supports, each with a display name, a version range shown as
 * text, an icon file name and the expected plugin build. refreshConfig matches a saved config
 * against displayName and pluginBuild.
 */
package com.alvero.ide;

import com.alvero.annotations.NotNull;

public enum IdeKind {

  // display name, first and last supported version, icon, plugin build
  ECLIPSE("Eclipse",         "2023-06", "2026-03",  "eclipse.svg",   "20180410"),
  MYECLIPSE("MyEclipse",     "2023.1",  "2025.1",   "myeclipse.png", "20180410"),
  IDEA("IntelliJ IDEA",      "2023.1",  "2025.3",   "idea.svg",      "20180410"),
  NETBEANS("NetBeans",       "22",      "29",      "netbeans.svg",  "20180410"),
  RIDER("Rider",             "2023.1",  "2025.3",   "rider.svg",     "20201015"),
  VISUAL_STUDIO("Visual Studio", "2022", "2026", "vs.svg", "20201015");

  final @NotNull String icon;
  public final @NotNull String displayName;
  final @NotNull String versionRange;
  public final @NotNull String pluginBuild;

  IdeKind(@NotNull String displayName, @NotNull String versionFrom, @NotNull String versionTo, @NotNull String icon, @NotNull String pluginBuild) {
    this.icon = icon;
    this.displayName = displayName;
    // Equal bounds collapse to one version; otherwise the bounds are joined with an en dash, so
    // NETBEANS gives "22 – 29".
    this.versionRange = versionFrom.equals(versionTo) ? versionFrom : (versionFrom + " \u2013 " + versionTo);
    this.pluginBuild = pluginBuild;
  }
}
