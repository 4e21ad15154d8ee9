/*
 * Flat table model over the remote snapshot list shown by DownloadPanel. The constructor keeps the
 * given list and copies it into an internal ArrayList, and toRowArray turns that copy into the
 * rows. Rows are keyed by their snapshot digest. Three columns are registered: Name (file name
 * plus muted directory), Time (the primary one, by last-modified milliseconds) and Size in bytes.
 */
package com.alvero.snapshot.ui;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.CellState;
import com.alvero.ui.Dimens;
import com.alvero.ui.Style;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SnapshotTableModel extends ObservedTree {
    /**
     * The working copy that rows are built from; it is refilled only by reloadSnapshots.
     */
    @NotNull private final ArrayList<ProtoDownloadableSnapshot> snapshots = new ArrayList<>();
    /**
     * The list exactly as passed in, kept so DownloadPanel.getAllSnapshots can return it
     * unchanged.
     */
    @NotNull final List<? extends ProtoDownloadableSnapshot> snapshotList;

    public SnapshotTableModel(@NotNull List<? extends ProtoDownloadableSnapshot> snapshotList) {
        super(new ProtoDownloadableSnapshot[0]);
        this.snapshotList = snapshotList;
        // Copies the list once, so later changes to the caller's list do not reach the rows unless
        // reloadSnapshots runs again.
        reloadSnapshots();
        register(new Column<>("Name", new PathComparator(), new NameColumn()));
        registerPrimary(
            new Column<>(
                "Time",
                Comparator.comparingLong(ProtoDownloadableSnapshot::getLastModifiedMs),
                new TimeColumn(),
                "Snapshot creation date/time"
            )
        );
        register(
            new Column<>(
                "Size",
                Comparator.comparingLong(ProtoDownloadableSnapshot::getSnapshotFileSize),
                new ColumnHtmlRenderer<ProtoDownloadableSnapshot>() {
                    @Override
                    protected void applyConfig(@NotNull CellState<? extends ProtoDownloadableSnapshot> state) {
                        setText(ValueFormatter2.formatBytes(state.value.getSnapshotFileSize()));
                    }
                },
                "Snapshot file size"
            )
        );
    }

    private void reloadSnapshots() {
        snapshots.clear();
        snapshots.addAll(snapshotList);
    }

    protected @NotNull ProtoDownloadableSnapshot @NotNull [] toSnapshotArray() {
        ProtoDownloadableSnapshot[] result = snapshots.toArray(new ProtoDownloadableSnapshot[0]);
        return result;
    }

    @NotNull
    public Object getDigest(@NotNull ProtoDownloadableSnapshot snapshot) {
        // The boxed digest is the row key returned by getRowKey.
        Integer result = snapshot.getSnapshotDigest();
        return result;
    }

    @Override
    protected @NotNull Object[] toRowArray() {
        Object[] result = toSnapshotArray();
        return result;
    }

    @Override
    public @NotNull Object getRowKey(@NotNull Object row) {
        Object result = getDigest((ProtoDownloadableSnapshot) row);
        return result;
    }

    private static final class NameColumn extends ColumnHtmlRenderer<ProtoDownloadableSnapshot> {
        @Override
        protected void applyConfig(@NotNull CellState<? extends ProtoDownloadableSnapshot> state) {
            final ProtoDownloadableSnapshot snapshot = state.value;
            final String path = snapshot.getSnapshotPath();
            // For "C:\snaps\app.snapshot", if fileName yields "app.snapshot", the directory
            // becomes "C:\snaps".
            final String name = StringUtils.fileName(path, "/\\");
            // Only a trailing backslash is removed, so a path such as "/home/u/app.snapshot"
            // leaves "/home/u/" with its slash.
            final String dir = StringUtils.removeSuffix(StringUtils.removeSuffix(path, name), "\\");

            setText(name);
            appendSpacing(Dimens.SPACING_XS);
            appendLabel("(", Style.MUTED_TEXT);
            appendLabel(dir, Style.MUTED_TEXT);
            appendLabel(")", Style.MUTED_TEXT);
        }
    }

    /**
     * Typed on Object and able to handle SnapshotGroup, although this model produces only
     * ProtoDownloadableSnapshot rows; paths compare ignoring case, and any other type throws.
     */
    private static final class PathComparator implements Comparator<Object> {
        private String pathOf(Object element) {
            String path;
            if (element instanceof SnapshotGroup) {
                SnapshotGroup group = (SnapshotGroup) element;
                path = group.key;
            } else {
                if (!(element instanceof ProtoDownloadableSnapshot)) {
                    throw new UnsupportedOsException(element);
                }

                path = ((ProtoDownloadableSnapshot) element).getSnapshotPath();
            }

            return path;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.pathOf(o1).compareToIgnoreCase(this.pathOf(o2));
        }
    }

    /**
     * Shows the last-modified milliseconds as a relative date, the same format SnapshotModel uses
     * for local snapshots.
     */
    private static final class TimeColumn extends ColumnHtmlRenderer<ProtoDownloadableSnapshot> {
        private void renderTime(long stamp) {
            setText(ValueFormatter2.formatRelativeDate(stamp));
        }

        @Override
        protected void applyConfig(@NotNull CellState<? extends ProtoDownloadableSnapshot> state) {
            renderTime(state.value.getLastModifiedMs());
        }
    }
}
