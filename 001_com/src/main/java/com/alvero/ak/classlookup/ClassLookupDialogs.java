/*
 * Opens a completion popup for finding classes in a heap snapshot and supplies its options panel,
 * row type, search and rendering. openDialog connects the options panel to the popup: an
 * include-subclasses box and, optionally, reachability choices. Toggling any of these schedules a
 * new search. Each search walks the snapshot's root ids and keeps those whose search name the
 * matcher finds. It then sums instance and byte counts over the selected reachability levels,
 * ranks the rows and sorts them. Rows compare by class id alone, and their counts are mutable
 * tallies, so rows sharing a search name can be merged.
 */
package com.alvero.ak.classlookup;

import com.alvero.ak.arrayview.ReachabilityPanel;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectCountCalculator;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.reference.ClassRef;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MainWindow;
import com.alvero.ui.Position;
import com.alvero.ui.Style;
import com.alvero.ui.TextCellRenderer;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class ClassLookupDialogs {
    private ClassLookupDialogs() {
    }

    public static void openDialog(@NotNull HeapSnapshot snapshot, @NotNull MainWindow mainWindow, String initialSearch,
                                  String title, String includeSubclassesLabel, boolean showReachability,
                                  boolean includeEmpty, LookupListener<ClassRow> lookupListener,
                                  @NotNull IconSet styles, @NotNull PreferenceStore prefs) {
        CompletionPopup<ClassRow> popup = new CompletionPopup<>(mainWindow, lookupListener);
        popup.setSearchText(initialSearch);
        popup.setTitle(title);
        popup.setDescription("Enter class name:");
        popup.setRenderer(new ClassRowRenderer(snapshot, styles));

        LookupOptionsPanel options = new LookupOptionsPanel(includeSubclassesLabel, showReachability, prefs);
        popup.setOwnerPanel(options);

        // One listener serves both controls. Any toggle makes the popup search again, and
        // collectRows reads the controls' current state on each run.
        ActionListener listener = event -> popup.scheduleRefresh();
        options.includeSubclassesBox.addActionListener(listener);
        if (showReachability) {
            ReachabilityPanel reachabilityBox = options.reachabilityBox;
            // When showReachability is true the options panel always builds this box, so null here
            // breaks that invariant.
            if (reachabilityBox == null) {
                Checks.fail();
            }
            reachabilityBox.addActionListener(listener);
        }
        popup.show(new ClassRowFinder(snapshot, includeEmpty));
    }

    public static final class LookupOptionsPanel extends JPanel {
        public final JCheckBox includeSubclassesBox;
        public final ReachabilityPanel reachabilityBox;

        public LookupOptionsPanel(String label, boolean showReachability, @NotNull PreferenceStore prefs) {
            super(new GridBagLayout());
            this.includeSubclassesBox = ComponentUtils.createCheckBox(label);
            // The checked state is persisted in the preference store under this key and starts
            // checked when nothing is stored.
            CheckBoxBinder.bindCheckBox(includeSubclassesBox, new ConfigFlag(prefs, "class-lookup.include-subclasses", true));
            add(
                    includeSubclassesBox,
                    new GridConstraints(
                            0, 0, 1, 1,
                            1.0, 0.0,
                            Position.WEST, Fill.NONE,
                            new Insets(0, 0, 10, 0))
            );
            // Without reachability choices the field stays null, and collectRows then counts over
            // every reachability level.
            if (showReachability) {
                this.reachabilityBox = new ReachabilityPanel(prefs, "class-lookup", "Reachability from GC roots:");
                add(
                        reachabilityBox,
                        new GridConstraints(
                                0, 1, 1, 1,
                                1.0, 0.0,
                                Position.WEST, Fill.NONE,
                                new Insets(0, 0, 5, 0)));
            } else {
                this.reachabilityBox = null;
            }
        }
    }

    /**
     * One search result: an id, a match rank where 0 is best, and running instance and byte
     * tallies.
     */
    public static final class ClassRow {
        public final int classId;
        public final int matchRank;
        public final InstanceTally instanceCount;
        public final InstanceTally byteCount;

        public ClassRow(int classId, int matchRank, int instanceCount, long byteCount) {
            this.classId = classId;
            this.matchRank = matchRank;
            this.instanceCount = new InstanceTally(instanceCount);
            this.byteCount = new InstanceTally(byteCount);
        }

        /**
         * Equality and hash use only classId, so two rows with the same id are equal whatever
         * their counts or rank.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof ClassRow && classId == ((ClassRow) obj).classId;
        }

        @Override
        public int hashCode() {
            return classId;
        }
    }

    private static final class ClassRowFinder implements CompletionSource<Object> {
        private final HeapSnapshot snapshot;
        private final boolean includeEmpty;

        public ClassRowFinder(HeapSnapshot snapshot, boolean includeEmpty) {
            this.snapshot = snapshot;
            this.includeEmpty = includeEmpty;
        }

        @NotNull
        public ClassRow[] collectRows(@NotNull Matcher matcher, @NotNull String query, JPanel panel) {
            LookupOptionsPanel options = (LookupOptionsPanel) panel;
            // The include-subclasses choice is read fresh on each search and passed to every count
            // and size query.
            boolean selected = options.includeSubclassesBox.isSelected();
            ReachabilityLevel[] levels;
            if (options.reachabilityBox != null) {
                levels = options.reachabilityBox.selectedTypes();
            } else {
                levels = ReachabilityLevel.values();
            }
            ArrayList<ClassRow> list = new ArrayList<>();
            ObjectCountCalculator counter = snapshot.getMemStatistics();
            SnapshotView idMapper = snapshot.idMapper;
            // With an id mapper, candidates are limited to ids whose chain reaches HeapNode, and
            // rows are merged by search name. Without one, every root id is a candidate and
            // nothing is merged.
            HashMap<String, ClassRow> map;
            int heapNodeClassId;
            if (idMapper != null) {
                map = new HashMap<>();
                heapNodeClassId = snapshot.findClassId("HeapNode");
            } else {
                map = null;
                heapNodeClassId = 0;
            }
            for (int objectId : snapshot.getRootIds()) {
                ClassRef classRef = snapshot.getClassInfo(objectId).getDescriptor().toClassRef();
                if (idMapper != null) {
                    // skip classes whose chain does not reach HeapNode
                    boolean accepted = false;
                    // Each step moves to the id that getClassInstanceSize returns for the current
                    // one, stopping at 0. Meeting heapNodeClassId on the way accepts the starting
                    // id.
                    for (int current = objectId; current != 0; current = snapshot.getClassInstanceSize(current)) {
                        if (current == heapNodeClassId) {
                            accepted = true;
                            break;
                        }
                    }
                    if (!accepted) {
                        continue;
                    }
                }
                // find() only needs the pattern somewhere in the search name. The stricter
                // full-name check below affects only the rank.
                matcher.reset(classRef.getSearchName());
                if (matcher.find()) {
                    int count = 0;
                    long bytes = 0;
                    // Counts and sizes are summed over the selected levels. For example, two
                    // levels holding 3 and 2 instances give a count of 5.
                    for (ReachabilityLevel level : levels) {
                        count += counter.countOf(objectId, selected, level);
                        bytes += counter.sizeOf(objectId, selected, level);
                    }
                    // Ids with zero instances are kept only when includeEmpty is set.
                    if (count != 0 || this.includeEmpty) {
                        int rank;
                        // Rank is 0 when the pattern matches the whole name and the name also
                        // contains the raw query text. It is 1 when the pattern matches the whole
                        // name only, and 2 when the search name merely contains a match.
                        matcher.reset(classRef.getName());
                        if (matcher.matches()) {
                            rank = 1;
                            if (classRef.getName().contains(query)) {
                                rank = 0;
                            }
                        } else {
                            rank = 2;
                        }
                        ClassRow row;
                        if (idMapper != null) {
                            String key = classRef.getSearchName();
                            ClassRow row2 = map.get(key);
                            // A later id with the same search name adds its counts into the first
                            // row and adds no new row. The first row keeps its id and rank.
                            if (row2 != null) {
                                row2.instanceCount.add(count);
                                row2.byteCount.add(bytes);
                                continue;
                            }
                            row = new ClassRow(objectId, rank, count, bytes);
                            map.put(key, row);
                        } else {
                            row = new ClassRow(objectId, rank, count, bytes);
                        }
                        list.add(row);
                    }
                }
            }
            // Rows with a better (lower) rank come first, then rows are ordered by Java name
            // ignoring case.
            list.sort((key1, key2) -> {
                int rank1 = key1.matchRank;
                int rank2 = key2.matchRank;
                if (rank1 != rank2) {
                    return MathUtils.compare(rank1, rank2);
                }
                return snapshot.getClassInfo(key1.classId)
                        .getDescriptor().toClassRef().getJavaName()
                        .compareToIgnoreCase(snapshot.getClassInfo(key2.classId).getDescriptor().toClassRef().getJavaName());
            });
            return list.toArray(new ClassRow[0]);
        }

        public boolean accepts(@NotNull ClassRow obj) {
            return false;
        }

        @Override
        public boolean acceptsItem(@NotNull Object item) {
            return accepts((ClassRow) item);
        }

        @Override
        @NotNull
        public Object[] findMatches(@NotNull Matcher matcher, @NotNull String query, JPanel panel) {
            // The popup's matches are the ranked, sorted rows from collectRows.
            return collectRows(matcher, query, panel);
        }
    }

    private static final class ClassRowRenderer extends TextCellRenderer {
        @NotNull
        private final HeapSnapshot snapshot;
        @NotNull
        private final IconSet styles;

        public ClassRowRenderer(@NotNull HeapSnapshot snapshot, @NotNull IconSet styles) {
            super();
            this.snapshot = snapshot;
            this.styles = styles;
        }

        @Override
        protected void renderValue(@NotNull Object value) {
            appendRow((ClassRow) value);
        }

        /**
         * Appends the class icon and the bold Java name, then a muted bracket. The bracket holds
         * the simple name when it is non-empty, then the instance count. With zero instances the
         * bracket closes after "instances"; otherwise the byte count and " bytes]" follow.
         */
        protected void appendRow(@NotNull ClassRow row) {
            append(styles.classLabel);
            append(Dimens.SPACING_XS);
            ClassRef classRef = snapshot.getClassInfo(row.classId)
                    .getDescriptor().toClassRef();
            appendText(classRef.getJavaName(), Style.BOLD_TEXT);
            appendText(" [", Style.MUTED_TEXT);
            String simpleName = classRef.getSimpleName();
            if (!simpleName.isEmpty()) {
                appendText(simpleName, Style.MUTED_TEXT);
                appendText("; ", Style.MUTED_TEXT);
            }
            appendText(row.instanceCount.formatText(), Style.MUTED_TEXT);
            boolean hasInstances = row.instanceCount.getValue() != 0;
            // A single instance gets the singular word, but it still counts as having instances,
            // so the byte count follows.
            if (row.instanceCount.getValue() == 1) {
                appendText(" instance; ", Style.MUTED_TEXT);
            } else {
                appendText(hasInstances ? " instances; " : " instances]", Style.MUTED_TEXT);
            }
            if (hasInstances) {
                appendText(row.byteCount.formatText(), Style.MUTED_TEXT);
                appendText(" bytes]", Style.MUTED_TEXT);
            }
        }
    }
}
