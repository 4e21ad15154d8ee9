/*
 * A tree node that shows the filter icon, a title and the number of hidden applications in
 * parentheses. Its only child is a "Show" node. Attaching that child turns on showing filtered
 * entries in the tree model and refreshes the application tree.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.svgicons.LabeledIcon;
import com.alvero.ae.tree.ActionContext;

import javax.swing.Icon;

/**
 * Shows how many applications are hidden by the filter, with a child node that shows them.
 */
class FilteredApplicationsNode extends TreeNode {
  private final static String filteredTitle = "Filtered Applications";
  @NotNull
  private final AppsPanel owner;
  private final int count;
  @NotNull
  private final Icon icon;

  public FilteredApplicationsNode(@NotNull AppsPanel owner, int count) {
    this.owner = owner;
    this.count = count;
    final IconSet style = this.owner.profilerContext.getIconSet();
    icon = new LabeledIcon(style.filterIcon, filteredTitle);
  }

  @Override
  @NotNull
  TreeNode[] getChildren(@NotNull NodeChildren info) {
    // Builds a new child on each call; the child holds no state beyond the outer owner.
    return new TreeNode[] {new ShowFilteredNode()};
  }

  @Override
  int getSortOrder() {
    // Sort order 1, while error nodes use -1.
    return 1;
  }

  @Override
  @NotNull
  String getPath() {
    // The path is the class name, so it stays the same whatever the count is.
    return getClass().getName();
  }

  @Override
  void populate(@NotNull ActionContext<? extends TreeNode> info, @NotNull StyledTextBuilder sb) {
    sb.appendIcon(icon);
    sb.setBorder(DpiScale.SMALL);
    sb.appendTitle(filteredTitle);
    sb.setBorder(DpiScale.SMALL);
    sb.setText("(" + count + ")", TextStyle.focusedTab);
  }

  private class ShowFilteredNode extends TreeNode {
    @NotNull
    @Override
    TreeNode[] getChildren(@NotNull NodeChildren info) {
      return NO_CHILDREN;
    }

    @Override
    void populate(@NotNull ActionContext<? extends TreeNode> info, @NotNull StyledTextBuilder sb) {
      sb.setBorder(DpiScale.SMALL);
      sb.setText("Show", TextStyle.pinnedTab);
    }

    @Override
    public void attachDefault() {
      // The flag is set before the refresh, so the refreshed tree already includes the filtered
      // applications.
      owner.getTreeModel().getNodeTree().setShowFiltered(true);
      owner.getAppTree().refresh();
    }

    @NotNull
    @Override
    String getPath() {
      return getClass().getName();
    }
  }
}
