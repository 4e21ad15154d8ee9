/*
 * Represents a saved connection as a node in the applications tree. The icon is built once, from
 * the remote icon and the connection type's title. The node's path is the connection id as a
 * string. Editing opens the connection dialog and reloads the panel when the dialog is accepted.
 * Removing asks for confirmation, then drops the connection from the store and reloads.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.v.ssh.Config;
import com.alvero.support.Dialogs;
import com.alvero.ui.IconSet;
import com.alvero.ui.icons.badges.ConnectionIcon;
import com.alvero.ui.tree.TreeView;

import javax.swing.Icon;

public abstract class ConnectionListItem extends AppNode {
  @NotNull final Config connection;
  @NotNull private final Icon icon;

  public ConnectionListItem(@NotNull final Config connection, @NotNull AppsPanel host) {
    super(host);
    this.connection = connection;
    IconSet iconSet = host.profilerContext.getIcons();
    // The icon is created once here and reused by getIcon.
    this.icon = new ConnectionIcon(iconSet.remote, connection.getType().getTitle());
  }

  @NotNull
  @Override
  protected final Icon getIcon() {
    return icon;
  }

  @NotNull
  final Config getConnection() {
    return connection;
  }

  @Override
  @NotNull
  final String getPath() {
    // Using the numeric id as the path keeps it stable when the connection is renamed.
    return Integer.toString(getConnection().getId());
  }

  void editConnection() {
    Config connection = getConnection();
    ConnectionDialog dialog = new ConnectionDialog(host.profilerContext, connection, null);
    // The panel is reloaded only if the dialog is accepted; a cancel leaves the tree as it is.
    if (dialog.open("Edit Connection").isAccepted()) {
      host.reload();
    }
  }

  void removeConnection() {
    final String TITLE = "Acme Inspector 2026.3.171";
    Config connection = getConnection();
    String message = "Remove \"" + connection.getName() + "\" from " + "\"Monitor applications\" table?";
    int r = Dialogs.showDialog(message, TITLE, new String[] {"Remove", "Cancel"}, 0, Dialogs.questionIcon());
    // Index 0 is "Remove"; any other answer, including closing the dialog, keeps the connection.
    if (r == 0) {
      host.profilerContext.getConnectionStore().remove(connection);
      host.reload();
    }
  }

  @Override
  public void addPopupActions(@NotNull final TreeView<TreeNode> popupActions) {
    editConnection();
  }

  @Override
  public void onDelete(@NotNull final TreeView<TreeNode> actions) {
    removeConnection();
  }
} // ConnectionListItem
