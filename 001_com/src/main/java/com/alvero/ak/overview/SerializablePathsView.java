/*
 * Supplies a view of reference paths from instances of a session's class to one selected object,
 * for selections made in a DataView tree beneath a SessionsView.Session node. SerializableMatcher
 * marks every reachable object of the session's classId as a start. ReferencePathsExplorer
 * searches from those starts to the selected object, and SerializableLabeler tags each path node
 * by whether its class is serializable. isApplicable and createComponent each walk the tree
 * separately through findAllocationSite.
 */
package com.alvero.ak.overview;

import com.alvero.actions.PathsSearchAction;
import com.alvero.ui.Dimens;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.PathNodeLabeler;
import com.alvero.ak.dominators.ReferencePathsExplorer;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.ui.http.session.SessionsView;
import com.alvero.ak.table.DataView;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.query.xml.Query;
import com.alvero.util2.Checks;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class SerializablePathsView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final HeapSnapshot objectSet;

    public SerializablePathsView(@NotNull AppComponent2 snapshot, @NotNull HeapSnapshot objectSet) {
        super("Paths from Serializables");
        this.snapshot = snapshot;
        this.objectSet = objectSet;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return "Select an individual object in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Paths from serializable to object selected in the upper table";
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        // The id check runs first, so the tree walk is skipped when no single object is selected.
        return Selections.getObjectId(ctx) != 0 && this.findAllocationSite(ctx) != null;
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        final SessionsView.Session nrInstance = findAllocationSite(ctx);
        if (nrInstance == null) {
            Checks.fail();
        }
        // Start nodes come from the session's class and the end node is the selected object; the
        // session's target is passed to the explorer unchanged.
        final JComponent component = new ReferencePathsExplorer(this.snapshot, this.objectSet,
                new SerializableMatcher(nrInstance.classId), new PathsSearchAction.NodeSource(Selections.getObjectId(ctx), objectSet),
                new SerializableLabeler(), nrInstance.target).getComponent();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return component;
    }

    private SessionsView.Session findAllocationSite(@NotNull final ActionContext ctx) {
        // Only a DataView source has a tree to walk, and any other source yields null.
        if (!(ctx.getSource() instanceof DataView dataView)) {
            return null;
        }
        // walk up from the selected node to the nearest session node
        Object instance = dataView.getSelectedValue();
        // The walk climbs through getParent until it reaches a Session or null. For example, a
        // leaf two levels below a session takes two getParent calls, and a node with no session
        // ancestor ends in null.
        while (!(instance instanceof SessionsView.Session)) {
            if (instance == null) {
                return null;
            }
            instance = dataView.getTree().getParent(instance);
        }
        return (SessionsView.Session) instance;
    }

    private static final class SerializableMatcher extends Query {
        private final int targetClassId;

        SerializableMatcher(final int targetClassId) {
            this.targetClassId = targetClassId;
        }

        @Override
        public HeapMarker select(final HeapSnapshot heap) {
            // Only the heap's reachable set is scanned, so unreachable instances of the target
            // class never become path starts.
            final HeapMarker result = heap.newMarkSet();
            final BitMarkerIterator iterator = heap.getReachableSet().iterator();
            while (iterator.next()) {
                final int entry = iterator.current();
                if (heap.getClassId(entry) == this.targetClassId) {
                    result.mark(entry);
                }
            }
            return result;
        }


        @NotNull
        @Override
        public String getName() {
            return "Serializables";
        }
    }


    public static class SerializableLabeler implements PathNodeLabeler {
        private final Style serializableColor;
        private final Style nonSerializableColor;

        public SerializableLabeler() {
            this.serializableColor = Style.MUTED_TEXT_BOLD;
            this.nonSerializableColor = Style.NO_TEXT_BOLD;
        }

        @Override
        public void appendLabel(@NotNull final Row row, @NotNull final HeapSnapshot heap,
                                final int entry) {
            // Serializability is looked up through the heap histogram for the class of the node's
            // object, and both branches append the same gap after the tag.
            if (heap.getHistogram().isSerializable(heap.getClassId(entry))) {
                row.append("[Serializable]", this.serializableColor);
                row.appendGap(Dimens.GAP);
            } else {
                row.append("[Non-Serializable]", this.nonSerializableColor);
                row.appendGap(Dimens.GAP);
            }
        }
    }
}
