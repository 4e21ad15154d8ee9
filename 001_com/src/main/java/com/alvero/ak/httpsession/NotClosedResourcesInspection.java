/*
 * Defines the inspection that lists objects awaiting finalization that were never closed, grouped
 * by class. The base inspection is given a title and id, and this class supplies the scanner, the
 * result model and the UI component. createScanner builds a ResourceFinalizerFinder, which yields
 * ResourceNode groups. Results shows these groups in a tree with a Resource column and a Count
 * column. The component pairs that tree with incoming-reference and allocation views. Portable
 * Heap Dumps are reported as unavailable before the base class's own message.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ak.overview.IncomingReferencesView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.reference.ClassRef;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.util2.MathUtils;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Scans for resources pending finalization which are possibly not closed.
 * Not closed resource contain resource leak.
 *
 */
public final class NotClosedResourcesInspection extends BaseInspection {
    private static final String title = "Not closed resources pending finalization";
    /**
     * Used as the heading of the export section created for each Results model.
     */
    private static final String inspectionTitle = "Not closed resources pending finalization inspection";

    public NotClosedResourcesInspection(
            @NotNull AppComponent2 project,
            @NotNull Database database,
            @NotNull HeapMarker scope,
            @NotNull InspectionPanel2 inspectionPanel)
    {
        super(
                project,
                title,
                database,
                scope,
                "not-closed-resources",
                inspectionPanel);
    }

    /**
     * Builds a new model over the current snapshot on every call; both createComponent and
     * createResultModel go through here.
     */
    protected ResultTreeModel createResults() {
        return new Results(getSnapshot());
    }

    @Override
    protected @NotNull String getUnavailableMessage() {
        // ResourceFinalizerFinder returns no results
        // for Portable Heap Dumps.
        if (context.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        final String s = super.getUnavailableMessage();
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker scope) {
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The inspection's profile is passed as the finder's IconSet, which the finder hands to
        // each ResourceNode it creates.
        return new ResourceFinalizerFinder(scope, profile);
    }

    @Override
    protected @NotNull JComponent createComponent() {
        // The model is stored in resultsModel before the view is built so the field and the tree
        // show the same model.
        resultsModel = createResults();
        final JComponent component = new TreeWrapperView(
                resultsModel,
                Arrays.asList(new ViewProvider[]{
                        new IncomingReferencesView(project, getSnapshot()),
                        AllocationsView.create(project, context)
                }),
                project.getRegistry()).getSplitPane();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @Override
    protected @NotNull String getDescription() {
        return "Find file streams, random access files, sockets, NIO channels pending finalization that have not been closed after use. Problem: resource leak.\nSolution: close resources explicitly in finally block or use the try-with-resources statement.";
    }

    @Override
    protected InspectionPanel.Option[] getChildInspections() {
        // This inspection offers no sub-options.
        return new InspectionPanel.Option[0];
    }

    @Override
    protected ResultListener createResultModel() {
        return createResults();
    }

    /**
     * Tree model for the results; it adds a resource description column and a primary count column
     * to the base model.
     */
    private final class Results extends ResultTreeModel {

        public Results(@NotNull HeapSnapshot memPart) {
            super(
                    NotClosedResourcesInspection.this.project,
                    memPart,
                    new ExportSection(inspectionTitle),
                    "Run inspection to see the results"
            );
            // The null check follows the super call because Java requires the constructor call to
            // come first.
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
        }

        @Override
        protected void addColumns(@NotNull TreeTableColumns<Reference> columns) {
            if (columns == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Rows are described, sorted and rendered through the model's describer.
            columns.addColumn(new Column<Reference>("Resource", new NodeComparator(describer),
                    new ReferenceRenderer(NotClosedResourcesInspection.this.profile, describer)));

            // Only ResourceNode rows are ordered by how many objects they group; any other pair
            // compares as equal.
            columns.addPrimaryColumn(new Column<Reference>("Count", (o1, o2) -> {
                if (o1 instanceof ResourceNode && o2 instanceof ResourceNode) {
                    return MathUtils.compare(((ResourceNode) o1).getChildCount(), ((ResourceNode) o2).getChildCount());
                }
                return 0;
            }, new FormattedValue() {
                protected void formatNode(@NotNull Reference node) {
                    if (node == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Rows that are not groups leave the cell without a value.
                    if (node instanceof ResourceNode) {
                        setValue(((ResourceNode) node).getChildCount());
                    }
                }

                @Override
                protected void setNodeValue(@NotNull Object node) {
                    if (node == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // The cell is filled through formatNode, so the same ResourceNode rule applies
                    // whichever entry point is used.
                    formatNode((Reference) node);
                }
            }, "Resource count"));
        }
    }

    /**
     * Result group for one resource class, holding the ids of its not-closed instances; the 0L
     * passed to the base is its size value.
     */
    static final class ResourceNode extends ResultGroup {

        public ResourceNode(@NotNull ClassRef classRef, int[] nodes, @NotNull IconSet icons) {
            super(buildTitle(classRef, icons), nodes, 0L, classRef);
            if (classRef == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (icons == null) {
                throw new IllegalArgumentException("Parameter 3 must not be null");
            }
        }

        @Override
        protected String describeRow(int position, int totalRows) {
            // Labels the row with the total count and the word resource, e.g. 3 resources;
            // position is not used.
            return ValueFormatter2.formatCountWithUnit(totalRows, "resource");
        }
    }
}
