/*
 * Turns a connection error into at most one error node. The node's "Fix..." action reopens the
 * connection dialog with that error, so the dialog selects the related tab and shows the error
 * banner.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.v.ssh.Config;

import java.util.List;

public class ConnectionProblems {
  @NotNull
  public static List<? extends ErrorNode> createProblems(@NotNull final AppNode parent, // same parent for the ErrorNode and for the action
                                                           @NotNull final Config c,
                                                           @Nullable2 final Throwable error) {
    // With no error, an empty immutable list is returned, so no nodes are shown.
    if (error == null) {
      return List.of();
    }
    return List.of(new ErrorNode(parent, error, new LabeledAction("Fix...", () -> {
      ConnectionDialog dialog = new ConnectionDialog(parent.getSession(), c, error);
      dialog.open("Edit Connection");
    }))); // new LabeledAction
  } // createProblems
} // ConnectionProblems
