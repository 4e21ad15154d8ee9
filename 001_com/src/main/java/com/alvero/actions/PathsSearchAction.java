/*
 * Base for path-finding actions that open a ReferencePathsExplorer tab for a from query and a to
 * query over the current heap snapshot. A subclass either supplies a PickerPanel, whose dialog
 * fills both queries into a PickerState, or returns null. With null, GC roots are the source and
 * the target is the selected object or, when none has an id, the objects marked by the context's
 * DescriptionProvider. Nested Query types wrap these sources: all GC roots, one object index, or
 * the provider's marks. The tab title joins the two query names with an arrow.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.query.xml.Query;
import com.alvero.graph.heap.query.TypedRootsQuery;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.DescriptionProvider;
import com.alvero.ui.TabbedWindow;
import com.alvero.appcontext.TempDirs;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionSelections;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.dialog.PickerPanel;
import com.alvero.ui.dialog.PickerState;
import com.alvero.ak.dominators.ReferencePathsExplorer;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class PathsSearchAction extends MenuAction {
    @NotNull
    protected final AppComponent2 context;
    @NotNull
    private final String title;
    @NotNull
    private final String helpId;

    /**
     * Returning null selects the GC-roots branch of performAction; a panel must leave both from
     * and to set once collected.
     */
    protected abstract PickerPanel createPicker();

    protected PathsSearchAction(@NotNull AppComponent2 appComponent2, @NotNull String title2, @NotNull String helpId2) {
        if (appComponent2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (title2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (helpId2 == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.context = appComponent2;
        this.title = title2;
        this.helpId = helpId2;
    }

    @Override
    public final void performAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        TabbedWindow tabbedWindow = actionContext.require(PropertyKeys.TABBED_WINDOW);
        HeapSnapshot snapshot = ActionSelections.snapshotOf(actionContext);
        // A new picker and state are made for every run; the state starts from the preferences and
        // predefined sets.
        PickerPanel picker = createPicker();
        PickerState state = new PickerState(this.context.getPreferences(), this.context.getPredefinedSets());
        if (picker != null) {
            state.setHelpId(this.helpId);
            picker.configure(state);
            picker.showDialog(this.title);
            // A nonzero result means the dialog was not confirmed, so no tab is opened.
            if (picker.getResult() != 0) {
                return;
            }
            picker.collect(state);
            state.setTitleId(this.helpId);
            // Both ends must be set after collect; Checks.fail is called if either is null.
            if (state.to == null) {
                Checks.fail();
            }
            if (state.from == null) {
                Checks.fail();
            }
        } else {
            // An id of 0 means there is no single selected object, so the target falls back to the
            // provider's marks.
            int selectedId = ActionSelections.selectedObjectId(actionContext);
            Query query = selectedId != 0 ? new NodeSource(selectedId, snapshot) : null;
            if (query == null) {
                DescriptionProvider descriptionProvider = actionContext.require(PropertyKeys.DESCRIPTION_PROVIDER);
                // The marks are only needed for the check, so the set is closed here;
                // DescriptionSource marks the selection again each time it is evaluated.
                try (HeapMarker selected = snapshot.newMarkSet()) {
                    descriptionProvider.markSelected(selected);
                    // a single selected object is accepted without the GC root check
                    if (selected.size() != 1 && !canFindPaths(snapshot, selected)) {
                        return;
                    }
                }
                query = new DescriptionSource(descriptionProvider);
            }
            state.from = new GcRootsSource();
            state.to = query;
        }
        JComponent panel = new ReferencePathsExplorer(this.context, snapshot, state.from, state.to, null, null).getComponent();
        UsageStatistics.withClassName(panel, getClass());
        TempDirs.beforeNewTab(actionContext);
        // With one selected object, for example, the title is "GC Roots -> " followed by that
        // object's class display name.
        tabbedWindow.addTab(state.from.getName() + " -> " + state.to.getName(), panel);
    }

    /**
     * Returns true if the marked set is empty or if any object in it gets flags of 0 from
     * getFlags(id, true). If every object has nonzero flags, which the message treats as all being
     * GC roots, it shows a notice and returns false. For example, with objects a (flags nonzero)
     * and b (flags 0), it returns true at b.
     */
    private static boolean canFindPaths(HeapSnapshot snapshot, HeapMarker selected) {
        if (selected.isEmpty()) {
            // An empty mark set passes, so the explorer tab is still opened.
            return true;
        }
        BitMarkerIterator it = selected.iterator();
        while (it.next()) {
            if (snapshot.getFlags(it.current(), true) == 0) {
                return true;
            }
        }
        Dialogs.showProductInfo("Paths from GC roots to selected objects cannot be found\nbecause all selected objects themselves are GC roots");
        return false;
    }

    /**
     * Query over every GC root type; its fixed name "GC Roots" appears in the tab title.
     */
    public static final class GcRootsSource extends TypedRootsQuery {
        public GcRootsSource() {
            super(GcRootType.ALL_GC_ROOTS);
        }

        @Override
        @NotNull
        public String getName() {
            return "GC Roots";
        }
    }

    /**
     * Query for one object index. Its name is the class display name, read once in the
     * constructor, so getName does not touch the snapshot again.
     */
    public static final class NodeSource extends Query {
        private final String myName;
        private final int nodeIndex;

        public NodeSource(int nodeIndex2, @NotNull HeapSnapshot snapshot) {
            if (snapshot == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            this.nodeIndex = nodeIndex2;
            this.myName = snapshot.getClassInfoOfObject(nodeIndex2).getDisplayName();
        }

        @Override
        public HeapMarker evaluate(HeapSnapshot snapshot) {
            // Each evaluation returns a new mark set holding only this index.
            HeapMarker result = snapshot.newMarkSet();
            result.mark(this.nodeIndex);
            return result;
        }

        @Override
        @NotNull
        public String getName() {
            String str = this.myName;
            if (str == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return str;
        }
    }

    /**
     * Query that reads the provider's current marks anew on each evaluation and uses the
     * provider's description as its name.
     */
    private static final class DescriptionSource extends Query {
        private final DescriptionProvider source;

        public DescriptionSource(DescriptionProvider provider) {
            this.source = provider;
        }

        @Override
        public HeapMarker evaluate(HeapSnapshot snapshot) {
            HeapMarker selected = snapshot.newMarkSet();
            this.source.markSelected(selected);
            return selected;
        }

        @Override
        @NotNull
        public String getName() {
            String description = this.source.getDescription();
            if (description == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return description;
        }
    }
}
