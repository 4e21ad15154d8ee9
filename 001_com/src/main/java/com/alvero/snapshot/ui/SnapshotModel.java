/*
 * Tree model for local snapshots: buildRows groups the entries from SnapshotStore by their header
 * GUID, and when groupByApp is set, a GUID shared by two or more entries becomes one SnapshotGroup
 * row whose children are those entries. groupedSnapshots is refilled in buildRows and read later
 * by getChildren, getSize and getTime, so rows must be built before a group is expanded, sized or
 * timed. Four columns are registered: Name, Annotation, Time (the primary one) and Size, each
 * pairing a comparator with a renderer. Row keys are a group's label or an entry's file.
 */
package com.alvero.snapshot.ui;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.CellState;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.util2.Checks;
import com.alvero.support.CollectionUtils;
import com.alvero.support.FileUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.SnapshotFiles;
import com.alvero.graph.SnapshotManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SnapshotModel extends ObservedTree {
    /**
     * Maps each header GUID to its entries. Snapshots without a GUID all land under the
     * empty-string key; the map is cleared and refilled on every buildRows.
     */
    @NotNull private final HashMap<String, ArrayList<SnapshotEntry>> groupedSnapshots = new HashMap<>();
    @NotNull private final SnapshotManager session;

    @NotNull private final SnapshotStore snapshotSource;
    /**
     * Read only in buildRows, so changing it affects the rows only after the next rebuild.
     */
    boolean groupByApp;
    /**
     * Supplies the group icon in the name column and is passed to each snapshot's getIcon.
     */
    @NotNull private final IconSet settings;

    public SnapshotModel(@NotNull AppComponent2 appComponent, boolean isGrouped) {
        super(SnapshotItem.EMPTY);
        session = appComponent.getSessionRegistry();
        snapshotSource = appComponent.getProfilingConfig();
        settings = appComponent.getThreadPool();
        groupByApp = isGrouped;
        register(new Column<>("Name", new NameComparator(), new NameRenderer()));
        register(
            new Column<>(
                "Annotation",
                new AnnotationComparator(),
                new AnnotationColumn(),
                "Free-form text description stored directly in the snapshot file"
            )
        );
        // Time is the primary column, and its comparator uses getTime, so a group sorts by its
        // earliest child.
        registerPrimary(
            new Column<>("Time", Comparator.comparingLong(this::getTime), new TimeColumn(), "Snapshot creation date/time")
        );
        register(
            new Column<>(
                "Size",
                Comparator.comparingLong(this::getSize),
                new ColumnHtmlRenderer<SnapshotItem>() {
                    {
                        setAlignment(ColumnDefinition.HorizontalAlignment.RIGHT);
                    }

                    @Override
                    protected void applyConfig(@NotNull CellState<? extends SnapshotItem> state) {
                        // For a group, this is the sum of its children's file sizes.
                        long size = SnapshotModel.this.getSize(state.value);
                        // Anything under 1048576 bytes shows "< 1 MB": 500000 bytes gives "< 1
                        // MB", while 2097152 bytes is passed to formatMegabytes.
                        String formatted = size < 1048576L ? "< 1 MB" : ValueFormatter2.formatMegabytes(size);
                        setText(formatted);
                    }
                },
                "Snapshot file size"
            )
        );
    }

    /**
     * Rebuilds groupedSnapshots from the store, then emits one row per GUID group or the group's
     * entries flat. Row order follows HashMap iteration, so any ordering comes from the column
     * comparators.
     */
    protected @NotNull SnapshotItem @NotNull [] buildRows() {
        groupedSnapshots.clear();
        for (final SnapshotEntry entry : snapshotSource.getSnapshots()) {
            final String key = entry.snapshot.header.getGuid();
            final ArrayList<SnapshotEntry> list = CollectionUtils.getOrCreateMapList(groupedSnapshots, key);
            list.add(entry);
        }

        final ArrayList<SnapshotItem> result = new ArrayList<SnapshotItem>();
        // several snapshots with the same non-empty GUID are shown under one group node
        groupedSnapshots.forEach((guid, list) -> {
            boolean omitGroupWrapper;
            if (groupByApp) {
                boolean excludeFromGrouping;
                // Example with groupByApp on: GUID "abc" with 3 entries gives one group row; GUID
                // "" with 3 entries, or any GUID with a single entry, gives the entries as
                // top-level rows.
                if (!guid.isEmpty() && list.size() > 1) {
                    excludeFromGrouping = false;
                } else {
                    excludeFromGrouping = true;
                }

                omitGroupWrapper = excludeFromGrouping;
            } else {
                omitGroupWrapper = true;
            }

            if (omitGroupWrapper) {
                CollectionUtils.addAllList(result, list);
            } else {
                SnapshotFiles first = list.get(0).snapshot;
                // The group is labelled with the GUID of its first entry, which equals this map
                // key because every entry was filed under its own GUID.
                result.add(new SnapshotGroup(first.header.getGuid(), getAppName(list)));
            }
        });

        SnapshotItem[] arrayResult = result.toArray(SnapshotItem.EMPTY);
        return arrayResult;
    }

    /**
     * A group's children are its entries from groupedSnapshots, an entry has no children, and any
     * other row type throws.
     */
    protected @NotNull SnapshotItem @NotNull [] getChildren(@NotNull SnapshotItem value) {
        SnapshotItem[] result;
        if (value instanceof SnapshotGroup) {
            SnapshotGroup group = (SnapshotGroup) value;
            ArrayList<SnapshotEntry> list = groupedSnapshots.get(group.label);
            // buildRows creates a group only for two or more entries, so a shorter list means the
            // map changed since the rows were built.
            if (list.size() <= 1) {
                Checks.fail();
            }

            result = list.toArray(new SnapshotEntry[0]);
        } else {
            if (!(value instanceof SnapshotEntry)) {
                throw new UnsupportedOsException(value);
            }

            result = SnapshotEntry.EMPTY;
        }

        return result;
    }

    @Override
    protected @NotNull Object @NotNull [] getChildRows(@NotNull Object row) {
        Object[] result = getChildren((SnapshotItem) row);
        return result;
    }

    @Override
    protected @NotNull Object @NotNull [] toRowArray() {
        Object[] result = buildRows();
        return result;
    }

    @Override
    public @NotNull Object getRowKey(@NotNull Object row) {
        Object result = getKeyOf((SnapshotItem) row);
        return result;
    }

    /**
     * A group is keyed by its label, an entry by its File, and any other item by itself.
     */
    @NotNull
    public Object getKeyOf(@NotNull SnapshotItem item) {
        Object result;
        if (item instanceof SnapshotGroup) {
            SnapshotGroup group = (SnapshotGroup) item;
            result = group.label;
        } else if (item instanceof SnapshotEntry) {
            SnapshotEntry entry = (SnapshotEntry) item;
            result = entry.file;
        } else {
            result = item;
        }

        return result;
    }

    /**
     * Only called for groups of two or more entries; the group takes the app name from its first
     * entry's header.
     */
    private static String getAppName(ArrayList<SnapshotEntry> list) {
        if (list.size() <= 1) {
            Checks.fail();
        }

        return list.get(0).snapshot.header.getAppName();
    }

    /**
     * An entry gives its file length, a group gives the sum over its children, and any other item
     * gives 0.
     */
    private long getSize(@NotNull SnapshotItem value) {
        long size;
        if (value instanceof SnapshotEntry) {
            SnapshotEntry entry = (SnapshotEntry) value;
            size = entry.file.length();
        } else if (value instanceof SnapshotGroup) {
            SnapshotGroup group = (SnapshotGroup) value;
            long sum = 0L;

            SnapshotEntry child;
            // The update clause adds each child's length after the body fetches it. For example,
            // children of 600000 and 700000 bytes give 1300000, which reaches the megabyte format
            // even though neither child would.
            for (Iterator iterator = groupedSnapshots.get(group.label).iterator(); iterator.hasNext(); sum += child.file.length()) {
                child = (SnapshotEntry) iterator.next();
            }

            size = sum;
        } else {
            size = 0L;
        }

        return size;
    }

    /**
     * An entry gives its own stamp, a group gives the smallest of its children's stamps, and any
     * other item gives 0.
     */
    private long getTime(@NotNull SnapshotItem value) {
        long stamp;
        if (value instanceof SnapshotEntry) {
            SnapshotEntry entry = (SnapshotEntry) value;
            stamp = entry.stamp;
        } else if (value instanceof SnapshotGroup) {
            SnapshotGroup group = (SnapshotGroup) value;
            // a group shows the time of its earliest snapshot
            long earliest = 0L;

            SnapshotEntry child;
            // 0 means no value yet, so the first child always replaces it. For stamps 500, 300 and
            // 800, earliest goes 500, then 300, then stays 300.
            for (Iterator iterator = groupedSnapshots.get(group.label).iterator(); iterator.hasNext(); earliest = earliest != 0L && earliest <= child.stamp ? earliest : child.stamp) {
                child = (SnapshotEntry) iterator.next();
            }

            stamp = earliest;
        } else {
            stamp = 0L;
        }

        return stamp;
    }

    /**
     * Renders a group as icon plus bold name, and an entry as an optional "[Opened]" marker, an
     * icon and the file's display name.
     */
    private final class NameRenderer extends ColumnHtmlRenderer<SnapshotItem> {
        /**
         * Each icon field is filled from the system icon of the first file of its kind, and that
         * icon is then reused for every later file of the same kind.
         */
        @Nullable private Icon executableIcon;
        @Nullable private Icon directoryIcon;
        @Nullable private Icon archiveIcon;

        @Override
        protected void applyConfig(@NotNull CellState<? extends SnapshotItem> state) {
            SnapshotItem item = state.value;
            if (item instanceof SnapshotGroup) {
                SnapshotGroup group = (SnapshotGroup) item;
                appendIcon(settings.startButtonIcon);
                appendSpacing(Dimens.SPACING_XS);
                appendLabel(group.key, Style.BOLD_TEXT);
            } else {
                if (!(item instanceof SnapshotEntry)) {
                    throw new UnsupportedOsException(item);
                }

                SnapshotEntry entry = (SnapshotEntry) item;
                File file = entry.file;
                // The marker depends on whether the session currently has this file open.
                if (session.isOpen(file)) {
                    appendLabel("[Opened]", Style.MUTED_TEXT_BOLD);
                    appendSpacing(Dimens.SPACING_XS);
                }

                Icon icon;
                if (FileUtils.isExecutable(file)) {
                    icon = this.executableIcon;
                    if (icon == null) {
                        icon = FileSystemView.getFileSystemView().getSystemIcon(file);
                        this.executableIcon = icon;
                    }

                    appendIcon(icon);
                } else if (FileUtils.isDirectory(file)) {
                    icon = this.directoryIcon;
                    if (icon == null) {
                        icon = FileSystemView.getFileSystemView().getSystemIcon(file);
                        this.directoryIcon = icon;
                    }

                    appendIcon(icon);
                } else if (FileUtils.isArchive(file)) {
                    icon = this.archiveIcon;
                    if (icon == null) {
                        icon = FileSystemView.getFileSystemView().getSystemIcon(file);
                        this.archiveIcon = icon;
                    }

                    appendIcon(icon);
                } else {
                    // Any other file takes its icon from the snapshot itself.
                    appendIcon(entry.snapshot.getIcon(settings));
                }

                appendSpacing(Dimens.SPACING_XS);
                setText(FileUtils.toDisplayName(entry.file.getName()));
                // While the cell is being edited, the editor receives the file's full display path
                // rather than the short name.
                if (state.editing) {
                    state.editorValue = FileUtils.toDisplayPath(file);
                }
            }
        }
    }

    /**
     * Group rows are left blank, and an entry with an empty annotation gets no text set.
     */
    private static final class AnnotationColumn extends ColumnHtmlRenderer<SnapshotItem> {
        @Override
        protected void applyConfig(@NotNull CellState<? extends SnapshotItem> state) {
            SnapshotItem item = state.value;
            if (item instanceof SnapshotGroup) {
                MathUtils.skip();
            } else {
                if (!(item instanceof SnapshotEntry)) {
                    throw new UnsupportedOsException(item);
                }

                SnapshotEntry entry = (SnapshotEntry) item;
                String annotation = entry.getAnnotation();
                if (!annotation.isEmpty()) {
                    setText(annotation);
                }
            }
        }
    }

    /**
     * Uses getTime, so a group row shows the relative date of its earliest child.
     */
    private final class TimeColumn extends ColumnHtmlRenderer<SnapshotItem> {
        public TimeColumn() {
            setAlignment(ColumnDefinition.HorizontalAlignment.RIGHT);
        }

        @Override
        protected void applyConfig(@NotNull CellState<? extends SnapshotItem> state) {
            SnapshotItem item = state.value;
            long stamp = SnapshotModel.this.getTime(item);
            String formatted = ValueFormatter2.formatRelativeDate(stamp);
            setText(formatted);
        }
    }

    /**
     * Groups compare as empty text, so in an ascending sort they come before any entry with an
     * annotation; the comparison ignores case.
     */
    private static final class AnnotationComparator implements Comparator<SnapshotItem> {
        @NotNull
        private String getAnnotationText(SnapshotItem item) {
            String text;
            if (item instanceof SnapshotGroup) {
                text = "";
            } else {
                if (!(item instanceof SnapshotEntry)) {
                    throw new UnsupportedOsException(item);
                }

                SnapshotEntry entry = (SnapshotEntry) item;
                text = entry.getAnnotation();
            }

            return text;
        }

        public int compareAnnotations(SnapshotItem o1, SnapshotItem o2) {
            return this.getAnnotationText(o1).compareToIgnoreCase(this.getAnnotationText(o2));
        }

        @Override
        public int compare(SnapshotItem o1, SnapshotItem o2) {
            return this.compareAnnotations(o1, o2);
        }
    }

    /**
     * Compares a group's key against an entry's file name, ignoring case, so groups and entries
     * interleave alphabetically.
     */
    private static final class NameComparator implements Comparator<SnapshotItem> {
        private String getSortName(SnapshotItem item) {
            String result;
            if (item instanceof SnapshotGroup) {
                SnapshotGroup group = (SnapshotGroup) item;
                result = group.key;
            } else {
                if (!(item instanceof SnapshotEntry)) {
                    throw new UnsupportedOsException(item);
                }

                SnapshotEntry entry = (SnapshotEntry) item;
                result = entry.getFileName();
            }

            return result;
        }

        public int compareNames(SnapshotItem o1, SnapshotItem o2) {
            return this.getSortName(o1).compareToIgnoreCase(this.getSortName(o2));
        }

        @Override
        public int compare(SnapshotItem o1, SnapshotItem o2) {
            return this.compareNames(o1, o2);
        }
    }
}
