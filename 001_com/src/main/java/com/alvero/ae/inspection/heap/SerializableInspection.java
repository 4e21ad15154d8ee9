/*
 * Lists serializable classes whose super class is not serializable. The analysis is done by
 * ControlGroupCollector, and each finding is shown as a childless SuperClassNode row in a
 * one-column table. The ClassHierarchyAction tab opens a class dominators view of the selected
 * row's class hierarchy. In that view, SerializableStatusRenderer tags each class other than
 * java.lang.Object as serializable, non-serializable with non-transient fields, or plain
 * non-serializable. HPROF and portable heap dump snapshots are reported as unavailable.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.ClassDominatorsView;
import com.alvero.snapshot.Database;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.HierarchyTab;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ui.DpiScale;
import com.alvero.ui.HeapObjectRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.ui.RowListener;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ae.treetable.Palette;

import java.util.List;

import javax.swing.JComponent;

public final class SerializableInspection extends Inspection {

    private static final String title = "Serializable classes extending non-serializable";
    private static final String inspectionTitle = title + " inspection";
    /**
     * Id of java.lang.Object, looked up once at construction so the renderer can skip that class.
     */
    private final int objectClassId;

    public SerializableInspection(@NotNull ServiceComponent service, @NotNull Database snapshot, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 inspectionPanel) {
        super(service, title, snapshot, marker, "non-serializable-super", inspectionPanel);
        this.objectClassId = snapshot.requireMemPart().getClassId("java.lang.Object");
    }

    protected InspectionResultView createTableModel() {
        return new SerializeResults(getHeap());
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        return new ControlGroupCollector(marker, settings);
    }

    @Override
    protected @NotNull JComponent createView() {
        resultView = createTableModel();
        // resultView must be set before the tabs are built, since they display it next to the
        // hierarchy tab.
        return new AnalysisTabs(resultView, List.of(new ClassHierarchyAction(project)), project.getLifetime()).getComponent();
    }

    @Override
    protected @NotNull String getUnavailableMessage() {
        // HPROF is checked before PHD; each gets its own message before the base one is used.
        if (snapshot.isHprof())
            return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
        if (snapshot.isPhd())
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        return super.getUnavailableMessage();
    }

    @Override
    protected @NotNull String getDescription() {
        return
                "Find serializable classes with non-serializable super class.\n" +
                "Problem: fields declared in non-serializable super class are not serialized automatically.";
    }

    @Override
    protected InspectionPanel.Option[] createFilters() {
        return new InspectionPanel.Option[0];
    }

    @Override
    protected ResultConsumer createModel() {
        return createTableModel();
    }

    private final class SerializeResults extends InspectionResultView {

        public SerializeResults(Heap heap) {
            super(SerializableInspection.this.project, heap, new Palette(inspectionTitle), "Run inspection to see the results");
            // Rows are flat class entries, so the expand handles at the root are hidden.
            treeTable.setRootHandlesVisible(false);
        }

        @Override
        protected void populate(@NotNull ColumnSet<HeapItem> tree) {
            tree.addAndSelect(createNameColumn());
        }
    }

    /**
     * A leaf row for one class. Its id list holds just the class id and its size is 0L, while
     * getDepth, getCount and getNode below keep it from having children.
     */
    static final class SuperClassNode extends InspectionResult {
        private final int classId;

        public SuperClassNode(@NotNull Heap heap, @NotNull ClassName className, int classId, @NotNull IconSet settings) {
            super(buildFilter(heap, className, classId, settings), new int[]{classId}, 0L, className);
            this.classId = classId;
        }

        private static RichText buildFilter(@NotNull Heap heap, @NotNull ClassName className, int classId, @NotNull IconSet settings) {
            RichText filter = new RichText();
            appendTitle(filter, className.getFullName(), settings);
            // The label is the full class name followed by the extra information appended for this
            // class id.
            HeapObjectRenderer.appendExtraInfo(filter, heap, classId);
            return filter;
        }

        @Override
        public int getDepth() {
            return 1;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public @NotNull HeapItem getNode(int index) {
            // The node has no children, so any index request throws.
            throw new UnsupportedOperationException();
        }

        @Override
        protected String formatLabel(int bytes, int count) {
            // Needs the class name given to the constructor; a null name throws.
            return "Class " + Preconditions2.requireNonNull(getClassName()).getSimpleName();
        }
    }

    public class ClassHierarchyAction extends HierarchyTab {

        public ClassHierarchyAction(@NotNull ServiceComponent component) {
            // The base tab and the view built below both use the heap's class hierarchy.
            super(component, SerializableInspection.this.getHeap(), SerializableInspection.this.getHeap().getClassHierarchy());
        }

        @Override
        @Guarded
        public boolean isApplicable(@NotNull ActionContext context) {
            // Both overrides must run on the event thread, and the assertion fails otherwise.
            Preconditions2.assertOnEventThread();
            return ContextQueries.hasData(context);
        }

        @Override
        @Guarded
        public @NotNull JComponent createView(@NotNull ActionContext context) {
            Preconditions2.assertOnEventThread();
            // A null result from findClassNode throws here, so the view is built only for a
            // selection at or under a SuperClassNode.
            SuperClassNode superClassNode = Preconditions2.requireNonNull(findClassNode(context));
            Heap heap = SerializableInspection.this.getHeap();
            return new ClassDominatorsView(project, heap, superClassNode.classId, heap.getClassHierarchy(), new Palette("Class hierarchy"), new SerializableStatusRenderer(), "").getComponent();
        }

        private SuperClassNode findClassNode(@NotNull ActionContext context) {
            // Only an ActionGroup has a selection to walk; any other component gives null.
            if (!(context.getComponent() instanceof ActionGroup view))
                return null;

            // Walk up from the selected node to the enclosing super class node
            Object node = view.getSelectedValue();
            // Returns the selected node itself if it is a SuperClassNode. Otherwise it stops at
            // the first such ancestor, or returns null once the walk passes the root.
            while (!(node instanceof SuperClassNode)) {
                if (node == null)
                    return null;
                node = view.getDataModel().getParent(node);
            }
            return (SuperClassNode) node;
        }
    }

    /** Shows serialization status for super classes */
    public class SerializableStatusRenderer implements RowListener {

        @Override
        public void beforeRow(@NotNull StyledTextBuilder sb, @NotNull Heap heap, int classId) {
            // java.lang.Object gets neither a border nor a tag.
            if (objectClassId == classId) {
                return;
            }

            sb.setBorder(DpiScale.SMALL);
            if (heap.getSerializableClasses().contains(classId)) {
                sb.setText("[Serializable]", TextStyle.selectedTab);
            } else if (hasNonTransientFields(heap, classId)) {
                sb.setText("[Non-Serializable, has non-transient fields]", TextStyle.disabledTab);
            } else {
                sb.setText("[Non-Serializable]", TextStyle.selectedTab);
            }
        }

        /**
         * Checks only the fields the class itself declares. These are the reference fields after
         * the super's instance field count and the primitive fields after the super's primitive
         * field count. Any such field that fails TRANSIENT_FLAG gives true, and a class with no
         * super class (id 0) gives false.
         */
        boolean hasNonTransientFields(@NotNull Heap heap, int classId) {
            ClassMetadata metadata = heap.getClassMetadata(classId);
            int superId = metadata.getSuperId();
            if (superId == 0) {
                return false;
            }
            ClassMetadata superClassMetadata = heap.getClassMetadata(superId);
            for (int i = superClassMetadata.getInstanceFieldCount(), count = metadata.getInstanceFieldCount(); i < count; i++) {
                if (!ClassMetadata.TRANSIENT_FLAG.accepts(metadata.getInstanceFieldType(i)))
                    return true;
            }
            for (int i = superClassMetadata.getPrimitiveFieldCount(), count = metadata.getPrimitiveFieldCount(); i < count; i++) {
                if (!ClassMetadata.TRANSIENT_FLAG.accepts(metadata.getPrimitiveFieldFlags(i)))
                    return true;
            }
            return false;
        }
    }
}
