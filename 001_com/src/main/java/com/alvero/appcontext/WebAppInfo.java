/*
 * Describes a web application as a named group of heap objects, identified by a root id set, for
 * views that sort and display groups. NONE has a null root set and stands for objects that belong
 * to no application.
 */
package com.alvero.appcontext;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.views.groups.SortableGroup;

public class WebAppInfo implements SortableGroup, Comparable {
  public static final WebAppInfo[] EMPTY_ARRAY = new WebAppInfo[0];
  public static final WebAppInfo NONE =
      new WebAppInfo(null, "<Objects which do not belong to particular web application>", "", 0);

  @Nullable
  public final IdSet rootSet;

  @NotNull
  public final String name;

  @NotNull
  public final String description;

  final int order;

  WebAppInfo(@Nullable IdSet resets, @NotNull String name, @NotNull String description, int order) {
    this.rootSet = resets;
    this.name = name;
    this.description = description;
    this.order = order;
  }

  public final int compareByName(@NotNull WebAppInfo other) {
    return name.compareToIgnoreCase(other.name);
  }

  public boolean isUnassigned() {
    return rootSet == null;
  }

  public String getDisplayName() {
    // Example: name "shop" with description "/shop" shows as "shop (/shop)", and an empty
    // description shows just the name.
    return isUnassigned() ? "None" : name + (description.isEmpty() ? "" : " (" + description + ")");
  }

  @Override
  public int sortOrder(@NotNull HeapMemory snapshotContext) {
    return order;
  }

  @Override
  public boolean isSpecial() {
    return false;
  }

  @Override
  public int compareTo(@NotNull Object other) {
    return compareByName((WebAppInfo) other);
  }
}
