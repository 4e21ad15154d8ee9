/*
 * Presents a heap selection as a table grouped by class, optionally nested under namespaces. The
 * base panel asks for rows by index through getItemAt, names and describes them through
 * getItemName and getItemDescription, and follows links through getReferrers and toReference. Each
 * override casts the generic SortableGroup to GroupEntry and hands it to a class-specific helper.
 * Subclasses answer includesInbound to say whether the namespace tree is used, and that answer has
 * to match the flag passed to the constructor.
 */
package com.alvero.ae.ae.retained;

import com.alvero.app.Session;
import com.alvero.contract.Assert;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.heap.ClassEntry;
import com.alvero.snapshot.heap.GroupEntry;
import com.alvero.snapshot.heap.LoadedClass;
import com.alvero.snapshot.heap.Namespace;
import com.alvero.snapshot.heap.PackageNode;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.types.ObjectRef;
import com.alvero.ui.GroupingChoice;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.caption.Caption;
import com.alvero.ui.memory.model.SizeAggregator;
import com.alvero.ui.memory.model.SortableGroup;
import com.alvero.ui.table.ColumnSetup;

import java.util.List;

public abstract class ClassGrouping extends ObjectsTablePanel {
    @NotNull
    public static final GroupingChoice CLASS_GROUP_CHOICE =
        new GroupingChoice(MenuIcons.CLASS, "Group objects by class");

    public static final String TYPE_NAME = "Class";

    public LoadedClass classObject;
    @Nullable
    public Namespace namespaceNode;

    /**
     * The flag picks both the settings id, "class-tree" or "class-list", and the caption. The
     * assertion then calls the subclass's includesInbound during construction, before any subclass
     * field is assigned, so an implementation must answer from something already fixed at that
     * point.
     */
    public ClassGrouping(@NotNull Session session, @NotNull DatabaseTable database, @NotNull IdSet selection, boolean groupByNamespace) {
        super(session, TYPE_NAME, database, selection, groupByNamespace ? "class-tree" : "class-list",
            groupByNamespace ? new Caption("Objects by class and namespace")
                : new Caption("Objects by class"));
        Assert.checkEqual(groupByNamespace, includesInbound());
    }

    @Override
    public SizeAggregator<GroupEntry> createSizeCalculator(IdSet selection) {
        // Sizes are aggregated per class by the memory part of the selection itself, not through
        // heapAccess.
        return selection.getMemPart().aggregateByClass(selection);
    }

    @NotNull
    protected ClassEntry getClassInstance(int index) {
        return heapAccess.getLoadedClass(index).getClassEntry();
    }

    @NotNull
    public String getLabel(GroupEntry instance) {
        // Package nodes get the same text in both labels. Anything else is assumed to be a
        // ClassEntry, and the cast fails otherwise.
        if (instance instanceof PackageNode)
            return "Instances from '" + ((PackageNode) instance).getPackageName() + "'";

        // Uses the presentable name here, while getNamedLabel uses the qualified name for the
        // longer description.
        return "Instances of '" + ((ClassEntry) instance).getClassRef().getPresentableName() + "'";
    }

    @NotNull
    public String getNamedLabel(GroupEntry instance) {
        if (instance instanceof PackageNode)
            return "Instances from '" + ((PackageNode) instance).getPackageName() + "'";

        return "Instances of class '" + ((ClassEntry) instance).getClassRef().getQualifiedName() + "'";
    }

    @Override
    public void configureColumns(@NotNull ColumnSetup builder) {
    }

    @Override
    protected List<? extends GroupingChoice> getMenuItems() {
        // The class-and-namespace choice is built anew on each call, while the flat list returns
        // the shared CLASS_GROUP_CHOICE constant.
        if (includesInbound())
            return List.of(new GroupingChoice(MenuIcons.CLASS_AND_NAMESPACE, "Group objects by class and namespace"));
        else
            return List.of(CLASS_GROUP_CHOICE);
    }

    protected ObjectRef getClassInfo(GroupEntry classObject) {
        // Package nodes and other non-class groups have no class reference, so toReference yields
        // null for them.
        return classObject instanceof ClassEntry ? ((ClassEntry) classObject).getClassRef() : null;
    }

    @Override
    protected abstract boolean includesInbound();

    protected final GroupEntry[] getSameClassInstances(@NotNull GroupEntry element) {
        // Fails the assertion for any non-class group, so referrers can only be asked for class
        // rows.
        ClassEntry classInstance = Assert.cast(element, ClassEntry.class);
        return query.getClassGraph().getRelatedEntries(classInstance);
    }

    @Override
    @NotNull
    public String getItemDescription(SortableGroup element) {
        return getNamedLabel((GroupEntry) element);
    }

    @Override
    @NotNull
    public String getItemName(SortableGroup element) {
        return getLabel((GroupEntry) element);
    }

    @Override
    protected ObjectRef toReference(SortableGroup element) {
        return getClassInfo((GroupEntry) element);
    }

    @Override
    protected SortableGroup[] getReferrers(@NotNull SortableGroup item) {
        return getSameClassInstances((GroupEntry) item);
    }

    @Override
    @NotNull
    protected SortableGroup getItemAt(int index) {
        return getClassInstance(index);
    }
}
