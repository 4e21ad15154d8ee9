/*
 * The application's main window: a PopupHost whose content pane holds a tab navigator in the
 * center and a help bar at the bottom, with main and window menus built from the session. The
 * constructor creates these in order, installs a file drop handler, sets the title and finally
 * adds a Welcome tab. The frame serves as its own ActionHost and ViewSettings and maps a database
 * to its tab so related views can open beside it. It rebuilds the window title from the selected
 * tab: the snapshot file name and folder, or the live application name, plus an internal marker.
 */
package com.alvero.ui;

import com.alvero.ae.popup.ContentPane;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * It's mainframe.
 */
public final class MainFrame extends PopupHost implements ViewFactory, ActionHost, ViewSettings {
  private final @NotNull ServiceComponent session;

  private final @NotNull TabPanel2 navigator;
  private final @NotNull HelpBar toolbar;

  public final @NotNull WelcomePanel welcomeView;

  /** The main menu's choosers open over this frame. */
  @Override
  public @NotNull ActionHost getHost() {
    return this;
  }

  @Override
  public @NotNull ViewSettings getViewSettings() {
    return this;
  }

  public MainFrame(@NotNull ServiceComponent session) {
    super();
    this.session = session;

    setIconImage(session.getIcons().appIcon.getImage());

    setPrimaryMenu(MenuFactory.buildMainMenu(session));
    setSecondaryMenu(MenuFactory.buildWindowMenu(session));

    // The navigator must exist before updateTitle and the Welcome tab, which both use it.
    navigator = new TabPanel2(session, this);

    ContentPane cp = getRootContentPane();
    cp.setCenter(navigator);

    toolbar = new HelpBar(session.getAppSettings(), session.getIcons(), session.getDispatcher());
    cp.setSouth(toolbar.getPanel());

    installDropHandler();

    updateTitle();

    welcomeView = new WelcomePanel(session);
    navigator.addTab("Welcome", null, new WelcomeContainer(welcomeView));
  }

  /**
   * Opens a snapshot file dropped onto the frame.
   */
  private void installDropHandler() {
    setTransferHandler(new TransferHandler() {
      @Override
      public boolean canImport(@NotNull TransferSupport info) {
        if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          return false;
        }

        // Only copy drops are accepted: the source must offer COPY among its actions, and the drop
        // action is then set to COPY, so a drag that only offers move is refused.
        final boolean copySupported = (COPY & info.getSourceDropActions()) == COPY;

        if (!copySupported) {
          return false;
        }

        info.setDropAction(COPY);
        return true;
      }

      @Override
      public boolean importData(@NotNull TransferSupport info) {
        // Checks again so importData rejects anything canImport would refuse.
        if (!canImport(info)) {
          return false;
        }

        final File file;
        try {
          info.setDropAction(COPY);
          final Transferable t = info.getTransferable();
          @SuppressWarnings({"unchecked", "TypeMayBeWeakened"})
          final List<File> data = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
          // Only the first file of a multi-file drop is used. An empty list, a file that FileUtils
          // does not accept as a heap or profile file, or any exception while reading the transfer
          // data makes the drop return false.
          if (data.isEmpty()) {
            return false;
          }

          file = data.getFirst();
          Logger2.error("Drop; file=" + file);
          if (!FileUtils.isHeapOrProfileFile(file)) {
            Logger2.info("Not a snapshot; file=" + file);
            return false;
          }
        } catch (Throwable ex) {
          Logger2.error("Cannot drop", ex);
          return false;
        }

        // Opening is deferred to the event queue, so the drop returns true before the snapshot
        // starts loading.
        EventQueue.invokeLater(() -> OpenSnapshotAction.openSnapshot(session, file));
        return true;
      }
    });
  }

  public @NotNull ServiceComponent getSession() {
    return session;
  }

  @Override
  public @Nullable JComponent getHeaderComponent() {
    // The header is whichever tab the navigator has selected, which may be null.
    return navigator.getSelected();
  }

  public @NotNull HelpBar getToolbar() {
    return toolbar;
  }

  public void updateTitle() {
    // For a snapshot tab the prefix is the file name, the presentable parent folder in brackets,
    // and " - "; for example, /tmp/a.hprof gives "a.hprof [" + the presentable form of /tmp + "] -
    // ". A live tab gives the app name plus " - ". Any other tab gives an empty prefix, and any
    // other database type throws UnexpectedValueException.
    final StringBuilder prefix = new StringBuilder();
    if (navigator.getSelected() instanceof SessionPanel snapshotPanel) {
      Database db = snapshotPanel.getInfo();
      switch (db.getType()) {
        case SNAPSHOT:
          final File snapshotFile = db.requireFile();
          prefix.append(snapshotFile.getName());
          prefix.append(" [");
          prefix.append(FileUtils.getPresentablePath(snapshotFile.getParentFile()));
          prefix.append("] - ");
          break;
        case LIVE:
          prefix.append(db.requireLiveController().getSessionInfo().getAppName());
          prefix.append(" - ");
          break;
        default:
          throw new UnexpectedValueException(db.getType());
      }
    }
    setTitlePrefix(prefix);

    // The same builder is cleared and reused for the suffix, which gets "[INTERNAL]" only when
    // SystemProperties reports an internal run and is otherwise empty.
    prefix.setLength(0);
    if (SystemProperties.isInternal()) {
      Strings.appendWithSeparator(prefix, "[INTERNAL]", " - ");
    }
    setTitleSuffix(prefix);
  }

  @Guarded
  public @NotNull TabPanel2 getNavigator() {
    // The calling thread is checked through Preconditions2 before the navigator is handed out;
    // tabHostFor goes through this accessor, and getSnapshotPanel makes the same check itself.
    Preconditions2.checkThread();

    return navigator;
  }

  /** The session tab showing the snapshot, beside which views of it (a comparison) open. */
  @Override
  public @Nullable com.alvero.ui.tabs.TabHost tabHostFor(@NotNull Database database) {
    return getNavigator().findTab(database);
  }

  /** getSnapshotPanel under the name the inspections use. */
  public @Nullable SessionPanel getSessionPanel() {
    return getSnapshotPanel();
  }

  @Guarded
  public @Nullable SessionPanel getSnapshotPanel() {
    Preconditions2.checkThread();
    // Returns the selected tab only when it is a SessionPanel whose database is a snapshot; a live
    // session tab or any other tab gives null.
    if(navigator.getSelected() instanceof SessionPanel sp) {
      if(sp.getInfo().getType().isSnapshot()) {
        return sp;
      }
    }
    return null;
  }

  public boolean isHistoryEmpty() {
    // True when the selected tab is at index 0; the constructor adds the Welcome tab first, so
    // that is where it starts.
    return navigator.indexOfSelected() == 0;
  }
}
