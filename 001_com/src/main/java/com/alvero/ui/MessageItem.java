/*
 * Pairs a help topic with the label its button shows, as a value compared by both fields.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

public class MessageItem {
  public static final @NotNull MessageItem EMPTY = new MessageItem(HelpText.DEFAULT_TOPIC, "");

  public final @NotNull HelpText topic;
  public final @NotNull String label;

  public MessageItem(@NotNull HelpText topic, @NotNull String label) {
    this.topic = topic;
    this.label = label;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The topic is compared with HelpText.equals, which HelpText does not override, so two items
    // match only when they share one topic instance and have equal labels.
    if (!(o instanceof MessageItem that)) return false;
    return label.equals(that.label) && topic.equals(that.topic);
  }

  @Override
  public int hashCode() {
    return Utils.hashOfPair(topic, label);
  }
}
