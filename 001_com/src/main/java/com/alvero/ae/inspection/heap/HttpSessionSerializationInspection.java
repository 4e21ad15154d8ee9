/*
 * Finds the objects that prevent HTTP session attributes from being serialized and shows one
 * result row per attribute name. The constructor creates its own marker, `snapshot`, on the
 * snapshot's memory part. `createFinder` hands that marker to `SessionAttributeFinder`, which
 * marks every session object it visits. The same marker then serves as the root set for the paths
 * tab, through `HttpSessionProvider`, and lets `AttributeValueRenderer` label session objects.
 * `createComponent` puts the result table next to a paths tab and an allocation call tree tab. The
 * paths tab climbs from the selected row to its `NonSerializableGroup` to get the filter used when
 * that group was built.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.actions.FindPathsAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.PathFinder;
import com.alvero.allocation.HeapItem;
import com.alvero.filter.Filter;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.RichText;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ReferencePathsPanel;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.SerializablePathsTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import java.util.Arrays;

import javax.swing.JComponent;

public final class HttpSessionSerializationInspection extends Inspection {
    @NotNull
    private static final String TITLE = "Non-serializable attributes in HTTP session";
    @NotNull
    private static final String INSPECTION_TITLE = TITLE + " inspection";

    /**
     * Holds the session objects found by the last finder run. It is separate from the marker
     * passed to the constructor, which goes to the superclass and says which objects to scan.
     */
    @NotNull
    private final MemPartMarker snapshot;

    /**
     * Draws a marked session object as a highlighted "[HTTP Session]" tag with a small border, so
     * path roots stand out. Every other object falls back to the serializable label of the
     * superclass.
     */
    private class AttributeValueRenderer extends SerializablePathsTab.SerializableLabel {
        @Override
        public void beforeRow(@NotNull StyledTextBuilder builder, @NotNull Heap heap, int value) {
            if (snapshot.isMarked(value)) {
                builder.setText("[HTTP Session]", TextStyle.selectedTab);
                builder.setBorder(DpiScale.SMALL);
            } else {
                super.beforeRow(builder, heap, value);
            }
        }
    }

    /**
     * Supplies the session marker as the set of path starting points. It ignores the heap
     * argument, so the paths always start at the objects marked by the last run.
     */
    private final class HttpSessionProvider extends Filter {
        @Override
        public MemPartMarker evaluate(Heap heap) {
            return snapshot;
        }

        @NotNull
        @Override
        public String getName() {
            return "HTTP Session";
        }
    }

    private class PathsPanel extends ViewTab {
        public PathsPanel() {
            super("Paths from HTTP session");
            setDescription("Paths from HTTP session to object selected in the upper table");
        }

        @NotNull
        @Override
        public String getEmptyMessage() {
            return "Select an individual object in the upper table";
        }

        @Guarded
        @Override
        public boolean isApplicable(@NotNull ActionContext context) {
            Preconditions2.assertOnEventThread();
            // The tab applies only when the frame count is non-zero and the selection lies inside
            // a result group. `createView` relies on both conditions holding.
            return ContextQueries.getFrameCount(context) != 0 && findGroupFor(context) != null;
        }

        @Guarded
        @NotNull
        @Override
        public JComponent createView(@NotNull ActionContext context) {
            Preconditions2.assertOnEventThread();
            // `findGroupFor` is called again here because the view is built later than the check
            // in `isApplicable`. The group's `pathRoot` filter limits the paths panel to the same
            // references the finder followed.
            NonSerializableGroup group = Preconditions2.nonNull(findGroupFor(context));
            return new ReferencePathsPanel(project, getHeap(), new HttpSessionProvider(),
                    new FindPathsAction.IndexedObjectSource(ContextQueries.getFrameCount(context), getHeap()),
                    new AttributeValueRenderer(), group.pathRoot).getComponent();
        }

        /**
         * Climbs the data model's parent chain from the selected value. Selecting a group returns
         * that group at once. Selecting an object row inside group G returns G after one or more
         * steps. The method returns null if the component is not an `ActionGroup` or if the chain
         * ends before a group is found.
         */
        private NonSerializableGroup findGroupFor(@NotNull ActionContext context) {
            if (!(context.getComponent() instanceof ActionGroup component)) {
                return null;
            }
            // walk up from the selected row to its enclosing group
            Object selection = component.getSelectedValue();
            while (!(selection instanceof NonSerializableGroup)) {
                if (selection == null) {
                    return null;
                }
                selection = component.getDataModel().getParent(selection);
            }
            return (NonSerializableGroup) selection;
        }
    }

    public HttpSessionSerializationInspection(@NotNull ServiceComponent injector,
                                              @NotNull Database db,
                                              @NotNull MemPartMarker marker,
                                              @NotNull InspectionPanel2 panel) {
        super(injector, TITLE, db, marker, "http-session-serialization", panel);
        // Creates a new empty marker, so session marks from this inspection stay apart from any
        // marker supplied by the caller.
        this.snapshot = db.requireMemPart().newMarker();
    }

    @NotNull
    @Override
    protected JComponent createComponent() {
        // `resultView` must be assigned before the tabs are built, because `AnalysisTabs` receives
        // it as the upper table that the lower tabs read their selection from.
        resultView = createDescriptor();
        return new AnalysisTabs(resultView, Arrays.<ViewTab>asList(
                new PathsPanel(),
                AllocationCallTreeTab.create(project, database)),
                project.getRegistry()).getComponent();
    }

    protected InspectionResultView createDescriptor() {
        return new ResultsDescriptor(getHeap());
    }

    private final class ResultsDescriptor extends InspectionResultView {
        public ResultsDescriptor(Heap heap) {
            super(project, heap, new Palette(INSPECTION_TITLE), "Run inspection to see the results");
        }

        @Override
        protected void populateColumns(@NotNull ColumnSet<HeapItem> columnSet) {
            columnSet.addAndSelect(new TreeColumn<>("Name", new NodeComparator(heap),
                    new ValueTextRenderer(project.getIconSet(), heap, new AttributeValueRenderer())));
            // Sorts only group rows against each other, by their count. Any pair that includes a
            // non-group row compares as 0, so this column leaves the order of those rows
            // unchanged. For the same reason the bar only gets a value for group rows.
            columnSet.add(new TreeColumn<>("Non-Serializable Objects",
                    (o1, o2) -> (o1 instanceof NonSerializableGroup && o2 instanceof NonSerializableGroup)
                            ? Utils.compare(((NonSerializableGroup) o1).getCount(), ((NonSerializableGroup) o2).getCount())
                            : 0,
                    new ValueBar() {
                        protected void update(@NotNull HeapItem data) {
                            if (data instanceof NonSerializableGroup) {
                                setValue(((NonSerializableGroup) data).getCount());
                            }
                        }

                        @Override
                        protected void updateFrom(@NotNull Object value) {
                            update((HeapItem) value);
                        }
                    },
                    "Count of non-serializable objects"));
        }
    }

    /**
     * One result row per attribute name. It holds the ids of the non-serializable objects
     * reachable from that attribute, plus the reference filter used to find them, so the paths tab
     * can follow the same edges.
     */
    public static final class NonSerializableGroup extends InspectionResult {
        public final PathFinder.NodeFilter pathRoot;

        public NonSerializableGroup(String attributeName, int[] indexes, @NotNull PathFinder.NodeFilter pathRoot) {
            super(buildLabel(attributeName), indexes, 0L, null);
            this.pathRoot = pathRoot;
        }

        /**
         * Builds a label such as: Non-serializable objects inside attribute "cart". The attribute
         * name is styled and set off by a small spacer.
         */
        private static RichText buildLabel(String attributeName) {
            RichText label = new RichText();
            label.addPlainText("Non-serializable objects inside attribute");
            label.addSpacer(DpiScale.SMALL);
            label.addPlainText("\"");
            label.addText(attributeName, TextStyle.activeTab);
            label.addPlainText("\"");
            return label;
        }

        @Override
        protected String describe(int objectId, int maxObjectId) {
            // The text depends only on `maxObjectId`. `objectId` is not used.
            return TimeLabels.formatPlural(maxObjectId, "object");
        }
    }

    @Override
    protected FindingsProvider createFinder(@NotNull MemPartMarker snapshot) {
        // The first marker picks which objects to scan. The field marker receives the session
        // objects for the paths tab.
        return new SessionAttributeFinder(snapshot, this.snapshot);
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find non-serializable objects inside HTTP session attributes.\n" +
                "Possible problem: serializing HTTP session can cause java.io.NotSerializableException.\n" +
                "Possible solution: make sure HTTP session attributes are serializable and do not refer to non-serializable objects,\n" +
                "or use 'transient' modifier for fields not intended for serialization.";
    }

    @Override
    protected InspectionPanel.Option[] getFilters() {
        // This inspection has no user-selectable filter options.
        return new InspectionPanel.Option[0];
    }

    @NotNull
    @Override
    protected String getDisabledMessage() {
        // These two snapshot kinds match the cases where `SessionAttributeFinder` returns no
        // results without scanning. Every other kind falls through to the superclass message.
        if (database.isHprof()) {
            return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
        } else if (database.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }

        return super.getDisabledMessage();
    }

    @Override
    protected ResultConsumer createResultsView() {
        // Each call builds a new descriptor over the current heap.
        return createDescriptor();
    }
}
