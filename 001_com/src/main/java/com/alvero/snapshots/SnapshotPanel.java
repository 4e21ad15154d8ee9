/*
 * Builds a panel that lists snapshot files in a tree, grouped by session or flat, and lets the
 * user open, delete, rename, annotate, reveal, copy the path of, or extract from them. The
 * constructor connects a SnapshotModel to a TreeView and reads the grouping preference once to set
 * up both. After that, the grouping checkbox keeps the model flag and the tree's grouping in step.
 * Each toolbar action is an inner class that reads the tree selection through getSelectedSnapshot
 * or getSelectedSnapshots and works on the file. Most of them then refresh the session's snapshot
 * store before reloading the tree. Opening a snapshot closes the BaseDialog that contains the
 * tree, so the panel must sit inside one.
 */
package com.alvero.snapshots;

import com.alvero.StringBuilders;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.actions.StandardActions;
import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.SnapshotFileListener;
import com.alvero.snapshot.SnapshotFormats;
import com.alvero.snapshot.io.SnapshotExtractor;
import com.alvero.snapshot.io.SnapshotFiles;
import com.alvero.support.ComponentSetup;
import com.alvero.ui.Anchor;
import com.alvero.ui.AnnotationPanel;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.Bindings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DataFiles;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HyperlinkLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Tooltip;
import com.alvero.ui.TreeActions;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.action.MenuBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.placement.AnchorBuilder;
import com.alvero.ui.placement.Corner;
import com.alvero.ui.tree.QueryFilter;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ui.tree.TreeView;
import com.alvero.ui.tree.TreeViewBuilder;
import com.alvero.util.Deletions;
import com.alvero.util.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.NegativeValueException;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

public final class SnapshotPanel
extends JPanel {
    @NotNull
    final Session session;
    /**
     * Tree data source; the grouping checkbox writes its grouped flag directly.
     */
    @NotNull
    final SnapshotModel model;
    /**
     * Every action reads this tree's current selection to decide whether it is enabled and what it
     * acts on.
     */
    @NotNull
    final TreeView<SnapshotItem> snapshotTree;

    public SnapshotPanel(@NotNull Session session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(new GridBagLayout());
        this.session = session;
        PreferenceStore prefs = session.getPreferences();
        // Grouping defaults to on when the preference holds no value. The value is read once below
        // to set up both the model and the tree.
        BooleanPreference groupBySession = new BooleanPreference(prefs, "sessions.group-snapshots-by-session", true);
        ComponentSetup.init(this);
        boolean group = groupBySession.getValue();
        this.model = new SnapshotModel(session, group);
        // The open handler goes to openSelectedSnapshot. multiSelection lets Delete take several
        // snapshots or whole groups at once.
        this.snapshotTree = new TreeViewBuilder<SnapshotItem>().setModel(this.model).setEmptyText("No snapshot files to show").setOpenHandler(tree -> this.openSelectedSnapshot()).multiSelection().setGrouped(group).build();
        AnchorBuilder.getInstance().anchor(this.snapshotTree, Corner.WINDOW_BOTTOM_LEFT_CORNER_OUTER).setOffset(this.snapshotTree, 0);
        TreeActions.install(this.snapshotTree, StandardActions.create(StandardActions.Kind.EXPAND_COLLAPSE_ALL));
        Tooltip tooltip = new Tooltip();
        tooltip.append(SwingUtils.createLabel("Snapshots found in {S}", this.snapshotTree));
        // The link opens a message with the detection rules, then each known directory numbered
        // from 1. For example, two directories give the lines "1) ..." and "2) ...".
        tooltip.append(new HyperlinkLabel("snapshot directories", "View snapshot directories", e -> {
            StringBuilder buf = StringBuilders.create();
            buf.append("Snapshots are detected in the following directories:\n\n\u2022 Default snapshot directory " + FileUtils.toDisplayPath(DataFiles.getSnapshotDirectory()) + "\n\u2022 When you connect to application configured to create snapshots in non-default directory, the directory is added\n\u2022 When you open snapshot via \"Open Snapshot Not Listed Here...\", its directory is added\n\n");
            String[] directories = this.session.getSnapshotStore().getDirectories(true);
            for (int i = 0; i < directories.length; ++i) {
                buf.append(i + 1).append(") ").append(directories[i]).append("\n");
            }
            Dialogs.showMessage(buf.toString(), "Snapshot Directories");
        }));
        tooltip.appendText(":");
        this.add(tooltip, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));
        TableScrollPane pane = new TableScrollPane(this.snapshotTree);
        Dimension dim = pane.getPreferredSize();
        // Widens the pane by twice the width of twelve 'W' characters so longer names fit. With a
        // 10-pixel W this adds 240 pixels.
        dim.width += 2 * this.snapshotTree.getFontMetrics(this.snapshotTree.getFont()).stringWidth("WWWWWWWWWWWW");
        pane.setPreferredSize(dim);
        DeleteAction deleteAction = new DeleteAction();
        // KeyStroke 127 is VK_DELETE. Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Delete
        // works while focus is anywhere inside the panel, not only in the tree.
        this.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(127, 0), 1);
        // The scroll pane takes all extra space (weights 1.0, Fill.BOTH). The same DeleteAction
        // instance serves both the key binding and the toolbar menu.
        this.add(ComponentUtils.withToolbar(pane, 10, new MenuBuilder(deleteAction, new RenameAction(), new AnnotateAction(), new OpenFolderAction(), new CopyPathAction(), new ExtractAction())), new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        GridBuilder gridBuilder = new GridBuilder(2, 10);
        // The model flag must change before reload so the tree rebuilds from the new structure.
        // Only after that is the tree's grouped display switched to match.
        gridBuilder.add(Bindings.bind(SwingUtils.createCheckBox("Group snapshots by session{G}"), groupBySession, b -> {
            this.model.grouped = b;
            this.snapshotTree.reload();
            this.snapshotTree.setGrouped(b);
        }));
        JCheckBox deobfuscateCheckbox = SwingUtils.createCheckBox("Configure deobfuscator before opening a snapshot{o}");
        gridBuilder.add(deobfuscateCheckbox);
        // This checkbox is bound straight to a session setting, and the panel itself never reads
        // it.
        Bindings.bind(deobfuscateCheckbox, session.getSettings().configureDeobfuscator);
        this.add(gridBuilder.build(), new GridConstraints(0, 3, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 0)));
        // Starts with every group expanded so all snapshots are visible at once.
        this.snapshotTree.expandAll();
    }

    /**
     * Returns true only when a Snapshot item is selected and sent to openSnapshot. A selected
     * group, or no selection, gives false and opens nothing.
     */
    private boolean openSelectedSnapshot() {
        Snapshot snapshot = this.getSelectedSnapshot();
        if (snapshot != null) {
            this.openSnapshot(snapshot.file);
            return true;
        }
        return false;
    }

    final void openSnapshot(File file) {
        // Checks.notNull fails if the tree has no BaseDialog ancestor. The dialog is closed in the
        // callback passed to openSnapshotAndRun.
        BaseDialog dialog = Checks.notNull(SwingUtils.getAncestor(BaseDialog.class, this.snapshotTree));
        OpenSnapshotAction.openSnapshotAndRun(this.session, file, () -> dialog.close(0));
    }

    public final JComponent getSnapshotTree() {
        return this.snapshotTree;
    }

    @Nullable
    public final Snapshot getSelectedSnapshot() {
        // Only a Snapshot counts, so a group or an empty selection gives null. The single-file
        // actions use that null in updateEnabled to disable themselves.
        Object selectedItem = this.snapshotTree.getSelectedItem();
        return selectedItem instanceof Snapshot ? (Snapshot)selectedItem : null;
    }

    @NotNull
    private Collection<Snapshot> getSelectedSnapshots() {
        // Flattens the selection into a set. Repeats, such as a group selected together with one
        // of its own snapshots, are kept once when the model returns equal Snapshot objects.
        ArrayList selectedItems = this.snapshotTree.getSelectedItems();
        HashSet selectedSnapshots = new HashSet(selectedItems.size());
        for (SnapshotItem selectedItem : (ArrayList<SnapshotItem>)selectedItems) {
            if (selectedItem instanceof Snapshot) {
                selectedSnapshots.add((Snapshot)selectedItem);
                continue;
            }
            if (selectedItem instanceof SnapshotGroup) {
                // a selected group stands for all of its snapshots
                SnapshotItem[] items = (SnapshotItem[])this.model.getChildren(selectedItem);
                for (SnapshotItem item : items) {
                    selectedSnapshots.add((Snapshot)item);
                }
                continue;
            }
            // An item that is neither a Snapshot nor a SnapshotGroup stops the collection with
            // this exception.
            throw new NegativeValueException(selectedItem);
        }
        if (selectedSnapshots == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return selectedSnapshots;
    }

    @Nullable
    public static File renameSnapshot(@NotNull SnapshotFileListener listener, @NotNull File snapshotFile) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (snapshotFile == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        RenameDialog dialog = new RenameDialog();
        String snapshotName = snapshotFile.getName();
        // Splits at the last '.' (char 46). "run.tar.gz" gives base "run.tar" and extension ".gz".
        // A name with no dot keeps the whole name as base and an empty extension.
        int extensionIndex = snapshotName.lastIndexOf(46);
        String baseName = snapshotName;
        String extension = "";
        if (extensionIndex != -1) {
            baseName = snapshotName.substring(0, extensionIndex);
            extension = snapshotName.substring(extensionIndex);
        }
        dialog.fileNameField.setText(baseName);
        // Cancel returns null before anything on disk changes.
        if (!dialog.showDialog("Rename Snapshot File").isOk()) {
            return null;
        }
        String newBaseName = SwingUtils.getText(dialog.fileNameField);
        // For example, "app-2.snapshot" with new base "run-a" becomes "run-a.snapshot" in the same
        // parent directory.
        File newSnapshotFile = new File(snapshotFile.getParent(), newBaseName + extension);
        if (!snapshotFile.renameTo(newSnapshotFile)) {
            // A failed rename throws before the sidecar or listener are touched, so both still
            // match the old name.
            throw new IdeConnectionException("Rename failed");
        }
        // The sidecar path comes from the old file, so it is taken from snapshotFile and moved to
        // the path derived from the new file.
        File sidecarFile = SnapshotFiles.sidecar(snapshotFile);
        if (sidecarFile.isFile()) {
            sidecarFile.renameTo(SnapshotFiles.sidecar(newSnapshotFile));
        }
        // The listener hears of the rename only after the main file was renamed on disk.
        listener.fileRenamed(snapshotFile, newSnapshotFile);
        return newSnapshotFile;
    }

    /**
     * Deletes every selected snapshot, including all snapshots under any selected group.
     */
    private final class DeleteAction
    extends AbstractMenuItem {
        public DeleteAction() {
            this.setText("Delete...{D}");
            this.setDescription("Delete selected snapshots");
            this.setShowInToolbar(false);
            // Shows Delete as the accelerator, the same key registered on the panel in the
            // constructor.
            this.setAccelerator(KeyStroke.getKeyStroke(127, 0));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            List snapshotFiles = SnapshotPanel.this.getSelectedSnapshots().stream().map(s -> s.file).collect(Collectors.toList());
            // The store refresh and tree reload run only when Deletions.delete returns true.
            // Otherwise the tree stays as it was.
            if (Deletions.delete(SnapshotPanel.this.session.getSnapshotListener(), false, snapshotFiles)) {
                SnapshotPanel.this.session.getSnapshotStore().refresh();
                SnapshotPanel.this.snapshotTree.reload();
            }
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Uses the flattened selection, so selecting only a group that holds snapshots enables
            // Delete.
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshots().size() != 0);
        }
    }

    /**
     * Renames the single selected snapshot through renameSnapshot and keeps the tree item pointing
     * at the result.
     */
    private final class RenameAction
    extends AbstractMenuItem {
        public RenameAction() {
            this.setText("Rename...{R}");
            this.setDescription("Rename selected snapshot");
            this.setShowInToolbar(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Relies on updateEnabled having disabled the action when no snapshot is selected;
            // otherwise Checks.notNull fails.
            Snapshot selectedSnapshot = Checks.notNull(SnapshotPanel.this.getSelectedSnapshot());
            File snapshotFile = selectedSnapshot.file;
            File newSnapshotFile = SnapshotPanel.renameSnapshot(SnapshotPanel.this.session.getSnapshotListener(), snapshotFile);
            if (newSnapshotFile == null) {
                // Cancel leaves the item, store and tree untouched.
                return;
            }
            // The item is updated in place to the new file before the store is refreshed and the
            // tree reloaded.
            selectedSnapshot.file = newSnapshotFile;
            SnapshotPanel.this.session.getSnapshotStore().refresh();
            SnapshotPanel.this.snapshotTree.reload();
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshot() != null);
        }
    }

    /**
     * Opens the annotation editor for the selected snapshot, if its format can carry an
     * annotation.
     */
    private final class AnnotateAction
    extends AbstractMenuItem {
        public AnnotateAction() {
            this.setText("Annotate...");
            this.setDescription("View/edit snapshot annotation");
            this.setShowInToolbar(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            File snapshotFile = Checks.notNull(SnapshotPanel.this.getSelectedSnapshot()).file;
            // A format that cannot be annotated only gets an error dialog; nothing is refreshed.
            if (!SnapshotFormats.isAnnotatable(snapshotFile)) {
                Dialogs.showError(SnapshotFormats.getNotAnnotatableMessage(snapshotFile));
                return;
            }
            SnapshotStore snapshotStore = SnapshotPanel.this.session.getSnapshotStore();
            new AnnotationPanel(snapshotStore, snapshotFile).annotate();
            // Runs after annotate() returns, so the store and tree pick up whatever the editor
            // wrote.
            snapshotStore.refresh();
            SnapshotPanel.this.snapshotTree.reload();
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshot() != null);
        }
    }

    /**
     * Shows the selected snapshot file in the system's file manager.
     */
    private final class OpenFolderAction
    extends AbstractMenuItem {
        public OpenFolderAction() {
            this.setText(DesktopUtils.SHOW_IN_FILE_MANAGER_LABEL);
            this.setDescription("Highlight selected snapshot file in the system's file manager");
            this.setShowInToolbar(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Checks.notNull relies on updateEnabled requiring a selected snapshot.
            DesktopUtils.revealFile(Checks.notNull(SnapshotPanel.this.getSelectedSnapshot()).file);
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshot() != null);
        }
    }

    /**
     * Puts the selected snapshot's file path on the clipboard.
     */
    private final class CopyPathAction
    extends AbstractMenuItem {
        public CopyPathAction() {
            this.setText("Copy File Path");
            this.setDescription("Copy selected snapshot file path");
            this.setShowInToolbar(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // getAbsolutePath resolves a relative file against the working directory, so the
            // copied path is always absolute.
            ComponentUtils.copyToClipboard(Checks.notNull(SnapshotPanel.this.getSelectedSnapshot()).file.getAbsolutePath());
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshot() != null);
        }
    }

    /**
     * A dialog with one text field that renameSnapshot fills with the base name, without the
     * extension.
     */
    private static final class RenameDialog
    extends BaseDialog {
        private final JTextField fileNameField;

        public RenameDialog() {
            this.getOkAction().setText("Rename");
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("File name:"), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));
            this.fileNameField = ComponentUtils.createTextField();
            // Fixes the preferred width at 400 pixels and keeps the field's natural height.
            this.fileNameField.setPreferredSize(new Dimension(400, this.fileNameField.getPreferredSize().height));
            panel.add(this.fileNameField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(3, 0, 0, 0)));
            this.add(panel, "Center");
            this.setInitialFocus(this.fileNameField);
        }

        @Override
        public void onOk() {
            // Throws before super.onOk when the field is empty, so an empty base name is never
            // accepted as OK.
            if (SwingUtils.getText(this.fileNameField).isEmpty()) {
                throw new IdeConnectionException("File name cannot be empty");
            }
            super.onOk();
        }
    }

    /**
     * Extracts a new snapshot from the selected memory snapshot, then shows it in the tree and
     * opens it on request.
     */
    final class ExtractAction
    extends AbstractMenuItem {
        public ExtractAction() {
            this.setText("Extract Performance Snapshot{E}");
            this.setDescription("Extract performance snapshot from selected memory snapshot");
            this.setShowInToolbar(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            Snapshot snapshotItem = Checks.notNull(SnapshotPanel.this.getSelectedSnapshot());
            File memorySnapshotFile = snapshotItem.file;
            // Constructing the anonymous extractor is the only call made on it; the object is not
            // kept. Its onExtracted override receives the new file.
            new SnapshotExtractor(SnapshotPanel.this.session.getFilterManager(), memorySnapshotFile, snapshotItem.reader, SnapshotPanel.this.session.getLicenseManager().getLicense()){

                @Override
                protected void onExtracted(@NotNull File extractedSnapshotFile) {
                    if (extractedSnapshotFile == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // The refresh and reload must come before the search so the extracted file
                    // already exists as a tree item.
                    SnapshotPanel.this.session.getSnapshotStore().refresh();
                    SnapshotPanel.this.snapshotTree.reload();
                    // select the extracted snapshot in the tree, stopping at the first match
                    new QueryFilter<SnapshotItem>(SnapshotPanel.this.model){

                        @Override
                        protected boolean visit(@NotNull SnapshotItem item) {
                            if (item == null) {
                                throw new IllegalArgumentException("Parameter 1 must not be null");
                            }
                            if (item instanceof Snapshot) {
                                Snapshot snapshotItem = (Snapshot)item;
                                if (FileUtils.sameFile(extractedSnapshotFile, snapshotItem.file)) {
                                    SnapshotPanel.this.snapshotTree.select(snapshotItem);
                                    return false;
                                }
                            }
                            return true;
                        }
                    }.run();
                    // Opening goes through openSnapshot, which also closes the dialog that
                    // contains the tree.
                    if (this.isOpenRequested()) {
                        SnapshotPanel.this.openSnapshot(extractedSnapshotFile);
                    }
                }
            };
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Enabled for any selected Snapshot item; the extractor receives the file and its
            // reader.
            this.setEnabled(SnapshotPanel.this.getSelectedSnapshot() != null);
        }
    }

}
