/*
 * Shows one thread as a tree row with a daemon or ordinary thread icon and the thread name, plus a
 * state swatch and label when threadState returns a value. Nodes sort by case-insensitive name
 * against other ThreadNode instances, but equality and hashing use only the id. Two nodes with the
 * same id and different names are therefore equal yet may not compare as zero. Children start
 * empty and are replaced as a whole by setChildren.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.ak.allocation.ThreadState;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Row;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThreadNode extends TreeNode {
  @NotNull private final IconSet icons;
  @NotNull private final String name;
  public final boolean daemon;
  private final long id;
  @NotNull private TreeNode[] children = EMPTY_NODES;

  public ThreadNode(@NotNull IconSet icons, @NotNull String name, long id, boolean daemon) {
    this.icons = icons;
    this.name = name;
    this.id = id;
    this.daemon = daemon;
  }

  @Override
  public void render(@NotNull Row row) {
    row.add(daemon ? icons.daemonThreadLabel : icons.threadLabel);
    row.add(Dimens.SPACING_XS);
    row.addText(name);
    ThreadState state = this.threadState();
    if (state != null) {
      row.add(Dimens.SCALED_DOUBLE_BASE);
      row.add(state.swatch);
      row.addText(" ").addText(state.label);
    }
  }

  /**
   * This version reports no state, so render stops after the name; a subclass can override it to
   * show the swatch and label.
   */
  @Nullable
  public ThreadState threadState() {
    return null;
  }

  @Override
  public int compareWith(@NotNull TreeNode other) {

    if (other instanceof ThreadNode) {
      return name.compareToIgnoreCase(((ThreadNode) other).name);
    }

    // Any other node kind compares as a tie here, leaving ThreadTree's comparator to order them by
    // sortRank alone.
    return 0;
  }

  @Override
  public @NotNull TreeNode[] children(@NotNull ThreadTree tree) {
    return children;
  }

  /**
   * The given array is stored as is, and children returns this same array to the tree.
   */
  public void setChildren(@NotNull TreeNode[] children) {
    this.children = children;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ThreadNode)) return false;
    // Only the id decides equality; name and daemon flag are ignored, matching hashCode.
    return id == ((ThreadNode) o).id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return compareWith((TreeNode) o);
  }
}
