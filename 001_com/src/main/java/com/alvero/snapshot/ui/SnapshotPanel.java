/*
 * Swing panel that shows snapshot files as a tree backed by a SnapshotModel, optionally grouped by
 * session according to a stored preference, and offers open, delete, rename, annotate, highlight,
 * copy-path and performance-extraction actions on the selection. Activating a row or confirming
 * opens a snapshot through openFile, which hands OpenSnapshotAction a callback that closes the
 * enclosing BaseDialog. Actions that change files on disk reload the profiling config first and
 * then refresh the tree, so the list matches the new state. Each action's beforeAction enables it
 * only when the current selection has the shape its performAction relies on.
 */
package com.alvero.snapshot.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.AllocationStats;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.SessionRegistry;
import com.alvero.graph.SnapshotAnnotations;
import com.alvero.alloc.DominatorTreeFiles;
import com.alvero.alloc.PerformanceSnapshotConverter;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionButton;
import com.alvero.ui.AnnotationDialog;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Directories;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WebLauncher;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeWalker;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.SnapshotDeletion;
import com.alvero.util2.UnsupportedOsException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotPanel extends JPanel {
  /**
   * Source of the registry, profiling config, session registry and settings that every action
   * reaches through.
   */
  @NotNull
  final AppComponent2 session;
  /**
   * Backing tree model, shared with the view and with the group-expansion and tree-walk logic
   * below.
   */
  @NotNull
  final SnapshotModel model;
  @NotNull
  final DataView<SnapshotItem> snapshotList;

  /**
   * The model is built before the view because the view builder takes it. load() runs last, once
   * every component and binding is in place.
   */
  public SnapshotPanel(@NotNull AppComponent2 session) {
    super(new GridBagLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.session = session;
    PreferenceStore registry = session.getRegistry();
    ConfigFlag groupBySession = new ConfigFlag(registry, "sessions.group-snapshots-by-session", true);

    UsageStatistics.withClassName(this);
    // A single reading of the preference seeds both the model and the tree view, so they start out
    // agreeing on grouping.
    boolean enabled = groupBySession.isEnabled();
    SnapshotModel snapshotModel = new SnapshotModel(session, enabled);
    model = snapshotModel;

    snapshotList = new ViewBuilder<SnapshotItem>()
        .setModel(snapshotModel)
        .setEmptyText("No snapshot files to show")
        .setActivationHandler(activation -> openSelectedSnapshot())
        .asTree()
        .setGroupBySession(enabled)
        .build();
    ComponentDecorator.create().decorate(snapshotList, LabelPosition.WINDOW_BOTTOM_LEFT_CORNER_OUTER).setGap(snapshotList, 0);

    FileChooserHelper.attachAction(snapshotList, AllocationStats.action(AllocationStats.Mode.EXPAND_COLLAPSE_ALL));

    ReportBuilder labelBuilder = new ReportBuilder();
    labelBuilder.add(ComponentUtils.createLabelFor("Snapshots found in {S}", snapshotList));
    // Shows the detection rules plus a numbered list of the configured directories. For example,
    // two directories produce lines "1) dirA" and "2) dirB".
    labelBuilder.add(new ActionButton("snapshot directories", "View snapshot directories", event -> {
      StringBuilder sb = ThreadLocalBuffers.getBuilder();
      sb.append(
          "Snapshots are detected in the following directories:\n\n" +
          "\u2022 Default snapshot directory " + FileUtils.toDisplayString(Directories.defaultSnapshotDirectory()) + "\n" +
          "\u2022 When you connect to application configured to create snapshots in non-default directory, the directory is added\n" +
          "\u2022 When you open snapshot via \"Open Snapshot Not Listed Here...\", its directory is added\n\n"
      );

      String[] snapshotDirs = session.getProfilingConfig().getSnapshotDirectories(true);
      for (int i = 0; i < snapshotDirs.length; i++) {
        sb.append(i + 1).append(") ").append(snapshotDirs[i]).append("\n");
      }
      Dialogs.showInfoDialog(sb.toString(), "Snapshot Directories");
    }));
    labelBuilder.addText(":");
    add(labelBuilder, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

    TableScrollPane scrollPane = new TableScrollPane(snapshotList);
    Dimension preferredSize = scrollPane.getPreferredSize();
    // Widens the scroll pane by twice the pixel width of twelve 'W' characters in the list font.
    // If that string measures 120 px, the preferred width grows by 240 px.
    preferredSize.width += 2 * snapshotList.getFontMetrics(snapshotList.getFont()).stringWidth("WWWWWWWWWWWW");
    scrollPane.setPreferredSize(preferredSize);

    DeleteAction deleteAction = new DeleteAction();
    // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so pressing Delete while any descendant such
    // as the tree has focus fires the same DeleteAction instance used in the button menu.
    registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    add(
        SwingUtils.wrapWithTrailingButton(
            scrollPane, 10, new ActionGroup(
                deleteAction, new RenameAction(), new AnnotateAction(), new HighlightFileAction(), new CopyPathAction(), new ExtractPerformanceAction()
            )
        ), new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH)
    );

    GridBuilder bottomPanelBuilder = new GridBuilder(2, 10);

    JCheckBox groupSnapshotsCheckBox = ComponentUtils.createCheckBox("Group snapshots by session{G}");
    // The model flag is updated before refresh so the refresh sees the new grouping, and then the
    // view is told to match.
    bottomPanelBuilder.add(CheckBoxBinder.bindCheckBoxWithCallback(groupSnapshotsCheckBox, groupBySession, grouped -> {
      snapshotModel.groupBySession = grouped;
      snapshotList.refresh();
      snapshotList.setGroupBySession(grouped);
    }));
    JCheckBox configureDeobfuscatorCheckBox = ComponentUtils.createCheckBox("Configure deobfuscator before opening a snapshot{o}");
    bottomPanelBuilder.add(configureDeobfuscatorCheckBox);
    CheckBoxBinder.bindCheckBox(configureDeobfuscatorCheckBox, session.getAppSettings().deobfuscatorEnabled);

    add(bottomPanelBuilder.build(), new GridConstraints(0, 3, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 0, 3, 0)));
    snapshotList.load();
  }

  /**
   * Opens only a concrete SnapshotEntry. Group rows and an empty selection fall through to false
   * without side effects.
   */
  private boolean openSelectedSnapshot() {
    SnapshotEntry selectedSnapshot = getSelectedSnapshot();
    if (selectedSnapshot != null) {
      openFile(selectedSnapshot.file);
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Precondition: the tree must sit inside a BaseDialog, and Checks.failNullCheck is invoked when
   * no such ancestor is found. The dialog is closed with code 0 through the callback passed to
   * openSnapshotAndRun.
   */
  final void openFile(File file) {
    BaseDialog window;
    window = ComponentUtils.findAncestor(BaseDialog.class, snapshotList);
    if (window == null) {
      Checks.failNullCheck();
    }
    OpenSnapshotAction.openSnapshotAndRun(session, file, () -> window.closeWith(0));
  }

  public final JComponent getSnapshotList() {
    return snapshotList;
  }

  /**
   * Uses the single selected item, so it yields null both for no selection and for a selected
   * SnapshotGroup.
   */
  @Nullable
  public final SnapshotEntry getSelectedSnapshot() {
    Object item = snapshotList.getSelectedItem();
    if (item instanceof SnapshotEntry) {
      return (SnapshotEntry) item;
    }
    else {
      return null;
    }
  }

  /**
   * Expands each selected group into its model children and collects everything into a HashSet. An
   * entry picked both directly and through its group is counted once: selecting group {A, B} plus
   * A gives {A, B}, in no fixed order. Group children are cast to SnapshotEntry, and any other
   * item type throws UnsupportedOsException.
   */
  @NotNull
  private Collection<SnapshotEntry> getSelectedSnapshots() {
    ArrayList<SnapshotItem> items;

    items = snapshotList.getSelectedItems();
    HashSet<SnapshotEntry> entries = new HashSet<SnapshotEntry>(items.size());
    for (SnapshotItem item : items) {
      if (item instanceof SnapshotEntry) {
        entries.add((SnapshotEntry) item);
      }
      else {
        if (item instanceof SnapshotGroup) {
          Object[] children = model.getChildren(item);
          for (Object child : children) {
            entries.add((SnapshotEntry) child);
          }
        }
        else {
          throw new UnsupportedOsException(item);
        }
      }
    }
    if (entries == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return entries;
  }

  @Nullable
  public static File renameSnapshotFile(@NotNull SessionRegistry snapshotManager, @NotNull File snapshot) {
    if (snapshotManager == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    RenameDialog dialog = new RenameDialog();
    String name = snapshot.getName();
    String fileName;
    String ext;

    int dot = name.lastIndexOf('.');
    if (dot != -1) {
      fileName = name.substring(0, dot);
      ext = name.substring(dot);
    }
    else {
      fileName = name;
      ext = "";
    }
    dialog.nameField.setText(fileName);

    if (!dialog.titled("Rename Snapshot File").showDialog()) {
      return null;
    }
    String newFileName = ComponentUtils.getTrimmedText(dialog.nameField);
    File newFile = new File(snapshot.getParent(), newFileName + ext);

    // A target that FileUtils.isSameFile considers the snapshot itself, such as an unchanged name,
    // is not treated as a clash.
    if (newFile.exists() && !FileUtils.isSameFile(snapshot, newFile)) {
      throw new FileAccessException("File already exists: " + newFile.getName());
    }
    if (!snapshot.renameTo(newFile)) {
      throw new FileAccessException("Rename failed");
    }
    // move the companion tree file along with the snapshot
    File treeFile = DominatorTreeFiles.treeFileFor(snapshot);
    // The tree file moves only if it exists as a regular file, and its target name is derived from
    // the new snapshot file.
    if (treeFile.isFile()) {
      treeFile.renameTo(DominatorTreeFiles.treeFileFor(newFile));
    }

    // The registry is updated only after the snapshot file was moved successfully, so a failed
    // rename leaves it untouched.
    snapshotManager.renameSnapshot(snapshot, newFile);
    return newFile;
  }

  /**
   * Builds a performance snapshot from the selected memory snapshot. When the new file is created,
   * the config is reloaded and the list refreshed. The list then selects the entry for the new file,
   * and the user may choose to open it.
   */
  final class ExtractPerformanceAction extends MenuAction {
    public ExtractPerformanceAction() {
      setText("Extract Performance Snapshot{E}");
      setShortDescription("Extract performance snapshot from selected memory snapshot");
      setFocusable(false);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotEntry snapshot;

      snapshot = getSelectedSnapshot();
      if (snapshot == null) {
        Checks.failNullCheck();
      }
      new PerformanceSnapshotConverter(session.getFilterManager(), snapshot.file, snapshot.snapshotFiles, session.getLicenseManager().getLicense()) {
        @Override
        protected void onCreated(@NotNull File file) {
          if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          // Reloading before refresh makes the new file part of the model before the walk searches
          // for it.
          session.getProfilingConfig().reload();
          snapshotList.refresh();
          new TreeWalker<SnapshotItem>(model) {
            @Override
            protected boolean accept(@NotNull SnapshotItem item) {
              if (item == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
              }
              return matches(item);
            }

            protected boolean matches(@NotNull SnapshotItem item) {
              if (item == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
              }
              // Selects the list entry that points at the new file. Returning false for it stops
              // the walk from going past that entry, and all other items are accepted.
              if (item instanceof SnapshotEntry) {
                SnapshotEntry entry = (SnapshotEntry) item;
                if (FileUtils.isSameFile(file, entry.file)) {
                  snapshotList.selectItem(entry);
                  return false;
                }
              }
              return true;
            }
          }.walkAll();

          // When askToOpen returns true, openFile opens the new snapshot, which also closes the
          // dialog.
          if (askToOpen()) {
            openFile(file);
          }
        }
      };
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(getSelectedSnapshot() != null);
    }
  }

  /**
   * Works on the expanded selection from getSelectedSnapshots, so selecting a group deletes every
   * snapshot under it.
   */
  private final class DeleteAction extends MenuAction {
    public DeleteAction() {
      setText("Delete...{D}");
      setShortDescription("Delete selected snapshots");
      setFocusable(false);
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Groups have already been expanded and duplicates removed, so each file appears at most
      // once in the list passed for deletion.
      List<File> snapshots = getSelectedSnapshots().stream().map(it -> it.file).collect(Collectors.toList());
      // The config reload and tree refresh happen only when confirmAndDelete returns true. A false
      // result leaves the list as it was.
      if (SnapshotDeletion.confirmAndDelete(session.getSessionRegistry(), false, snapshots)) {
        session.getProfilingConfig().reload();
        snapshotList.refresh();
      }
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Counts expanded entries, so a selected group with no children leaves the action disabled.
      setEnabled(getSelectedSnapshots().size() != 0);
    }
  }

  private final class RenameAction extends MenuAction {
    public RenameAction() {
      setText("Rename...{R}");
      setShortDescription("Rename selected snapshot");
      setFocusable(false);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotEntry snapshot;

      snapshot = getSelectedSnapshot();
      if (snapshot == null) {
        Checks.failNullCheck();
      }

      File oldFile = snapshot.file;
      File newFile = renameSnapshotFile(session.getSessionRegistry(), oldFile);
      // A null result means the dialog was cancelled, and nothing is reloaded.
      if (newFile == null) {
        return;
      }
      // The in-memory entry is pointed at the new path before the refresh, so it no longer refers
      // to the moved-away file.
      snapshot.file = newFile;

      session.getProfilingConfig().reload();
      snapshotList.refresh();
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(getSelectedSnapshot() != null);
    }
  }

  private final class AnnotateAction extends MenuAction {
    public AnnotateAction() {
      super();
      setText("Annotate...");
      setShortDescription("View/edit snapshot annotation");
      setFocusable(false);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotEntry snapshot;

      snapshot = getSelectedSnapshot();
      if (snapshot == null) {
        Checks.failNullCheck();
      }
      File file = snapshot.file;
      if (!SnapshotAnnotations.isAnnotatable(file)) {
        Dialogs.showProductInfo(SnapshotAnnotations.getUnsupportedMessage(file));
        return;
      }
      SnapshotManager registry = session.getProfilingConfig();
      new AnnotationDialog(registry, file).display();
      registry.reload();
      snapshotList.refresh();
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(getSelectedSnapshot() != null);
    }
  }

  private final class HighlightFileAction extends MenuAction {
    public HighlightFileAction() {
      super();
      setText(WebLauncher.HIGHLIGHT_FILE_LABEL);
      setShortDescription("Highlight selected snapshot file in the system's file manager");
      setFocusable(false);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotEntry snapshot;

      snapshot = getSelectedSnapshot();
      if (snapshot == null) {
        Checks.failNullCheck();
      }
      WebLauncher.highlightFile(snapshot.file);
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(getSelectedSnapshot() != null);
    }
  }

  private final class CopyPathAction extends MenuAction {
    public CopyPathAction() {
      super();
      setText("Copy File Path");
      setShortDescription("Copy selected snapshot file path");
      setFocusable(false);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotEntry snapshot;

      snapshot = getSelectedSnapshot();
      if (snapshot == null) {
        Checks.failNullCheck();
      }
      SwingUtils.copyToClipboard(snapshot.file.getAbsolutePath());
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(getSelectedSnapshot() != null);
    }
  }

  /**
   * renameSnapshotFile reads nameField directly to seed the current base name and to fetch the
   * trimmed result.
   */
  private static final class RenameDialog extends BaseDialog {
    private final JTextField nameField;

    public RenameDialog() {
      JPanel contents;

      getHeader().setText("Rename");
      contents = new JPanel(new GridBagLayout());
      contents.add(new JLabel("File name:"), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE));
      nameField = SwingUtils.createDefaultTextField();
      // Fixes the preferred width at 400 px while keeping the text field's natural height.
      nameField.setPreferredSize(new Dimension(400, nameField.getPreferredSize().height));
      contents.add(nameField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(3, 0, 0, 0)));
      add(contents, BorderLayout.CENTER);
      setInitialFocus(nameField);
    }

    @Override
    public void confirm() {
      if (ComponentUtils.getTrimmedText(nameField).isEmpty()) {
        throw new FileAccessException("File name cannot be empty");
      }
      super.confirm();
    }
  }
}
