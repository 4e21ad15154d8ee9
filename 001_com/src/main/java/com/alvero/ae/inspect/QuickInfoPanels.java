/*
 * Builds the quick-info panel for the current selection in a snapshot view. With one object
 * selected, it shows the object's class, its generation, its address or index, its sizes, its
 * allocation stack, the stacks that hold it as a local root, export buttons and a text view. With
 * a set of objects, it shows the set's description, count and sizes. The single object index is 0
 * when there is no single selection, and that value switches between the two modes throughout.
 * Stack views use StackTreePanel, which collects StackEntry values and builds a thread and frame
 * tree from them on each refresh.
 */
package com.alvero.ae.inspect;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.actions.ExportValuesAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.context.SelectedObjects;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadNodeMapper;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.ae.threaddump.ThreadTreeModel;
import com.alvero.ae.threaddump.ThreadViews;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.SizeCalculator;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadTable;
import com.alvero.support.CollectionUtils;
import com.alvero.support.PortHolder;
import com.alvero.support.SnapshotException;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.Describable;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ObjectSelection;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class QuickInfoPanels {

    @NotNull
    public static JPanel createQuickInfo(@NotNull ServiceComponent serviceComponent, @NotNull ActionContext actionContext) {
        if (serviceComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        GridBuilder gridBuilder = new GridBuilder(2, 5);
        Database database = actionContext.get(MenuKeys.SNAPSHOT_VIEW).getDatabase();
        Heap heap = database.requireMemPart();
        ProfileData memoryProfile = heap.getProfileData();
        int objectIndex = SelectedObjects.getSingle(actionContext);
        // The marker holds the objects being measured, either the single object or the whole
        // selected set. It is closed when the block ends, so all size figures are computed inside
        // it.
        try (MemPartMarker marker = heap.createMarker()) {
            if (objectIndex != 0) {
                marker.mark(objectIndex);

                gridBuilder.addLabel("Object class:");
                gridBuilder.addLabel(heap.getObjectClass(objectIndex).getName()).withSpan(1);

                // The generation row is added only when the heap has no runtime info, and it reads
                // "not available" unless the heap records generations.
                if ((heap.runtimeInfo != null ? 1 : 0) == 0) {
                    String genStr = "not available";
                    if (heap.hasGenerations()) {
                        int generation = heap.getGeneration(objectIndex);
                        genStr = memoryProfile.describeGeneration(generation) + " (" + memoryProfile.getGenerationInfo(generation) + ")";
                    }
                    gridBuilder.addLabel("Object generation:");
                    gridBuilder.addLabel(genStr);
                }
                // Shows the address when the heap stores addresses and this object's address is
                // nonzero, otherwise the index; both go through formatObjectId.
                boolean displayAddress = heap.hasAddresses() && heap.getAddress(objectIndex) != 0;
                gridBuilder.addLabel(displayAddress ? "Object address:" : "Object index:");
                gridBuilder.addLabel(heap.formatObjectId(objectIndex));
            } else {
                Describable nodeGrid = actionContext.get(MenuKeys.OBJECT_SET);
                gridBuilder.addTitle(nodeGrid.getDescription()).withSpan(1);
                // The selected set copies its objects into the marker, and an empty result stops
                // the panel with a snapshot exception.
                nodeGrid.applyTo(marker);

                if (marker.isEmpty()) {
                    throw new SnapshotException("No objects are selected");
                }
            }
            SizeCalculator sizeCalculator = heap.getSizeCalculator();
            // Shallow size counts only the marked objects. The retained-size call also reports,
            // through the holder, how many objects the marked ones retain, themselves included.
            long shallowSize = sizeCalculator.sizeOf(marker);
            int cardinality = marker.getCardinality();
            PortHolder objectCountHolder = new PortHolder();
            long retainedSize = sizeCalculator.sizeOfWithStats(marker, objectCountHolder);
            int objectCount = objectCountHolder.get();
            gridBuilder.addSeparator();
            if (objectIndex == 0) {
                gridBuilder.addLabel("Objects:");
                gridBuilder.addLabel(TimeLabels.formatNumber(cardinality));
            }
            gridBuilder.addLabel("Shallow size:");
            gridBuilder.addLabel(TimeLabels.formatNumber(shallowSize));
            gridBuilder.addSeparator();
            // The label wording follows the cardinality: one marked object versus several.
            gridBuilder.add(new JLabel(cardinality == 1 ? "Retained objects (includes the object itself):" : "Retained objects (includes objects themselves):"));
            gridBuilder.addLabel(TimeLabels.formatNumber(objectCount));
            gridBuilder.addLabel("Retained size (includes shallow size):");
            gridBuilder.addLabel(TimeLabels.formatNumber(retainedSize));
        }
        if (objectIndex != 0) {
            // A zero trace index means no allocation stack was recorded, so the whole section is
            // skipped.
            int backtrace = heap.getAllocationTrace(objectIndex);
            if (backtrace != 0) {
                gridBuilder.addSeparator();
                long time = heap.getAllocationTime(objectIndex);
                // Allocation time and object age are shown only for a positive time; otherwise a
                // plain title is used.
                if (time > 0) {
                    gridBuilder.addRow(new JLabel("Allocated at " + TimeLabels.formatTime(time) + " (object age " + TimeLabels.formatTime(heap.getObjectAge(objectIndex)) + "), stack:"));
                } else {
                    gridBuilder.addTitle("Allocation stack:");
                }
                StackTreePanel stackTreePanel = new StackTreePanel(serviceComponent, database);
                ThreadInfo trace = memoryProfile.getThreadTable().getThread(backtrace);
                int traceIndex = heap.getAllocationEvent(objectIndex);
                // The object's allocation event index becomes the entry's trace index, so the tree
                // shows the stack at that event; no root list is attached.
                stackTreePanel.entries.add(new StackEntry(trace, traceIndex, null));
                stackTreePanel.refreshStackTree();
                gridBuilder.addFull(stackTreePanel);
            }
        }
        // This is evaluated when objectIndex is 0 as well, so a selected set also goes through the
        // check.
        int gcFlags = heap.getGcRootFlags(objectIndex, false);
        ThreadTable frames = memoryProfile.getThreadTable();
        // Only objects rooted as a Java local variable or a JNI local have a stack position. The
        // roots list is scanned for those whose typeId is this object and whose refIndex names a
        // thread, and they are grouped per thread.
        if ((gcFlags & (GcRootType.LOCAL_VARIABLE.getMask() | GcRootType.JNI_LOCAL.getMask())) != 0) {
            HashMap<ThreadInfo, ArrayList<HeapReference>> stacks = new HashMap<ThreadInfo, ArrayList<HeapReference>>();
            for (HeapReference root : heap.getGcRoots()) {
                if (root.typeId == objectIndex && root.refIndex != 0) {
                    CollectionUtils.getOrCreateListInMap(stacks, frames.getThread(root.refIndex)).add(root);
                }
            }
            ArrayList<ThreadInfo> sortedThreads = new ArrayList<ThreadInfo>(stacks.keySet());
            for (ArrayList<HeapReference> list : stacks.values()) {
                // Each thread's roots are sorted by size, largest first.
                list.sort((ref1, ref2) -> ref2.size - ref1.size);
            }
            gridBuilder.addSeparator();
            if (sortedThreads.isEmpty()) {
                gridBuilder.addTitle("Position in stack is not available for this object");
            } else {
                StackTreePanel stackTreePanel = new StackTreePanel(serviceComponent, database);
                for (ThreadInfo thread : sortedThreads) {
                    ArrayList<HeapReference> refTypes = stacks.get(thread);
                    // Every list holds at least one root, because a list is only created when a
                    // root is added. The largest size among a thread's roots becomes the entry's
                    // index, and the full list is kept for frame building.
                    int size = refTypes.getFirst().size;
                    stackTreePanel.entries.add(new StackEntry(thread, size, refTypes));
                }
                gridBuilder.addTitle("Object is on stack(s):");
                gridBuilder.addFull(stackTreePanel);
                stackTreePanel.refreshStackTree();
            }
        }
        if (objectIndex != 0) {
            // One button is added per export format this object supports, and the row is omitted
            // when there are none.
            ExportValuesAction.ValueExportMode[] formats = ExportValuesAction.formatsFor(heap, objectIndex);
            PreferenceStore preferences = serviceComponent.getRegistry();
            if (formats.length != 0) {
                GridBuilder gridBuilder2 = new GridBuilder(10);
                for (ExportValuesAction.ValueExportMode formatOption : formats) {
                    gridBuilder2.add(new ActionButton(formatOption.label, event -> ExportValuesAction.exportValue(serviceComponent, heap, objectIndex, formatOption))).withGap(10);
                }
                gridBuilder.addSeparator();
                gridBuilder.addRow(gridBuilder2.getPanel());
            }
            // Arrays that decode as text get the panel with a charset choice, while other objects
            // with a nonzero text length get the plain text panel; an object never gets both.
            if (ArrayTextDecoder.isTextArray(heap, objectIndex)) {
                gridBuilder.addSeparator();
                JPanel createBorderedPanel = SwingUtils2.createBorderedPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Array text presentation"));
                createBorderedPanel.add(new ArrayTextPanel(heap, objectIndex, preferences), new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
                gridBuilder.addFull(createBorderedPanel);
            } else if (heap.getTextLength(objectIndex) > 0) {
                gridBuilder.addSeparator();
                JPanel createBorderedPanel2 = SwingUtils2.createBorderedPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Text presentation"));
                createBorderedPanel2.add(new ObjectTextPanel(heap, objectIndex), new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
                gridBuilder.addFull(createBorderedPanel2);
            }
        }
        // A filler takes the spare height when no row asked for vertical weight, keeping the rows
        // at the top.
        if (!gridBuilder.hasVerticalWeight()) {
            gridBuilder.addFiller();
        }
        // The panel is registered with the action dispatcher under the name quickInfo before it is
        // returned.
        JPanel panel = ActionDispatcher.registerComponent(gridBuilder.getPanel(), "quickInfo");

        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    /**
     * One root of a thread tree: the thread, an index passed to getEventStart to find where its
     * stack starts, and optionally the heap references that place the object in its frames.
     */
    private static class StackEntry {
        @NotNull
        private final ThreadInfo trace;
        private final int traceIndex;
        @Nullable2
        private final ArrayList<HeapReference> objects;

        public StackEntry(@NotNull ThreadInfo traceInfo, int i, @Nullable2 ArrayList<HeapReference> arrayList) {
            if (traceInfo == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.trace = traceInfo;
            this.traceIndex = i;
            this.objects = arrayList;
        }
    }

    private static class StackTreePanel extends ThreadTreeModel {
        @NotNull
        final ArrayList<StackEntry> entries = new ArrayList<StackEntry>();
        @NotNull
        private final ProfilingSession heapSnapshot;

        public StackTreePanel(@NotNull ServiceComponent serviceComponent, @NotNull Database database) {
            if (serviceComponent == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (database == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            super(serviceComponent);
            this.heapSnapshot = database.getState();
            this.treeTable.addColumn(ThreadViews.threadTable(context));
            createToolbar();
            // Toggling the option rebuilds the tree, because buildStackTree reads
            // isFilteringEnabled each time it runs.
            addToggle("quickinfo.stack_trace.apply_filters", event -> StackTreePanel.this.refreshStackTree());
            finishToolbar();
        }

        protected void refreshStackTree() {
            // The children of each frame come from the frame itself and the rows from
            // buildStackTree, so a refresh rebuilds the whole tree from the entries.
            treeTable.filterAndSort(AsyncTreeTable.<StackFrame>create()
                            .setChildrenFunction(stackFrame -> stackFrame.getChildren())
                            .setKeyExtractor(ThreadNodeMapper.MAPPER)
                            .setRowSupplier(this::buildStackTree));
        }

        @NotNull
        private List<StackFrame> buildStackTree() {
            // The toggle's current state is passed straight to setIncludeInternal.
            ThreadStackBuilder builder = ThreadStackBuilder.of(heapSnapshot).setIncludeInternal(isFilteringEnabled());
            Iterator<StackEntry> it = this.entries.iterator();
            while (it.hasNext()) {
                StackEntry next = it.next();
                // Each entry's index is turned into an event start in the session. Frames are then
                // built from the thread at that point, with the entry's references attached when
                // present.
                int eventStart = heapSnapshot.getEventStart(next.traceIndex);
                List<StackFrame> stackTrace = builder.buildStackTrace(next.trace, eventStart, next.objects);
                builder.addThread(next.trace).addFrames(stackTrace);
            }
            ArrayList<StackFrame> filteredNodes = builder.getFilteredNodes();
            if (filteredNodes == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return filteredNodes;
        }
    }
}
