/*
 * A leaf tree node showing an error icon, the message when it is not empty, and the label of an
 * optional retry action. Attaching the node runs that action. Nodes are sorted before others
 * through order -1 and compared by message ignoring case.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ae.tree.ActionContext;

/**
 * This node contains an error message and, optionally, a button to perform an action.
 */
public class ErrorNode extends TreeNode {
  @NotNull
  public final AppNode parent;
  @NotNull
  private final String message;
  @Nullable2
  private final LabeledAction retryAction;
  @NotNull
  private final IconSet style;

  public ErrorNode(@NotNull AppNode parent , @NotNull Throwable error, @Nullable2 LabeledAction retryAction) {
    // A throwable's message goes through Strings.notNull, so a null message never reaches the
    // node.
    this(parent, Strings.notNull(error.getMessage()), retryAction);
  }

  public ErrorNode(@NotNull AppNode parent, @NotNull String errorMessage, @Nullable2 LabeledAction retryAction) {
    message = errorMessage;
    this.parent = parent;
    this.retryAction = retryAction;
    this.style = parent.getSession().getIconSet();
  }

  @NotNull
  @Override
  String getPath() {
    // The path ends with the message, so two errors with the same message under one parent share a
    // path.
    return parent.getPath() + "/" + message;
  }

  @Override
  void attach(@Nullable2 String arg) {
    if (retryAction != null)
      retryAction.action.run();
  }

  @NotNull
  @Override
  TreeNode[] getChildren(@NotNull NodeChildren info) {
    return NO_CHILDREN;
  }

  @Override
  void populate(@NotNull ActionContext<? extends TreeNode> info, @NotNull StyledTextBuilder sb) {
    sb.appendIcon(style.errorLabel);
    // An empty message shows only the icon and, if present, the action label.
    if (!message.isEmpty()) {
      sb.setBorder(DpiScale.CELL_HEIGHT);
      sb.setText(message, TextStyle.plainTab);
    }
    if (retryAction != null) {
      sb.setBorder(DpiScale.CELL_HEIGHT);
      sb.setText(retryAction.label, TextStyle.pinnedTab);
    }
  }

  @Override
  int getSortOrder() {
    return -1;
  }

  @Override
  public int compareName(@NotNull TreeNode node) {
    // Comparing with any node that is not an ErrorNode fails this precondition.
    final ErrorNode another = Preconditions2.requireInstance(node, ErrorNode.class);
    return message.compareToIgnoreCase(another.message);
  }
}
