/*
 * Lists the supported IDEs. Each entry holds a display name, a supported-version range, a short
 * slug and a plugin version string. The constructor joins the first and last supported versions
 * into a single range text.
 */
package com.alvero.ide;

import org.jetbrains.annotations.NotNull;

public enum IdeType {
    ECLIPSE("Eclipse", "2020-09", "2024‑09", "eclipse", "20180410"),
    MYECLIPSE("MyEclipse", "2020.9", "2024.1", "myeclipse", "20180410"),
    IDEA("IntelliJ IDEA", "2020.3", "2024.2", "idea", "20180410"),
    NETBEANS("NetBeans", "13", "23", "netbeans", "20180410"),
    RIDER("Rider", "2020.3", "2024.2", "rider", "20201015"),
    VISUAL_STUDIO("Visual Studio", "2017", "2022", "vs", "20201015");

    final @NotNull String slug;
    public final @NotNull String displayName;
    final @NotNull String versionRange;
    /**
     * The first four entries share "20180410"; Rider and Visual Studio use "20201015".
     */
    public final @NotNull String pluginVersion;

    IdeType(@NotNull String displayName,
            @NotNull String firstSupportedVersionNumber,
            @NotNull String lastSupportedVersionNumber,
            @NotNull String slug,
            @NotNull String pluginVersion)
    {
        this.slug = slug;
        this.displayName = displayName;
        // NETBEANS, for example, yields "13 – 23", with spaces around an en dash.
        this.versionRange = firstSupportedVersionNumber + " – " + lastSupportedVersionNumber;
        this.pluginVersion = pluginVersion;
    }
}
