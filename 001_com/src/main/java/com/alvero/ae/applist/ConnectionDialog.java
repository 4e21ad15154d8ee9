/*
 * Edits a connection Config in a dialog whose tabs depend on the connection type. On construction
 * each page loads its fields from the given config. Saving or testing builds a new Config by
 * having every page save into it in tab order, and stops at the first validation error. When the
 * dialog opens with an error, it shows an error banner and selects the tab related to that error.
 * Test results go to the same banner. getPanel selects the matching tab as a side effect, which
 * both error handling and validation rely on.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.connection.BaseSshException;
import com.alvero.connection.TunnelChain;
import com.alvero.sftp.ConnectionParams;
import com.alvero.sftp.SshConnectionException;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.SshException;
import com.alvero.broker.wizard.AwsTunnelPanel;
import com.alvero.broker.wizard.ConnectionForm;
import com.alvero.broker.wizard.ConnectionPage;
import com.alvero.broker.wizard.ConnectionSettingsPanel;
import com.alvero.broker.wizard.ConnectionSource;
import com.alvero.broker.wizard.DirectConnectPage;
import com.alvero.broker.wizard.SshTunnelPanel;
import com.alvero.broker.wizard.ValidationException;
import com.alvero.support.Dialogs;
import com.alvero.support.Strings;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionResources;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.VisibilityListener;
import com.alvero.ae.action.AppAction;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConnectionDialog extends BaseDialog implements ConnectionSource {
  /**
   * Pages in tab order: a page's index here equals its tab index, which getPanel relies on when
   * selecting tabs.
   */
  @NotNull private final ArrayList<ConnectionPage> panels = new ArrayList<ConnectionPage>();
  @NotNull public final ServiceComponent owner;
  /**
   * Only this config's id and type are copied into built configs; every other field comes from the
   * pages.
   */
  @NotNull private final Config connection;
  @NotNull private final TabbedPane tabbedPane;
  /**
   * Non-null only when the dialog is constructed with an error; otherwise showErrorPanel returns
   * early and test results show no banner.
   */
  @Nullable2 private final RowPanel errorPanel;

  public ConnectionDialog(@NotNull final ServiceComponent owner, @NotNull final Config connection, @Nullable2 final Throwable error) {
    this.owner = owner;
    this.connection = connection;

    // For example, SSH_ACCESS yields three tabs: the connection form, the remote Java path options
    // and the SSH tunnel.
    switch (connection.getType()) {
      case DIRECT_CONNECT -> {
        panels.add(new DirectConnectPage());
        panels.add(new SshTunnelPanel(owner));
      }
      case SSH_ACCESS -> {
        panels.add(new ConnectionForm(owner));
        panels.add(RemoteJavaPathOptions.create(owner, this));
        panels.add(new SshTunnelPanel(owner));
      }
      case AWS_TUNNEL -> {
        panels.add(new AwsTunnelPanel(owner));
        panels.add(RemoteJavaPathOptions.create(owner, this));
      }
      case CONNECTION_BROKER -> {
        panels.add(new ConnectionSettingsPanel());
        panels.add(new SshTunnelPanel(owner));
      }
      default -> {
      }
    }

    tabbedPane = new TabbedPane() {
      @Override
      public boolean isTabClosable(final int tab) {
        return false;
      } // isTabClosable
    };

    for (ConnectionPage panel : panels) {
      panel.load(connection);
      JComponent c = panel.getComponent();
      ActionDispatcher.register(c, panel.getClass());
      c.setBorder(BorderFactory.createEmptyBorder(DpiScale.scale(1.0), DpiScale.scale(1.0), DpiScale.scale(1.0), DpiScale.scale(1.0)));
      tabbedPane.addTab(panel.getTitle(), c);
    }
    tabbedPane.setSelectedIndex(0);

    if (error != null) {
      errorPanel = new RowPanel();

      // This must run after the tab loop, because getPanel selects tabs by their index in panels.
      selectProblemTab(error, connection);
      add(errorPanel, BorderLayout.NORTH);
      showErrorPanel(error);
    } else {
      errorPanel = null;
    }

    add(tabbedPane);

    addActions(new AppAction[] {new TestConnectionTask()});
    layoutDialog();
    setActionResource(ActionResources.CONNECTION_SETTINGS);
  } // ConnectionDialog

  private void showErrorPanel(@Nullable2 final Throwable error) {
    // A null error counts as success and shows the ok icon with "No problems were found".
    String message = error != null ? error.getMessage() : null;
    if (errorPanel == null) return;
    errorPanel.clearAll();

    IconSet iconSet = owner.getIcons();
    errorPanel.addIcon(message != null ? iconSet.error : iconSet.ok);
    errorPanel.addSpacer(DpiScale.SPACING);
    errorPanel.addTextLines(message != null ? message : "No problems were found");

    // The "Show detail" button and the automatic detail dialog appear only for SSH errors that
    // carry details.
    if (error instanceof BaseSshException se && se.details != null) {
      ActionButton button = new ActionButton("Show detail", e -> {
        showErrorDialog(se, iconSet);
      });
      errorPanel.addSpacer(DpiScale.SPACING);
      errorPanel.addComponent(button);

      // shows the details once the dialog becomes visible
      new VisibilityListener(this) {
        @Override
        protected void onVisible() {
          showErrorDialog(se, iconSet);
        } // onVisible
      };
    }

    // The banner's contents were replaced, possibly while the dialog is already showing, so layout
    // and painting are refreshed.
    errorPanel.revalidate();

    validate();
    repaint();
  } // showErrorPanel

  /**
   * Static, so it can be used without a dialog instance; a null message falls back to "Unknown
   * error".
   */
  public static void showErrorDialog(@NotNull final Throwable error, @NotNull final IconSet iconSet) {
    GridBuilder gb = new GridBuilder(1);
    gb.addText(Strings.orDefault(error.getMessage(), "Unknown error"));

    if (error instanceof BaseSshException se && se.details != null) {
      gb.nextRow();

      // Details go into a read-only, word-wrapped 6-by-40 text area inside a scroll pane, scrolled
      // to the top.
      JTextArea rightPanel = SwingUtils2.newSizedTextArea(6, 40);
      rightPanel.setEditable(false);
      rightPanel.setLineWrap(true);
      rightPanel.setWrapStyleWord(true);
      SwingUtils2.setTextAndScrollTop(rightPanel, se.details);
      gb.addComponent(new JScrollPane(rightPanel));
    }

    Dialogs.showComponentDialog(gb.getPanel(), "Connection Error", new String[] {"Close"}, 0, iconSet.errorLarge, null, false);
  } // showErrorDialog

  /**
   * Returns the first page that is an instance of clazz, selects its tab, and throws
   * IllegalStateException when no page matches.
   */
  @NotNull
  <T extends ConnectionPage> T getPanel(@NotNull final Class<T> clazz) {
    for (int i = 0; i < panels.size(); i++) {
      ConnectionPage panel = panels.get(i);
      if (clazz.isInstance(panel)) {
        tabbedPane.setSelectedIndex(i);
        return clazz.cast(panel);
      }
    }
    throw new IllegalStateException("Unexpected class: " + clazz);
  } // getPanel

  private void selectProblemTab(@NotNull final Throwable error, @NotNull final Config connection) {
    // An SshException selects the remote Java path tab through getPanel.
    if (error instanceof SshException) {
      getPanel(RemoteJavaPathOptions.class);
    }
    if (error instanceof SshConnectionException) {
      ConnectionParams params = ((SshConnectionException) error).params;
      TunnelChain sshSettings = connection.getSshSettings();
      // Scans the tunnel hops for the first whose host:port equals the failing one. With hops A:22
      // and B:22 and a failure on B:22, the tunnel tab is selected and removeHost(1) is called.
      if (connection.isSshTunnelEnabled() && sshSettings != null) {
        ArrayList<ConnectionParams> sshSettingsList = sshSettings.getHosts();
        for (int i = 0; i < sshSettingsList.size(); i++) {
          ConnectionParams sshParams = sshSettingsList.get(i);
          if (sshParams.getHostPort().equals(params.getHostPort())) {
            SshTunnelPanel sshTunnelPanel = getPanel(SshTunnelPanel.class);
            sshTunnelPanel.removeHost(i);
            break;
          }
        }
      }
    }
  } // selectProblemTab

  @Override
  @Nullable2
  public Config getConnection() {
    // The config is rebuilt on every call, so a caller may see validation dialogs and receive
    // null.
    return buildConnection();
  } // getConnection

  @Nullable2
  Config buildConnection() {
    // The config starts with only id and type, and panel order decides which page's validation
    // error is reported first.
    Config c = new Config();
    c.setId(connection.getId());
    c.setType(connection.getType());
    for (ConnectionPage panel : panels) {
      try {
        panel.save(c);
      }
      catch (ValidationException e) {
        // "Fix" (index 0) selects the failing page's tab and focuses the offending component; null
        // is returned either way.
        if (Dialogs.showDialog(e.message, "Error - Acme Inspector 2026.3.171", new String[] {"Fix", "Cancel"}, 0, owner.getIcons().errorLarge) == 0) {
          getPanel(panel.getClass());
          SwingUtils2.requestFocus(e.component);
        }
        return null;
      }
    }
    return c;
  } // buildConnection

  @Override
  public void save() {
    final Config connection = buildConnection();
    // When validation fails, nothing is added to the store and super.save() is skipped.
    if (connection == null) return;
    owner.getConnectionStore().add(connection);
    super.save();
  } // save

  /**
   * Builds the config from the current page contents, so unsaved edits are what gets tested;
   * errors land in the banner.
   */
  class TestConnectionTask extends ConnectionTestAction {
    TestConnectionTask() {
      super(owner);
      setName("Test Connection");
    } // TestConnectionTask

    @Override
    @Nullable2
    protected Config createSession() {
      return buildConnection();
    } // createSession

    @Override
    protected void onError(@Nullable2 final Throwable error) {
      showErrorPanel(error);
    } // onError
  } // TestConnectionTask
}
