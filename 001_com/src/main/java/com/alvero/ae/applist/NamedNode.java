/*
 * A childless tree node that shows a grayed name under a host AppNode. Its path is the host's path
 * plus "/" and the name, and it sorts by name with case ignored.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ae.tree.ActionContext;

public class NamedNode extends TreeNode {
  @NotNull
  private final String name;
  @NotNull
  public final AppNode host;

  public NamedNode(@NotNull String name, @NotNull AppNode host) {
    this.name = name;
    this.host = host;
  }

  @Override
  @NotNull String getPath() {
    return host.getPath() + "/" + name;
  }

  @Override
  @NotNull TreeNode[] getChildren(@NotNull NodeChildren nodeChildren) {
    return NO_CHILDREN;
  }

  @Override
  void populate(@NotNull ActionContext<? extends TreeNode> context, @NotNull StyledTextBuilder text) {
    text.append(name, TextStyle.GRAYED);
  }

  @Override
  int getSortOrder() {
    // Returns -2 where TreeNode's default is 0.
    return -2;
  }

  /**
   * The other node must be a NamedNode, as enforced by requireInstance; "alpha" and "ALPHA"
   * compare equal.
   */
  @Override
  public int compareName(@NotNull TreeNode other) {
    return name.compareToIgnoreCase(Preconditions2.requireInstance(other, NamedNode.class).name);
  }
}
