/*
 * Immutable pair of a HelpTopic and a sub key, with equality and hashing over both fields, so two
 * instances built from equal parts are interchangeable.
 */
package com.alvero.ui;

import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A help topic together with a sub key that refines it.
 */
public final class ActionInfo {
  /**
   * Shared default instance, pairing the default topic with an empty sub key; test for it with
   * equals, because separately built instances with the same fields are equal to it.
   */
  public static final @NotNull ActionInfo EMPTY = new ActionInfo(HelpTopic.DEFAULT_TOPIC, "");
  public final @NotNull HelpTopic topic;
  public final @NotNull String subKey;

  public ActionInfo(@NotNull HelpTopic topic, @NotNull String subKey) {
    this.topic = topic;
    this.subKey = subKey;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // The pattern both checks the type and binds info, and a null argument fails instanceof, so
    // equals(null) returns false.
    if (!(other instanceof ActionInfo info)) {
      return false;
    }

    if (!subKey.equals(info.subKey)) {
      return false;
    }
    if (!topic.equals(info.topic)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return MathUtils.hash(topic, subKey);
  }
}
