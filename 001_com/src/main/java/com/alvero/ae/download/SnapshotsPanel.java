/*
 * Shows the snapshot files found in the known snapshot directories as a tree table, optionally
 * grouped by session, inside a popup. The constructor builds a SnapshotFileTable model and the
 * table, a header with a button that lists the scanned directories, a side panel of file actions,
 * and two checkboxes bound to stored settings. Each action reads the table selection through
 * getSelected or getSelectedNodes. After changing files on disk, the actions rescan the snapshot
 * directories and then refresh the table model so the tree shows the new state. Opening a snapshot
 * goes through openSnapshot, which needs the panel to sit inside a PopupContent.
 */
package com.alvero.ae.download;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TreeTraverser;
import com.alvero.allocation.DominatorComputer;
import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.license.ActivatedLicense;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.RenameListener;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Dialogs;
import com.alvero.support.FileDeleter;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.UnexpectedValueException;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ThreadLocalBuffers;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionManager;
import com.alvero.ui.Anchor;
import com.alvero.ui.AppDirs;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterManager;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SnapshotAnnotationPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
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

import static com.alvero.annotations.Preconditions2.requireNonNull;

public final class SnapshotsPanel extends JPanel {
  /**
   * Session services used by every action: the registry, the snapshot manager, the rename
   * listener, the filter and license managers, and the settings.
   */
  @NotNull final ServiceComponent session;
  /**
   * Tree model whose groupByApp flag is changed in place by the grouping checkbox, followed by a
   * table refresh.
   */
  @NotNull final SnapshotFileTable model;
  @NotNull final ActionGroup<SnapshotItem> table;

  public SnapshotsPanel(@NotNull ServiceComponent session) {
    super(new GridBagLayout());
    this.session = session;

    PreferenceStore registry = session.getRegistry();
    // Stored preference that defaults to true, so snapshots start grouped when nothing has been
    // saved.
    BooleanPreference prefGroupSnapshotsByApp =
        new BooleanPreference(registry, "sessions.group-snapshots-by-session", true);

    ActionDispatcher.registerComponentType(this);


    // The value is read once here and passed both to the model and to the builder. Later changes
    // go through the checkbox callback instead.
    boolean groupSnapshotsByApp = prefGroupSnapshotsByApp.getValue();
    model = new SnapshotFileTable(session, groupSnapshotsByApp);
    table = new TreeTableBuilder<SnapshotItem>()
        .from(model)
        .setName("No snapshot files to show")
        .setFilters(item -> openSelected())
        .expand()
        .setSelectable(groupSnapshotsByApp)
        .build();

    // Tooltips for the table appear at once (zero delay) at the outer bottom-left corner of the
    // window.
    TooltipManager.getInstance()
        .setAnchor(table, LabelPosition.WINDOW_BOTTOM_LEFT_CORNER_OUTER)
        .setInitialDelay(table, 0);

    PopupMenus.attach(table, ExpandNodeAction.create(ExpandNodeAction.ExpandMode.EXPAND_COLLAPSE_ALL));

    RowPanel headRow = new RowPanel();
    headRow.addComponent(SwingUtils.createLabelFor("Snapshots found in {S}", table));

    // Builds the text for the directories dialog: fixed explanatory lines, then each directory
    // numbered from 1. With two directories this adds "1) first" and "2) second", each on its own
    // line.
    ActionListener viewDirsFn = e -> {
      StringBuilder text = ThreadLocalBuffers.getStringBuilder();
      text.append(
          "Snapshots are detected in the following directories:\n\n" +
              "• Default snapshot directory " + FileUtils.getPresentablePath(AppDirs.getDirectory()) + "\n" +
              "• When you connect to application configured to create snapshots in" +
              " non-default directory, the directory is added\n" +
              "• When you open snapshot via \"Open Snapshot Not Listed Here...\"," +
              " its directory is added\n\n"
      );

      String[] dirs = session.getSnapshotManager().listSnapshotDirs(true);
      for (int i = 0; i < dirs.length; i++) {
        text.append(i + 1).append(") ").append(dirs[i]).append("\n");
      }
      Dialogs.showInfo(text.toString(), "Snapshot Directories");
    };

    headRow.addComponent(new ActionButton("snapshot directories", "View snapshot directories", viewDirsFn));

    headRow.addTextLines(":");
    add(headRow, new GridConstraints(
        0, 0, 1, 1,
        0, 0,
        Anchor.WEST, Fill.NONE,
        new Insets(0, 0, 5, 0)
    ));

    TableScrollPane tableScroll = new TableScrollPane(table);
    Dimension preferredSize = tableScroll.getPreferredSize();
    // Widens the scroll pane by twice the pixel width of twelve 'W' characters in the table font.
    // The extra width therefore grows with the font size instead of being a fixed pixel amount.
    preferredSize.width += 2 * table.getFontMetrics(table.getFont())
        .stringWidth("WWWWWWWWWWWW");
    tableScroll.setPreferredSize(preferredSize);

    final DeleteAction deleteAction = new DeleteAction();
    // Binding Delete on the panel with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the key trigger
    // DeleteAction while the table or any other child has focus.
    registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    Component tablePanel = SwingUtils2.createActionPanel(tableScroll, 10,
        new com.alvero.ae.action.ActionGroup(
            deleteAction,
            new RenameAction(),
            new AnnotateAction(),
            new RevealAction(),
            new CopyPathAction(),
            new ExtractAction()));
    // Table cell at grid row 1 with weights 1,1, so it takes all spare space. The header sits in
    // row 0 and the checkboxes in row 3.
    add(tablePanel, new GridConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    GridBuilder leftButtons = new GridBuilder(2, 10);
    JCheckBox groupCheckBox0 = SwingUtils.createCheckBox("Group snapshots by session{G}");
    // The callback sets the model's grouping flag before refreshModel, so the rebuilt tree uses
    // the new grouping. It then shows or hides the root handles to match.
    groupCheckBox0 = CheckBoxBinder.bindCheckBox(groupCheckBox0, prefGroupSnapshotsByApp, b -> {
      model.groupByApp = b;
      table.refreshModel();
      table.setRootHandlesVisible(b);
    });
    leftButtons.addComponent(groupCheckBox0);

    JCheckBox check = SwingUtils.createCheckBox("Configure deobfuscator before opening a snapshot{o}");
    leftButtons.addComponent(check);
    // Bound with no callback: toggling the box only updates the stored setting and leaves the
    // table alone.
    CheckBoxBinder.bindCheckBoxWithoutCallback(check, session.getAppSettings().configureDeobfuscator);

    add(leftButtons.createPanel(), new GridConstraints(
        0, 3, 1, 1,
        0, 0,
        Anchor.WEST, Fill.NONE,
        new Insets(5, 0, 3, 0)
    ));

    // Runs after the table has been built and laid out, so its first two levels start expanded.
    table.expandTwoLevels();
  }

  /**
   * Returns true only when the selection is a single snapshot entry, which is then opened. A group
   * row or an empty selection returns false.
   */
  private boolean openSelected() {
    SnapshotEntry snapshot = getSelected();
    if (snapshot != null) {
      openSnapshot(snapshot.file);
      return true;
    }
    return false;
  }

  /**
   * requireNonNull fails if the table has no PopupContent ancestor. The callback given to
   * OpenSnapshotAction sets that popup's result to 0.
   */
  final void openSnapshot(File file) {
    PopupContent popupContent = requireNonNull(
        SwingUtils.getAncestorOfClass(
            PopupContent.class, table));
    Runnable callback = () -> popupContent.setResult(0);
    OpenSnapshotAction.openSnapshot(session, file, callback);
  }

  public final JComponent getTable() {
    return table;
  }

  /**
   * Returns null when nothing is selected or when the selected row is a group rather than an
   * entry.
   */
  public final @Nullable SnapshotEntry getSelected() {
    Object value = table.getSelectedValue();
    return value instanceof SnapshotEntry? (SnapshotEntry) value : null;
  }

  /**
   * Turns the selection into a set of entries, replacing each selected group with its visible
   * children. The HashSet removes duplicates: selecting a group of three plus one of its children
   * gives three entries. Children of a group are cast to SnapshotEntry, and any item that is
   * neither entry nor group throws UnexpectedValueException.
   */
  private @NotNull Collection<SnapshotEntry> getSelectedNodes() {
    ArrayList<? extends SnapshotItem> list = table.getSelectedValues();
    Collection<SnapshotEntry> nodes = new HashSet<SnapshotEntry>(list.size());
    for (SnapshotItem item : list) {
      if (item instanceof SnapshotEntry) {
        nodes.add((SnapshotEntry) item);
      } else if (item instanceof SnapshotGroup) {
        for (SnapshotItem child : model.getVisibleChildren(item)) {
          nodes.add((SnapshotEntry) child);
        }
      } else {
        throw new UnexpectedValueException(item);
      }
    }
    return nodes;
  }

  /**
   * Lets the user edit only the base name; the extension after the last dot is kept. "heap.hprof"
   * shows "heap", and "a.b.c" shows "a.b" and keeps ".c". A name with no dot keeps no extension.
   * Returns null if the dialog is cancelled and throws SnapshotException if the target exists or
   * the rename fails.
   */
  public static @Nullable File renameSnapshotFile(@NotNull RenameListener renameListener, @NotNull File file) {
    RenameDialog dialog = new RenameDialog();
    String fileName = file.getName();
    final String name;
    final String ext;
    final int dotPos = fileName.lastIndexOf('.');
    if (dotPos != -1) {
      name = fileName.substring(0, dotPos);
      ext = fileName.substring(dotPos);
    } else {
      name = fileName;
      ext = "";
    }

    dialog.fileNameField.setText(name);
    if (!dialog.findHandle("Rename Snapshot File").showModal()) {
      return null;
    }

    String newName = SwingUtils.getTrimmedText(dialog.fileNameField);
    File newFile = new File(file.getParent(), newName + ext);
    // An existing target is accepted only when filesEqual treats it as the source itself, so
    // confirming the current name does not raise "already exists".
    if (newFile.exists() && !FileUtils.filesEqual(file, newFile)) {
      throw new SnapshotException("File already exists: " + newFile.getName());
    }
    if (!file.renameTo(newFile)) {
      throw new SnapshotException("Rename failed");
    }
    // the companion dominator file follows the renamed snapshot
    File idomFile = DominatorComputer.idomFileFor(file);
    // The dominator file is moved only if it exists, and its rename result is ignored. A failure
    // there does not undo the snapshot rename or stop the listener call.
    if (idomFile.isFile()) {
      //noinspection ResultOfMethodCallIgnored
      idomFile.renameTo(DominatorComputer.idomFileFor(newFile));
    }

    // The listener is told only after the snapshot file, and the dominator file if present, have
    // been renamed.
    renameListener.onRenamed(file, newFile);
    return newFile;
  }

  /**
   * Deletes every entry in the selection, expanding selected groups into their visible children.
   * It is bound to Delete both as an accelerator and through the panel's keyboard binding.
   */
  private final class DeleteAction extends AppAction {

    public DeleteAction() {
      setName("Delete...{D}");
      setDescription("Delete selected snapshots");
      setFocusable(false);
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      final List<File> files = getSelectedNodes().stream()
              .map((s) -> s.file)
              .collect(Collectors.toList());

      // The rescan and refresh happen only when confirmAndDelete returns true. Declining or
      // failing leaves the model untouched.
      if (FileDeleter.confirmAndDelete(session.getRenameListener(), false, files)) {
        session.getSnapshotManager().scanSnapshotDirs();
        table.refreshModel();
      }
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      final Collection<SnapshotEntry> selected = getSelectedNodes();
      // Enabled when the selection resolves to at least one entry, which includes a group with
      // visible children.
      this.setEnabled(selected.size() != 0);
    }
  }

  private final class RenameAction extends AppAction {

    public RenameAction() {
      setName("Rename...{R}");
      setDescription("Rename selected snapshot");
      setFocusable(false);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // requireNonNull relies on prepare, which enables this action only while a single entry is
      // selected.
      SnapshotEntry item = requireNonNull(getSelected());
      File file = item.file;
      File newFile = renameSnapshotFile(session.getRenameListener(), file);
      if (newFile == null) {
        return;
      }
      // The selected entry's file is updated to the new path before the rescan rebuilds the
      // listing.
      item.file = newFile;
      session.getSnapshotManager().scanSnapshotDirs();
      table.refreshModel();
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelected() != null);
    }
  }

  private final class AnnotateAction extends AppAction {

    public AnnotateAction() {
      setName("Annotate...");
      setDescription("View/edit snapshot annotation");
      setFocusable(false);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      File file = requireNonNull(getSelected()).file;
      // For files that cannot be annotated, only a message is shown, with no rescan or refresh.
      if (!SnapshotAnnotations.isAnnotatable(file)) {
        Dialogs.showInformationMessage(SnapshotAnnotations.unsupportedMessage(file));
      } else {
        SnapshotManager manager = session.getSnapshotManager();
        SnapshotAnnotationPanel panel = new SnapshotAnnotationPanel(manager, file);
        panel.annotate();
        // Rescans after the annotation panel returns so the table shows the annotation's effect on
        // the listing.
        manager.scanSnapshotDirs();
        table.refreshModel();
      }
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelected() != null);
    }
  }

  private final class RevealAction extends AppAction {

    public RevealAction() {
      setName(ActionManager.SHOW_FILE_LABEL);
      setDescription("Highlight selected snapshot file in the system's file manager");
      setFocusable(false);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      File file = requireNonNull(getSelected()).file;
      ActionManager.revealInFileManager(file);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelected() != null);
    }
  }

  private final class CopyPathAction extends AppAction {
    public CopyPathAction() {
      setName("Copy File Path");
      setDescription("Copy selected snapshot file path");
      setFocusable(false);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      File file = requireNonNull(getSelected()).file;
      // Copies the absolute path, so the clipboard text does not depend on the working directory.
      SwingUtils2.copyToClipboard(file.getAbsolutePath());
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelected() != null);
    }
  }

  /**
   * Modal body for renameSnapshotFile, which reads fileNameField after the dialog closes. The
   * field gets a preferred width of 400 pixels.
   */
  private static final class RenameDialog extends PopupContent {
    private final JTextField fileNameField;

    public RenameDialog() {
      getOkAction().setName("Rename");

      JPanel p = new JPanel(new GridBagLayout());

      p.add(new JLabel("File name:"), new GridConstraints(
        0, 0, 1, 1,
        0, 0,
        Anchor.WEST,
        Fill.NONE
      ));

      fileNameField = SwingUtils2.createTextField();
      fileNameField.setPreferredSize(
        new Dimension(400, fileNameField.getPreferredSize().height)
      );
      p.add(fileNameField, new GridConstraints(
        0, 1, 1, 1,
        1, 0,
        Anchor.WEST,
        Fill.HORIZONTAL,
        new Insets(3, 0, 0, 0)
      ));

      add(p, BorderLayout.CENTER);

      setFocusComponent(fileNameField);
    }

    @Override
    public void accept2() {
      // Throws before super.accept2, so a blank or whitespace-only name does not reach the
      // accepting step.
      if (SwingUtils.getTrimmedText(fileNameField).isEmpty()) {
        throw new SnapshotException(
          "File name cannot be empty"
        );
      }
      super.accept2();
    }
  }

  final class ExtractAction extends AppAction {

    public ExtractAction() {
      setName("Extract Performance Snapshot{E}");
      setDescription("Extract performance snapshot from selected memory snapshot");
      setFocusable(false);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      SnapshotEntry selected = requireNonNull(getSelected());
      File snapshotFile = selected.file;
      FilterManager filterManager = session.getFilterManager();
      ActivatedLicense license = session.getLicenseManager().getActivatedLicense();
      // Building the extractor is the whole action. It gets the selected file, the entry's data,
      // the filter manager and the active license. Its openSnapshot override handles the produced
      // performance snapshot.
      new PerformanceSnapshotExtractor(filterManager, snapshotFile, selected.data, license) {
        @Override
        protected void openSnapshot(final @NotNull File file) {
          // Rescans before searching the tree so the freshly written file is present in the model.
          session.getSnapshotManager().scanSnapshotDirs();
          table.refreshModel();

          new TreeTraverser(model) {
            @Override
            protected boolean acceptElement(final @NotNull Object element) {
              return acceptSnapshot((SnapshotItem) element);
            }

            // Returns false once it has selected the entry whose file equals the new snapshot, and
            // true for groups and non-matching entries.
            protected boolean acceptSnapshot(final @NotNull SnapshotItem si) {
              if (si instanceof SnapshotEntry) {
                SnapshotEntry snapshotEntry = (SnapshotEntry) si;
                if (FileUtils.filesEqual(file, snapshotEntry.file)) {
                  table.selectValue(snapshotEntry);
                  return false;
                }
              }
              return true;
            }
          }.traverse();

          // The new snapshot opens only if the user agrees. Either way it stays selected in the
          // table.
          if (askOpenSnapshot()) {
            SnapshotsPanel.this.openSnapshot(file);
          }
        }
      };
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelected() != null);
    }
  }
}
