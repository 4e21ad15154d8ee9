/*
 * Shows an error as a leaf row under an application node. The row renders the error icon, the
 * message when it is not empty, and an optional hint label. Activating the hint runs its action.
 * Error rows sort among themselves by message, ignoring case.
 */
package com.alvero.ui.apps;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.NumberParser;
import com.alvero.ui.Renderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.TabStyle;
import com.alvero.ui.tableheader.MatchState;

public class ErrorNode extends Node<ErrorNode> {
  public final @NotNull AppNode        appNode;
  private final @NotNull String         message;
  private final @Nullable Hint         hint;
  private final @NotNull ProfilingSettings settings;


  public ErrorNode(final @NotNull AppNode appNode, final @NotNull Throwable t, final @Nullable Hint hint) {
    this(appNode, NumberParser.orEmpty(t.getMessage()), hint);
  }

  public ErrorNode(final @NotNull AppNode appNode, final @NotNull String message, final @Nullable Hint hint) {
    this.message = message;
    this.appNode = appNode;
    this.hint = hint;
    // The icon is read from the session settings once, when the node is built.
    this.settings = appNode.getSession().getProfilingSettings();
  }

  @Override
  @NotNull String getKey() {
    // The key joins the parent key and the message: parent key "local" and message "Timeout" give
    // "local/Timeout", so two errors with equal text under one node share a key.
    return appNode.getKey() + "/" + message;
  }

  @Override
  void runHint(final @Nullable String device) {
    
    // The device argument is ignored, and without a hint this does nothing.
    if (this.hint != null) {
      this.hint.action.run();
    }
  }

  @Override
  @NotNull Node<?>[] children(final @NotNull FilterSource guard) {
    return EMPTY;
  }

  @Override
  void render(final @NotNull MatchState<? extends Node<?>> state, final @NotNull Renderer r) {
    r.append(settings.errorIcon);

    // An empty message renders only the icon, followed by the hint if there is one.
    if (!message.isEmpty()) {
      r.append(Scale.SEPARATOR);
      r.append(message, TabStyle.DEFAULT_STYLE);
    }

    if (hint != null) {
      r.append(Scale.SEPARATOR);
      r.append(hint.label, TabStyle.TAB_STYLE_DARK);
    }
  }

  @Override
  int getSortRank() {
    // Returns -1, below the rank 1 used by FilteredNode.
    return -1;
  }

  @Override
  public int compareByMessage(final @NotNull Node other) {
    final ErrorNode right = Checks.cast(other, ErrorNode.class);
    // Because the comparison ignores case, "Timeout" and "timeout" compare as equal.
    return message.compareToIgnoreCase(right.message);
  }

  @Override
  public int compareTo(final @NotNull Object o) {
    // A non-Node argument fails with a ClassCastException at this cast.
    return compareByMessage((Node) o);
  }
}
