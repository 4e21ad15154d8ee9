/*
 * Lists the four kinds of repository source the wizard offers, each with a tile label split into
 * lines at the newline and the resource path of its large icon.
 */
package com.alvero.youmonitor.remote;

import com.alvero.annotations.NotNull;

enum RepositoryType {
    BAMBOO("Bamboo\nserver", "/icons/youmonitor/bamboo_big.png"),
    JENKINS("Jenkins\nserver", "/icons/youmonitor/jenkins_big.png"),
    LOCAL_REPOSITORY("Local\ndirectory", "/icons/youmonitor/local_repository_big.png"),
    TEAMCITY("TeamCity\nserver", "/icons/youmonitor/teamcity_big.png");

    @NotNull final String label;
    @NotNull final String iconPath;

    RepositoryType(@NotNull String label, @NotNull String iconPath) {
        this.label = label;
        this.iconPath = iconPath;
    }
}
