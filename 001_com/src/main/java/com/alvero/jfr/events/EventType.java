package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;

import java.util.Arrays;

import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IType;

/**
 * One event type of a recording with the category path the recording files it under. Two instances
 * are equal when their types have the same identifier, so events and markers of one type meet in a
 * map.
 */
public final class EventType {
  @NotNull private final IType<IItem> type;
  @NotNull private final String[] categories;

  public EventType(@NotNull IType<IItem> type, @NotNull String[] categories) {
    this.type = type;
    this.categories = categories;
  }

  @NotNull
  public IType<IItem> getType() {
    return type;
  }

  @NotNull
  public String[] getCategories() {
    return categories;
  }

  @Override
  public boolean equals(Object o) {
    // Only the identifier counts: the categories and the IType instance are ignored, so arrays of
    // one type from different chunks give equal keys.
    return o instanceof EventType other && type.getIdentifier().equals(other.type.getIdentifier());
  }

  @Override
  public int hashCode() {
    return type.getIdentifier().hashCode();
  }

  @Override
  public String toString() {
    return type.getIdentifier() + " " + Arrays.toString(categories);
  }
}
