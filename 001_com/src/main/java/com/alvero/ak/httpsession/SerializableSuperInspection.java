/*
 * Defines the inspection whose description targets serializable classes whose superclass is not
 * serializable, showing one ClassNode row per reported class. createScanner supplies a
 * StringBuilderFinder as the result source. HPROF and Portable Heap Dump snapshots are reported as
 * unavailable. Selecting a row makes HierarchyView find the enclosing ClassNode and open a
 * DominatorView for that class. In that view, SerializableColumn adds a label to each hierarchy
 * row, based on the snapshot histogram and on the class's own field and method flags. The id of
 * java.lang.Object is resolved once at construction so that class gets no label.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.ak.dominators.DominatorView;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.ak.overview.ClassHierarchyView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.reference.ClassRef;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ui.Dimens;
import com.alvero.ui.EditHook;
import com.alvero.ui.IconSet;
import com.alvero.ui.ObjectLabels;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.util2.Checks;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Scans for Serializable classes containing non-serializable superclasses
 *
 */
public final class SerializableSuperInspection extends BaseInspection {
    private static final String title = "Serializable classes extending non-serializable";
    private static final String inspectionTitle = "Serializable classes extending non-serializable inspection";
    /**
     * Looked up by name at construction; SerializableColumn compares each row's id against it.
     */
    private final int objectClassId;

    public SerializableSuperInspection(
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
                "non-serializable-super",
                inspectionPanel);
        objectClassId = database.requireMemPart().findClassId("java.lang.Object");
    }

    protected ResultTreeModel createResults() {
        return new Results(getSnapshot());
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker scope) {
        // The inspection's profile is passed to the scanner along with the scope.
        return new StringBuilderFinder(scope, profile);
    }

    @Override
    protected @NotNull JComponent createComponent() {
        resultsModel = createResults();
        // The only details pane is the hierarchy view for the selected class.
        final JComponent component = new TreeWrapperView(resultsModel, List.of(new HierarchyView(project)), project.getRegistry()).getSplitPane();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @Override
    protected @NotNull String getUnavailableMessage() {
        // HPROF is tested before Portable Heap Dump, and only then is the base message consulted.
        if (context.isHprofVanilla()) {
            return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
        }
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
    protected @NotNull String getDescription() {
        return "Find serializable classes with non-serializable super class.\nProblem: fields declared in non-serializable super class are not serialized automatically.";
    }

    @Override
    protected InspectionPanel.Option[] getChildInspections() {
        return new InspectionPanel.Option[0];
    }

    @Override
    protected ResultListener createResultModel() {
        return createResults();
    }

    private final class Results extends ResultTreeModel {
        public Results(HeapSnapshot memPart) {
            super(SerializableSuperInspection.this.project, memPart, new ExportSection(inspectionTitle), "Run inspection to see the results");
            // Root handles are turned off on the tree.
            view.setRootHandles(false);
        }

        @Override
        protected void addColumns(@NotNull TreeTableColumns<Reference> columns) {
            if (columns == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // The model shows a single primary column.
            columns.addPrimaryColumn(primaryColumn());
        }
    }

    /**
     * Leaf row for one class: its id array holds the class id itself, it counts as 1 and has no
     * children.
     */
    static final class ClassNode extends ResultGroup {
        
        private final int classId;

        public ClassNode(@NotNull HeapSnapshot memPart, @NotNull ClassRef classRef, int classId, @NotNull IconSet icons) {
            // The title line is built before the null checks run, because the super call must come
            // first.
            super(buildRootInfo(memPart, classRef, classId, icons), new int[]{classId}, 0L, classRef);
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (classRef == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            if (icons == null) {
                throw new IllegalArgumentException("Parameter 4 must not be null");
            }
            this.classId = classId;
        }

        private static TextLine buildRootInfo(
                @NotNull HeapSnapshot memPart,
                @NotNull ClassRef classRef,
                int classId,
                @NotNull IconSet icons)
        {
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (classRef == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            if (icons == null) {
                throw new IllegalArgumentException("Parameter 4 must not be null");
            }
            final TextLine result = new TextLine();
            appendTitle(result, classRef.getInternalName(), icons);
            // Source details for the class are appended after the title.
            ObjectLabels.appendSourceInfo(result, memPart, classId);
            return result;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public @NotNull Reference getChildAt(int index) {
            // No child can be requested, since getChildCount is 0.
            throw new UnsupportedOperationException();
        }

        @Override
        protected String describeRow(int position, int totalRows) {
            final ClassRef classRef = getLocation();
            if (classRef == null) {
                Checks.fail();
            }
            // Labels the row as Class followed by the class's Java name.
            return "Class " + classRef.toJavaName();
        }
    }

    /**
     * Details pane that builds a class hierarchy view for the ClassNode enclosing the current
     * selection.
     */
    public class HierarchyView extends ClassHierarchyView {
        public HierarchyView(@NotNull AppComponent2 project) {
            // Both the hierarchy view and the DominatorView built later use the snapshot's scratch
            // set.
            super(project, SerializableSuperInspection.this.getSnapshot(), SerializableSuperInspection.this.getSnapshot().getScratchSet());
            if (project == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
        }

        @Override
        public boolean isSelectable(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Offered only when the context holds objects.
            return ContextQueries.hasObjects(context);
        }

        @Override
        public @NotNull JComponent createComponent(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            final ClassNode location = findNode(context);
            if (location == null) {
                Checks.fail();
            }
            final HeapSnapshot memPart = SerializableSuperInspection.this.getSnapshot();
            // Builds a view rooted at the selected class id, with SerializableColumn labelling
            // each row and an empty last argument.
            final DominatorView dominatorView = new DominatorView(
                    project,
                    memPart,
                    location.classId,
                    memPart.getScratchSet(),
                    new ExportSection("Class hierarchy"),
                    new SerializableColumn(),
                    ""
            );
            final JComponent component = dominatorView.getView();
            if (component == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return component;
        }

        /**
         * Walks from the selected item up through tree parents to the nearest ClassNode; returns
         * null if the component is not a DataView or the walk reaches null.
         */
        private ClassNode findNode(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (!(context.getComponent() instanceof DataView tree)) {
                return null;
            }
            Object node = tree.getSelectedItem();
            while (!(node instanceof ClassNode)) {
                if (node == null) {
                    return null;
                }
                node = tree.getTreeModel().getParent(node);
            }
            return (ClassNode) node;
        }
    }

    /**
     * Edit hook that adds a serializability label to each hierarchy row.
     */
    public class SerializableColumn implements EditHook {

        @Override
        public void beforeEdit(
                @NotNull Row row,
                @NotNull HeapSnapshot memPart,
                int nodeId)
        {
            if (row == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            // The java.lang.Object row gets no spacing and no label.
            if (objectClassId == nodeId) {
                return;
            }
            row.addSpacing(Dimens.SPACING_XS);
            // Ids present in the snapshot histogram are labelled Serializable; others are checked
            // for non-transient fields.
            if (memPart.getHistogram().contains(nodeId)) {
                row.addText("[Serializable]", Style.MUTED_TEXT_BOLD);
            } else if (hasNonTransientFields(memPart, nodeId)) {
                row.addText("[Non-Serializable, has non-transient fields]", Style.NO_TEXT_BOLD);
            } else {
                row.addText("[Non-Serializable]", Style.MUTED_TEXT_BOLD);
            }
        }

        /**
         * Examines only what the class adds over its direct superclass, and returns true at the
         * first field or method whose flags lack TRANSIENT_FLAG.
         */
        boolean hasNonTransientFields(@NotNull HeapSnapshot memPart, int classId) {
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            final ClassInfo classInfo = memPart.getClassInfo(classId);
            final int superClassId = classInfo.getSuperIndex();
            // A class with no superclass returns false without checking anything.
            if (superClassId == 0) {
                return false;
            }
            final ClassInfo superClassInfo = memPart.getClassInfo(superClassId);
            final int allFields = classInfo.getFieldCount();
            // Own fields start after the superclass's field count, e.g. 4 inherited of 6 total
            // checks indices 4 and 5.
            for (int fieldId = superClassInfo.getFieldCount(); fieldId < allFields; ++fieldId) {
                final int fieldFlags = classInfo.getFieldFlags(fieldId);
                if (!ClassInfo.TRANSIENT_FLAG.matches(fieldFlags)) {
                    return true;
                }
            }
            // Methods use the same offset rule, starting after the superclass's method count.
            final int firstMethod = superClassInfo.getMethodCount();
            final int lastMethod = classInfo.getMethodCount();
            for (int methodId = firstMethod; methodId < lastMethod; ++methodId) {
                final int methodFlags = classInfo.getMethodFlags(methodId);
                if (!ClassInfo.TRANSIENT_FLAG.matches(methodFlags)) {
                    return true;
                }
            }
            return false;
        }
    }
}
