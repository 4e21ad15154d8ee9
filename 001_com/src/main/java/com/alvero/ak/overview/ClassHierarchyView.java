/*
 * Shows the class hierarchy for one selected class by resolving a class id and handing it, with
 * the focus marker, to a DominatorView whose view becomes the component. The class comes from the
 * CLASS property or the selected class. When neither yields a key, it comes from the classes of
 * the selected objects.
 */
package com.alvero.ak.overview;

import com.alvero.di.AppComponent2;
import com.alvero.graph.heap.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.SelectionPart;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.context.Selections;
import com.alvero.export.ExportSection;
import com.alvero.ak.dominators.DominatorView;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ClassHierarchyView extends ViewProvider {
    @NotNull
    protected final AppComponent2 project;
    @NotNull
    private final HeapSnapshot snapshot;
    @NotNull
    private final HeapMarker focus;

    public ClassHierarchyView(@NotNull AppComponent2 project, @NotNull HeapSnapshot snapshot, @NotNull HeapMarker focus) {
        super("Class Hierarchy");

        this.project = project;
        this.snapshot = snapshot;
        this.focus = focus;
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ca) {
        return ca.contains(PropertyKeys.CLASS) || Selections.hasSelectedClass(ca);
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ca) {
        ClassInfo selection = ca.getClassInfo(PropertyKeys.CLASS);
        // A key of 0 means neither source named a class, which sends control to the object-based
        // branch.
        int classKey = selection != null ? selection.getClassKey() : Selections.getSelectedClassKey(ca);

        int classId;
        if (classKey != 0) {
            classId = Selections.getClassResolver(ca).resolveClassId(classKey);
        } else {
            SelectionPart part = ca.getSelectionPart(PropertyKeys.OBJECTS);
            // Selected objects are marked into a fresh mark set so classesOf can collect their
            // class ids.
            HeapMarker objects = snapshot.newMarkSet();
            part.markInto(objects);

            HeapMarker ids = snapshot.classesOf(objects);
            // Only a single class gives a hierarchy; any other count, such as objects of two
            // classes, returns a message panel instead.
            if (ids.size() == 1) {
                classId = ids.first();
            } else {
                return SwingUtils.createMessagePanel("Several classes selected. To see hierarchy, select single class instead.");
            }
        }

        // The export section is labelled "Class hierarchy"; the last two arguments are passed as
        // null and an empty string.
        JComponent componentToAdd = new DominatorView(project, snapshot, classId, focus,
                new ExportSection("Class hierarchy"), null, "").getView();
        //noinspection ConstantConditions
        return componentToAdd;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Class hierarchy for class selected in the upper table";
    }
}
