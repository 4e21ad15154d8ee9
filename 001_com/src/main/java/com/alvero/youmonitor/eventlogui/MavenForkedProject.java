package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;

/**
 * Marks a project run inside a Maven fork, keeping only its start time and one fixed label for
 * both description and name.
 */
public class MavenForkedProject extends MavenItem {

  public MavenForkedProject(long startTime) {
    super(startTime);
  }

  @NotNull
  @Override
  public String describe() {
    return "Maven forked project";
  }

  @NotNull
  @Override
  public String getName() {
    return "Maven forked project";
  }
}
