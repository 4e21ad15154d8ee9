/*
 * Summarizes the applications hidden by the connection filter as one folder row with their count.
 * Its single child, a Show row, turns on display of filtered entries when activated. It then
 * refreshes the connection table.
 */
package com.alvero.ui.apps;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Renderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.TabStyle;
import com.alvero.ui.icons.composite.TitledIcon;
import com.alvero.ui.tableheader.MatchState;

import javax.swing.Icon;

@SuppressWarnings("rawtypes")
class FilteredNode extends Node {
  private static final String filteredTitle = "Filtered Applications";

  private final @NotNull ConnectionsPanel owner;
  /**
   * The count is only displayed and is never checked against anything.
   */
  private final int               count;
  private final @NotNull Icon                     icon;

  public FilteredNode(final @NotNull ConnectionsPanel owner, final int count) {
    this.owner = owner;
    this.count = count;

    final ProfilingSettings settings = this.owner.profilerSession.getProfilingSettings();
    // The titled icon is built once in the constructor and reused on every render.
    icon = new TitledIcon(settings.folderIcon, filteredTitle);
  }

  @Override
  @NotNull Node<?>[] children(final @NotNull FilterSource guard) {
    // Each call creates a new ShowNode, and the stable key keeps these instances matched.
    return new Node<?>[]{new ShowNode()};
  }

  @Override
  int getSortRank() {
    return 1;
  }

  @Override
  @NotNull
  String getKey() {
    // The key is the class name, so it stays the same when the count changes, for example from 3
    // to 5, between refreshes.
    return this.getClass().getName();
  }

  @Override
  void render(final @NotNull MatchState<? extends Node<?>> state, final @NotNull Renderer r) {
    
    r.append(icon);
    r.append(Scale.GAP);
    r.appendTitle(filteredTitle);
    r.append(Scale.GAP);
    // A count of 3 renders as "(3)" in the hover style.
    r.append("(" + count + ")", TabStyle.HOVER_STYLE);
  }

  // Child row that makes the filtered applications visible when activated
  private class ShowNode extends Node {
    @Override
    @NotNull Node[] children(final @NotNull FilterSource guard) {
      return EMPTY;
    }

    @Override
    void render(final @NotNull MatchState<? extends Node> state, final @NotNull Renderer r) {
      r.append(Scale.GAP);
      r.append("Show", TabStyle.TAB_STYLE_DARK);
    }

    @Override
    public void activate() {
      // The flag is set before the refresh so that the refreshed table already includes the
      // filtered applications.
      owner.getConnectionModel().getDevToolsFilter().setShowFiltered(true);
      owner.getConnectionTable().refresh();
    }

    @Override
    @NotNull
    String getKey() {
      // This key is ShowNode's own class name, which keeps it distinct from the parent's key.
      return this.getClass().getName();
    }
  }
}
