/*
 * Repository types offered by the type step, each with a tile caption whose "\n" marks the line
 * break and the classpath path of its large icon.
 */
package com.alvero.youmonitor.repository.wizard;

import org.jetbrains.annotations.NotNull;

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
