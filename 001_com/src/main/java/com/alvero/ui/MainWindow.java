/*
 * Builds the application's main frame from the session's services: menus, a tab container opened
 * with a welcome tab, and a toolbar. It also opens snapshot files dropped onto the frame. The
 * title prefix comes from the selected tab: a file tab gives its file name and folder, and an
 * application tab gives its app name. Internal mode adds a suffix. Tab accessors assert they run
 * on the event dispatch thread unless that check is allowed to pass. closeFileTab finds and closes
 * the tab showing a given database.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ui.frame.BaseFrame;
import com.alvero.ui.frame.MainPanel;
import com.alvero.ui.toolbar.ApplicationTab;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.log.Log;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainWindow extends BaseFrame {
  @NotNull private final MainTabs tabs;
  @NotNull private final MainToolBar toolBar;
  @NotNull private final AppComponent2 session;
  @NotNull public final WelcomePanel welcomePage;

  public MainWindow(@NotNull final AppComponent2 session) {
    super();
    this.session = session;
    setIconImage(session.getThreadPool().appIcon.getImage());

    setMainMenu(MenuFactory.createMainMenu(session));
    setAboutMenus(MenuFactory.createAboutMenus(session));

    tabs = new MainTabs(session , this);
    final MainPanel rootPanel = getMainPanel();
    rootPanel.setContent(tabs);
    toolBar = new MainToolBar(session.getAppSettings(), session.getThreadPool(), session.getTaskRunner());
    rootPanel.setToolBarComponent(toolBar.getComponent());
    // The tabs field must be assigned before updateTitle, because updateTitle reads the selected
    // tab.
    installDropHandler();
    updateTitle();
    welcomePage = new WelcomePanel(session);
    tabs.addTab("Welcome", null, new WelcomeContainer(welcomePage));
  }

  private void installDropHandler() {
    setTransferHandler(new TransferHandler() {
      public boolean canImport(@NotNull TransferSupport s) {
        if (!s.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false;
        // A drop is accepted only when the source allows COPY, and the drop action is then forced
        // to COPY so the source keeps its file.
        boolean copy = (TransferHandler.COPY & s.getSourceDropActions()) == TransferHandler.COPY;
        if (!copy) return false;
        s.setDropAction(TransferHandler.COPY);
        return true;
      }

      public boolean importData(@NotNull TransferSupport s) {
        // Runs the same checks again, so data is never imported for a transfer that canImport
        // would reject.
        if (!canImport(s)) return false;
        final File file;
        try {
          s.setDropAction(TransferHandler.COPY);
          Transferable t = s.getTransferable();
          @SuppressWarnings("unchecked")
          final List<File> fl = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
          // Only the first dropped file is used, and the rest are ignored. An empty list is
          // rejected.
          if (fl.isEmpty()) return false;
          file = fl.get(0);
          Log.error("Drop; file=" + file);
          if (!FileUtils.isSnapshotFile(file)) {
            Log.info("Not a snapshot; file=" + file);
            return false;
          }
        }
        catch (Throwable e) {
          Log.error("Cannot drop", e);
          return false;
        }
        // Queued with invokeLater, so importData returns and the drop finishes before the snapshot
        // starts opening.
        EventQueue.invokeLater(() -> OpenSnapshotAction.openSnapshot(session, file));
        return true;
      }
    });
  }

  @NotNull
  public AppComponent2 getSession() {
    return session;
  }

  @Nullable
  @Override
  public JComponent getActiveComponent() {
    return tabs.getSelectedTab();
  }

  @NotNull
  public MainToolBar getToolBar() {
    return toolBar;
  }

  public void updateTitle() {
    final StringBuilder builder = ThreadLocalBuffers.getBuilder();
    final JComponent c = tabs.getSelectedTab();
    if (c instanceof TabbedWindow) {
      final File f = ((TabbedWindow)c).getDatabase().getFile();
      // For a file tab on /data/app.snap, the prefix becomes "app.snap [display path of /data] -
      // ". Other tab types leave the prefix empty.
      builder.append(f.getName()).append(" [").append(FileUtils.toDisplayPath(f.getParentFile())).append("] - ");
    }
    else if (c instanceof ApplicationTab) {
      builder.append(((ApplicationTab)c).getConnection().getAppInfo().getAppName()).append(" - ");
    }
    setTitlePrefix(builder);
    final StringBuilder suffixBuilder = ThreadLocalBuffers.getBuilder();
    // Outside internal mode, the suffix stays empty.
    if (SystemProperties.isInternalMode()) {
      StringUtils.appendWithSeparator(suffixBuilder, "[INTERNAL]", " - ");
    }
    setTitleSuffix(suffixBuilder);
  }

  @NotNull
  public MainTabs getTabs() {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    return tabs;
  }

  @Nullable
  public TabbedWindow getActiveFileTab() {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    final JComponent c = tabs.getSelectedTab();
    return c instanceof TabbedWindow? (TabbedWindow)c : null;
  }

  @Nullable
  public TabbedWindow closeFileTab(@NotNull Database db) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    // Scans from the last tab backwards, closes the first file tab whose database equals db, and
    // returns it. If no tab matches, it returns null.
    for (int i = tabs.componentCount() - 1; i >= 0; i--) {
      final Component c = tabs.getTabAt(i);
      if (c instanceof TabbedWindow) {
        final TabbedWindow w = (TabbedWindow)c;
        if (w.getDatabase().equals(db)) {
          tabs.closeTab(w);
          return w;
        }
      }
    }
    return null;
  }

  public boolean hasNoTabs() {
    return tabs.tabCount() == 0;
  }
}
