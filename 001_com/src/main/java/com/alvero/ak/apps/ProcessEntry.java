/*
 * A leaf row in the targets tree that shows a message, typically an error raised while listing
 * processes, with an optional hint command. The row is drawn as a message icon, then the text when
 * it is non-empty, then the hint label in accent style. runHint runs the hint's action. The entry
 * has no children, and it compares with other entries by text, ignoring case.
 */
package com.alvero.ak.apps;

import com.alvero.ui.IconSet;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.TreeNode;
import com.alvero.ak.table.CellState;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message row under a target node, optionally offering a hint action.
 */
public class ProcessEntry extends Node {
  /**
   * The owning target node, which supplies the id prefix and the icon set.
   */
  @NotNull public final TargetNode list;
  @NotNull private final String name;
  @Nullable private final MenuCommand hint;
  @NotNull private final IconSet settings;

  public ProcessEntry(@NotNull TargetNode list, @NotNull Throwable cause, @Nullable MenuCommand hint) {
    // A throwable without a message becomes empty text, which writeTo then skips, leaving only the
    // icon.
    this(list, StringUtils.nullToEmpty(cause.getMessage()), hint);
  }

  public ProcessEntry(@NotNull TargetNode list, @NotNull String text, @Nullable MenuCommand hint) {
    this.name = text;
    this.list = list;
    this.hint = hint;
    settings = list.getProfiler().getIcons();
  }

  @NotNull
  String getId() {
    // The id is the parent id plus the text, so two entries with the same text under one node
    // share an id.
    String $result = list.getId() + "/" + name;
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  /**
   * The filename argument is not used here. Only the hint action runs, and without a hint nothing
   * happens.
   */
  void runHint(@Nullable String filename) {
    if (hint != null) {
      hint.action.run();
    }
  }

  void writeTo(@NotNull CellState<? extends Node> state, @NotNull Row row) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (row == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    row.append(settings.messageIcon);
    if (!name.isEmpty()) {
      row.append(TreeNode.SPACER);
      row.append(name, Style.PLAIN_TEXT);
    }
    if (hint != null) {
      row.append(TreeNode.SPACER);
      row.append(hint.label, Style.ACCENT_TEXT);
    }
  }

  @NotNull
  Node[] visit(@NotNull NodeVisitor visitor) {
    if (visitor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Node[] $result = ProcessEntry.noChildren;
    if ($result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return $result;
  }

  int getOrder() {
    return -1;
  }

  public int compareByName(@NotNull Node other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // compareByName expects to be called only with other entries, and the cast below relies on
    // that.
    if (!(other instanceof ProcessEntry)) {
      Checks.assertionFailed();
    }
    return name.compareToIgnoreCase(((ProcessEntry) other).name);
  }
}
