/*
 * Finds objects that cannot be serialized yet are reachable from HTTP session attributes, and
 * shows them grouped by attribute name. The scanner returned by createScanner fills the
 * sessionFilter mark set with every session instance it finds and returns one
 * NonSerializableObject group per attribute name. HttpSessionRoot and HttpSessionTextRenderer read
 * the same sessionFilter, so path search from sessions and the "[HTTP Session]" label only show
 * anything after a scan has run. The lower "Paths from HTTP Session" view walks the result tree to
 * find the group of the selected object and hands that group's path filter to a
 * ReferencePathsExplorer.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.actions.NodeSource;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.PathFinder;
import com.alvero.alloc.Reference;
import com.alvero.query.xml.Query;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextUtil;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ui.inspections.InspectionSettings;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ui.objects.paths.NodeNameRenderer;
import com.alvero.ak.dominators.ReferencePathsExplorer;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnBuilder;
import com.alvero.ak.table.DataView;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ui.views.LowerView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.SerializablePathsView.SerializableLabeler;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class HttpSessionSerializationInspection extends BaseInspection
{
    @NotNull
    private static final String TITLE = "Non-serializable attributes in HTTP session";

    @NotNull
    private static final String INSPECTION_TITLE = TITLE + " inspection";

    /**
     * Mark set of session instances, empty until a scan runs. It is shared by the scanner, the
     * path root query and the renderer.
     */
    @NotNull
    private final HeapMarker sessionFilter;

    public HttpSessionSerializationInspection(@NotNull AppComponent2 appComponent2, @NotNull Database database,
            @NotNull HeapMarker scope, @NotNull InspectionPanel2 inspectionPanel2)
    {
        super(appComponent2, TITLE, database, scope, "http-session-serialization", inspectionPanel2);
        // Made once per inspection from the inspected snapshot, so every later scan marks into
        // this same set.
        this.sessionFilter = database.requireMemPart().newMarkSet();
    }

    @Override
    @NotNull
    protected JComponent createComponent()
    {
        // resultsModel is assigned before the tree view is built. The tree view gets two lower
        // views: paths from the session to the selected object, and allocations.
        resultsModel = createResultsView();
        TreeWrapperView treeView = new TreeWrapperView(resultsModel, Arrays.asList(new PathsFromSessionAction(),
                AllocationsView.create(project, context)), project.getRegistry());
        JComponent comp = treeView.getComponent();
        return comp;
    }

    protected ResultTreeModel createResultsView()
    {
        // Each call builds a new, empty model, and both createComponent and createResultModel call
        // this.
        return new ResultsView(getSnapshot());
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker scope)
    {
        return new SessionAttributeScanner(scope, sessionFilter);
    }

    @Override
    @NotNull
    protected String getDescription()
    {
        return "Find non-serializable objects inside HTTP session attributes.\n"
                + "Possible problem: serializing HTTP session can cause java.io.NotSerializableException.\n"
                + "Possible solution: make sure HTTP session attributes are serializable and do not refer to non-serializable objects,\n"
                + "or use 'transient' modifier for fields not intended for serialization.";
    }

    @Override
    protected InspectionSettings.Option[] createOptions()
    {
        // The inspection has no settings, so an empty option array is returned rather than null.
        return new InspectionSettings.Option[0];
    }

    @Override
    @NotNull
    protected String getUnavailableMessage()
    {
        // HPROF and Portable Heap Dump snapshots are rejected here before the base class is asked.
        // The scanner also returns no results for these formats.
        if (context.isHprofVanilla())
            return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
        if (context.isPhd())
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        String ms = super.getUnavailableMessage();
        return ms;
    }

    @Override
    protected ResultListener createResultModel()
    {
        return createResultsView();
    }

    private final class ResultsView extends ResultTreeModel
    {
        public ResultsView(HeapSnapshot memPart)
        {
            super(HttpSessionSerializationInspection.this.project, memPart, new ExportSection(INSPECTION_TITLE), "Run inspection to see the results");
        }

        @Override
        protected void addColumns(@NotNull ColumnBuilder<Reference> builder)
        {
            // Names are drawn with HttpSessionTextRenderer, so session instances in the tree carry
            // the session tag instead of their usual label.
            builder.addMainColumn(new Column<Reference>("Name", new NodeComparator(refStorage),
                    new NodeNameRenderer(project.getPreferences(),
                            refStorage, new HttpSessionTextRenderer())));
            // Only two group rows are ordered, by their object counts through MathUtils.compare; a
            // group with 3 objects and one with 7 are sorted by 3 versus 7. Any pair that includes
            // a non-group row compares as 0, so object rows inside a group keep their order.
            builder.addColumn(new Column<Reference>("Non-Serializable Objects", (o1, o2) -> {
                if (o1 instanceof NonSerializableObject && o2 instanceof NonSerializableObject) {
                    int objectCount1 = ((NonSerializableObject) o1).getObjectCount();
                    int objectCount2 = ((NonSerializableObject) o2).getObjectCount();
                    return MathUtils.compare(objectCount1, objectCount2);
                }
                return 0;
            }, new FormattedValue()
            {
                protected void renderReference(@NotNull Reference reference)
                {
                    // Only group rows get a count. Individual object rows leave this cell blank.
                    if (reference instanceof NonSerializableObject)
                        appendCount(((NonSerializableObject) reference).getObjectCount());
                }

                @Override
                protected void render(@NotNull Object o)
                {
                    // Assumes every value in this column is a Reference; any other value would
                    // fail this cast.
                    renderReference((Reference) o);
                }
            }, "Count of non-serializable objects"));
        }
    }

    /**
     * One result group per attribute name, holding the ids of non-serializable objects found under
     * that name across all sessions. pathTarget is the filter that restricts path search in the
     * lower view.
     */
    public static final class NonSerializableObject extends ResultGroup
    {
        public final PathFinder.PathFilter pathTarget;

        public NonSerializableObject(String attributeName, int[] objectsIds, @NotNull PathFinder.PathFilter pathTarget)
        {
            super(buildTitle(attributeName), objectsIds, 0L, null);
            this.pathTarget = pathTarget;
        }

        @Override
        protected String describeCount(int index, int count)
        {
            // The count is printed with the unit "object", via ValueFormatter2.
            return ValueFormatter2.formatCountWithUnit(count, "object");
        }

        private static TextLine buildTitle(String attributeName)
        {
            // For attribute user the title reads: Non-serializable objects inside attribute
            // "user", with the name in bold.
            TextLine title = new TextLine();
            title.addText("Non-serializable objects inside attribute");
            title.add(Dimens.GAP);
            title.addText("\"");
            title.add(attributeName, Style.BOLD_TEXT);
            title.addText("\"");
            return title;
        }
    }

    private class PathsFromSessionAction extends LowerView
    {
        public PathsFromSessionAction()
        {
            super("Paths from HTTP Session");
        }

        @Override
        @NotNull
        public String getEmptyMessage()
        {
            return "Select an individual object in the upper table";
        }

        @Override
        @NotNull
        public String getDescription()
        {
            return "Paths from HTTP session to object selected in the upper table";
        }

        @Override
        public boolean isApplicable(@NotNull ActionContext context)
        {
            // Applies only when a single object is selected (id not 0) and a group sits at or
            // above it in the tree.
            return ContextUtil.getSelectedObjectId(context) != 0 && findNonSerializableObject(context) != null;
        }

        @Override
        @NotNull
        public JComponent createComponent(@NotNull ActionContext context)
        {
            NonSerializableObject nonSerializableObject = findNonSerializableObject(context);
            // Reaching this without a group counts as a failure; isApplicable checks the same
            // lookup before this is called.
            if (nonSerializableObject == null)
                Checks.fail();

            // Paths run from the marked session instances to the selected object, labelled with
            // the session renderer and limited by the group's pathTarget.
            ReferencePathsExplorer comp = new ReferencePathsExplorer(project, getSnapshot(), new HttpSessionRoot(), new NodeSource(ContextUtil.getSelectedObjectId(context), getSnapshot()), new HttpSessionTextRenderer(), nonSerializableObject.pathTarget);
            JComponent component = comp.getComponent();
            return component;
        }

        private NonSerializableObject findNonSerializableObject(@NotNull ActionContext context)
        {
            // Only a DataView offers the tree model needed to walk parents.
            if (!(context.getView() instanceof DataView view))
                return null;

            Object node = view.getSelectedObject();
            // Climbs parents from the selection until a group is found. If the selection is itself
            // a group it is returned at once, and reaching null above the top means there is no
            // group.
            while (!(node instanceof NonSerializableObject)) {
                if (node == null)
                    return null;
                node = view.getModel().getParent(node);
            }
            return ((NonSerializableObject) node);
        }
    }

    private final class HttpSessionRoot extends Query
    {
        @Override
        public HeapMarker getMarks(HeapSnapshot memPart)
        {
            // Ignores its argument and returns the shared set, which holds sessions only after a
            // scan has marked them.
            return sessionFilter;
        }

        @NotNull
        @Override
        public String getName()
        {
            return "HTTP Session";
        }
    }

    private class HttpSessionTextRenderer extends SerializableLabeler
    {
        @Override
        public void appendLabel(@NotNull Row row, @NotNull HeapSnapshot memPart, int objId)
        {
            // Marked session instances get a bold muted tag and skip the normal label. All other
            // objects fall through to the superclass label.
            if (sessionFilter.isMarked(objId)) {
                row.add("[HTTP Session]", Style.MUTED_TEXT_BOLD);
                row.add(Dimens.GAP);
                return;
            }
            super.appendLabel(row, memPart, objId);
        }
    }
}
