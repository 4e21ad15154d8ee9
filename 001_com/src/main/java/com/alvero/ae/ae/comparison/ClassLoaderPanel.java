/*
 * Groups heap objects by class loader on top of BiggestObjectsPanel and adds two columns: classes
 * per loader and classes without instances. Both columns read two per-loader maps that
 * ensureCounts builds lazily. It scans every snapshot object once: class objects go into
 * loaderCounts and other objects add their class id to instanceCounts, both keyed by loader index.
 * The Reachable overrides cast nodes to HeapClass and describe them by class name and loader name.
 * When the snapshot has no class objects, the last column is hidden.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.retention.graph.ReachabilityGroup;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.HeapClass;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.IntSetMap;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SimpleRenderer;

import java.util.Comparator;
import java.util.List;

public final class ClassLoaderPanel extends BiggestObjectsPanel {

    /**
     * Maps a loader index to the class ids of its non-class objects; it stays null until
     * ensureCounts runs, and that null check guards both maps.
     */
    private IntSetMap instanceCounts;

    /**
     * Maps a loader index to the class objects it loaded.
     */
    private IntSetMap loaderCounts;

    public ClassLoaderPanel(@NotNull ServiceComponent injector, @NotNull Database storage, @NotNull MemPartMarker cleaner) {
        super(injector, "Class Loader", storage, cleaner, "class-loader", new Palette("Class loaders"));

        // Without class objects, loaderCounts never receives entries, so the last column is hidden
        // rather than shown with those counts.
        if (!snapshot.hasClassObjects()) {
            // hide the last column
            int index = table.getColumnModel().size() - 1;
            table.getColumn(index).resizable = false;
            table.setColumnVisible(index, false);
        }

        // The sample-set menu key resolves to the selected row's HeapClass key, or null when no
        // row is selected.
        ActionContexts.bindSupplier(this, MenuKeys.sampleSet, () -> {
            ObjectRow row = (ObjectRow) getTable().getSelectedValue();
            return row != null ? (HeapClass) row.key : null;
        });
    }

    // ================================================== Objects ==================================================

    private void ensureCounts() {
        // The scan runs only once; later calls reuse both maps.
        if (instanceCounts != null) return;

        instanceCounts = new IntSetMap();
        loaderCounts = new IntSetMap();

        BitIterator it = snapshot.objectIterator();
        while (it.advance()) {
            int object = it.current();

            // Class objects are stored by their own object id and other objects by their class id,
            // so the two maps share loader keys but hold different kinds of value.
            if (heap.isClassObject(object)) {
                loaderCounts.add(heap.getLoaderIndex(object), object);
            } else {
                instanceCounts.add(heap.getLoaderIndex(object), heap.getClassId(object));
            }
        }
    }

    @Override
    public ReachabilityGroup<HeapClass> createSizeCalculator(MemPartMarker cleaner) {
        return heap.createLoaderGroup(cleaner);
    }

    @NotNull
    public HeapClass loaderAt(int object) {
        return heap.getLoader(heap.getLoaderIndex(object));
    }

    @NotNull
    public String describeLoaderName(HeapClass v) {
        return "Loaded in '" + v.getClassName() + "'";
    }

    @NotNull
    public String describeLoaderLocation(HeapClass v) {
        return "Loaded in '" + v.getLoaderName() + "'";
    }

    @Override
    public void configureColumns(@NotNull ColumnSet set) {
        // The comparator and the renderer both call countClasses, so the first sort or paint
        // triggers the scan.
        set.add(new TreeColumn<>("Classes", Comparator.comparingInt(this::countClasses), new SimpleRenderer() {
            protected void renderRow(@NotNull ObjectRow v) {
                setNumber(countClasses(v));
            }

            @Override
            protected void render(@NotNull Object o) {
                renderRow((ObjectRow) o);
            }
        }, "Number of classes loaded by this loader"));
        set.add(new TreeColumn<>("Classes w/o Instances", Comparator.comparingInt(this::countClassesWithoutInstances), new SimpleRenderer() {
            protected void renderRow(@NotNull ObjectRow v) {
                setNumber(countClassesWithoutInstances(v));
            }

            @Override
            protected void render(@NotNull Object o) {
                renderRow((ObjectRow) o);
            }
        }, "Number of classes loaded by this loader which have no instances"));
    }

    /**
     * Returns the number of classes
     */
    private int countClasses(ObjectRow row) {
        ensureCounts();
        // The row key must be a HeapClass; its class index is used as the loader key that
        // ensureCounts filled from getLoaderIndex.
        int handle = ((HeapClass) row.key).getClassIndex();

        // Class objects give the count when present; otherwise the classes seen through instances
        // stand in.
        if (snapshot.hasClassObjects()) {
            return loaderCounts.countOf(handle);
        } else {
            return instanceCounts.countOf(handle);
        }
    }

    /**
     * Returns the number of classes without instances
     */
    private int countClassesWithoutInstances(ObjectRow row) {
        ensureCounts();
        int handle = ((HeapClass) row.key).getClassIndex();
        // This is the difference of the two counts, e.g. 12 class objects and 9 instance-backed
        // classes gives 3.
        return loaderCounts.countOf(handle) - instanceCounts.countOf(handle);
    }

    // ================================================== Container ==================================================

    @Override
    protected List<? extends MessageItem> getRootItems() {
        return List.of(new MessageItem(ActionResources.JavaProfilerTopics.classLoader, "Group objects by class loader"));
    }

    // ================================================== Reachable view ==================================================

    public ClassName loaderHandleOf(HeapClass cls) {
        return cls.getLoaderObject();
    }

    @Override
    @NotNull
    public String getLabel(Reachable n) {
        // The label uses the loader name, while getTypeName below uses the class name.
        return describeLoaderLocation((HeapClass) n);
    }

    @Override
    @NotNull
    public String getTypeName(Reachable n) {
        return describeLoaderName((HeapClass) n);
    }

    @Override
    public ClassName getDetails(Reachable n) {
        return loaderHandleOf((HeapClass) n);
    }

    @Override
    @NotNull
    public Reachable getObjectAt(int i) {
        // The index is an object, resolved to the loader that loaded its class.
        return loaderAt(i);
    }
}
