/*
 * Groups heap objects by their class for a retained-size view, either as a flat class list or as a
 * class-and-package tree, as the subclass chooses through isTreeMode. objectAt maps each object id
 * to its class's ClassName. Node children come from the object set's class hierarchy. Labels,
 * details and context actions depend on whether a node is a ClassName or a PackageNode. Size
 * aggregation is handed to the marker's memory part through createAggregator.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.graph.alloc.AllocationSubset;
import com.alvero.alloc.CachedHashBase;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.PackageNode;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.table.DataRequest;
import com.alvero.util2.Checks;
import com.alvero.di.AppComponent2;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.reference.ClassRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instance-level grouping by class
 */
public abstract class AbstractClassGrouping extends RetainedSizePanel {
    @NotNull
    public static final ActionInfo GROUP_BY_CLASS = new ActionInfo(ActionKind.BY_CLASS, "Group objects by class");

    public static final String CLASS_ID = "Class";

    public AllocationSubset subset;

    @Nullable
    public ModuleFile selectedCell;

    /**
     * The hierarchical flag picks the state key and the export title, and it must agree with
     * isTreeMode. Because isTreeMode runs inside this constructor, a subclass has to answer it
     * without using its own fields, which are not yet assigned at that point.
     */
    public AbstractClassGrouping(@NotNull AppComponent2 registry, @NotNull Database heapState,
                                 @NotNull HeapMarker objects, boolean hierarchical) {
        super(registry, CLASS_ID, heapState, objects, hierarchical ? "class-tree" : "class-list",
                hierarchical ?
                        new ExportSection("Objects by class and package") :
                        new ExportSection("Objects by class"));

        if (hierarchical != isTreeMode()) {
            Checks.fail();
        }
    }

    /**
     * The answer is fixed for each subclass, and it also decides isGroupedByClass and which
     * grouping action getContextActions offers.
     */
    abstract protected boolean isTreeMode();

    @Override
    protected boolean isGroupedByClass() {
        return isTreeMode();
    }

    /**
     * Only ClassName nodes may be expanded; any other node type goes to Checks.fail before the
     * cast. The children are looked up in the hierarchy of the inherited objectSet.
     */
    protected final CachedHashBase[] getChildren(@NotNull CachedHashBase obj) {
        if (!(obj instanceof ClassName)) {
            Checks.fail();
        }

        return objectSet.getHierarchy().childrenOf((ClassName) obj);
    }

    @Override
    protected Retainable[] getMembers(@NotNull Retainable obj) {
        return getChildren((CachedHashBase) obj);
    }

    @NotNull
    @Override
    public String getName(Retainable parent) {
        // Names use the class's internal name form, while getDescription uses the Java name form;
        // package nodes read the same in both.
        @NotNull String descr = describeClassInstances((CachedHashBase) parent);
        assert descr != null;
        return descr;
    }

    @NotNull
    @Override
    public String getDescription(Retainable parent) {
        @NotNull String descr = describeInstances((CachedHashBase) parent);
        assert descr != null;
        return descr;
    }

    @NotNull
    @Override
    protected Retainable objectAt(int objectId) {
        @NotNull ClassName r = loadClassAt(objectId);
        assert r != null;
        return r;
    }

    /**
     * Every object of a given class yields the ClassName from its class info, which collects all
     * objects of that class into one row.
     */
    @NotNull
    protected ClassName loadClassAt(int objectId) {
        @NotNull ClassName r = snapshot.getClassInfoOf(objectId).getName();
        assert r != null;
        return r;
    }

    @Override
    @Nullable
    protected ClassRef findDetails(Retainable obj) {
        return getClassInfo((CachedHashBase) obj);
    }

    /**
     * Package nodes, and any other node that is not a ClassName, have no class reference, so their
     * details are null.
     */
    protected @Nullable ClassRef getClassInfo(CachedHashBase obj) {
        if (obj instanceof ClassName) {
            return ((ClassName) obj).getName();
        } else {
            return null;
        }
    }

    @NotNull
    public String describeClassInstances(CachedHashBase obj) {
        if (obj instanceof PackageNode) {
            @NotNull String descr = "Instances from '" + ((PackageNode) obj).getPackageName() + "'";
            assert descr != null;
            return descr;
        } else {
            @NotNull String descr = "Instances of class '" + ((ClassName) obj).getName().getInternalName() + "'";
            assert descr != null;
            return descr;
        }
    }

    @NotNull
    public String describeInstances(CachedHashBase obj) {
        if (obj instanceof PackageNode) {
            @NotNull String s = "Instances from '" + ((PackageNode) obj).getPackageName() + "'";
            assert s != null;
            return s;
        } else {
            @NotNull String s = "Instances of '" + ((ClassName) obj).getName().toJavaName() + "'";
            assert s != null;
            return s;
        }
    }

    /**
     * Accepts any request without checks.
     */
    @Override
    public void validateRequest(@NotNull DataRequest req) {
    }

    /**
     * Tree mode offers the class-and-package action, built anew on each call; list mode returns
     * the shared GROUP_BY_CLASS constant.
     */
    @Override
    protected List<? extends ActionInfo> getContextActions() {
        return (isTreeMode()) ?
                List.of(new ActionInfo(ActionKind.BY_CLASS_AND_PACKAGE, "Group objects by class and package")) :
                List.of(GROUP_BY_CLASS);
    }

    @Override
    public RetainedSizeCache<CachedHashBase> createAggregator(HeapMarker objects) {
        return objects.getMemPart().createCache(objects);
    }
}
