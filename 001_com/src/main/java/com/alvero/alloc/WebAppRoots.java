/*
 * Builds, from a heap snapshot, the list of WebAppGroup entries; each entry is the retained set of
 * one deployed web application with its name and address. The constructor runs a fixed sequence of
 * scans, and each scan is a task whose own constructor does all the work. ScanTask visits each
 * instance of its target classes. GroupTask then adds every object defined by a linked loader and
 * calls collectRoots for each group, which queues addEntry on batch. Plain tasks fill maps that
 * the group task constructed right after them reads, so the order inside each scan method matters.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.ak.aa.grouping.TaskQueue;
import app.hash.IntMap;
import app.hash.MapIterator;
import com.alvero.util2.Checks;
import com.alvero.util2.IntSetMap;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebAppRoots {
    private static final String UNDEFINED_NAME = "<Name undefined>";
    private final HeapSnapshot heap;
    private final ArrayList<WebAppGroup> entries;
    /**
     * Ids for new groups start one above the rank of UNATTACHED and grow by one for each entry
     * added.
     */
    private int nextId = WebAppGroup.UNATTACHED.rank + 1;
    /**
     * Holds the pending addEntry jobs. It exists only while the constructor runs and is set to
     * null after the final flush.
     */
    TaskQueue batch;

    public WebAppRoots(@NotNull HeapSnapshot aHeap) {
        heap = aHeap;
        entries = new ArrayList();
        batch = new TaskQueue();
        // parents maps each ancestor loader to the loaders below it, and it is what every scan
        // after scanLoaders receives.
        final IntSetMap parents = findParents();
        final IntSetMap loaderHolders = collectLoaderHolders();
        // The loader scan runs twice, each time with a fresh thread-context map, passing true and
        // then false as includeObjectArrays.
        scanLoaders(parents, loaderHolders, true);
        scanLoaders(parents, loaderHolders, false);
        // The order matters because findEntry, called after a flush by later group tasks, sees
        // only groups that earlier scans submitted.
        scanContexts(parents);
        scanModules(parents);
        scanAppContexts(parents);
        scanWebApps(parents);
        scanServlets(parents);
        scanDeployments(parents);
        // This last flush runs every pending addEntry job so that entries is complete before batch
        // is dropped.
        batch.flush();
        batch = null;
    }

    public final boolean hasEntries() {
        return (!entries.isEmpty());
    }

    @NotNull
    public WebAppGroup findEntry(final int aObject) {
        for (WebAppGroup group : entries) {
            if (group.application == null) {
                Checks.fail();
            }
            if (group.application.isMarked(aObject)) {
                return group;
            }
        }
        return WebAppGroup.UNATTACHED;
    }

    /**
     * The work is queued rather than done at once. The job computes the retained set of aApp and
     * appends a new group with the next id while holding the entries lock. It must be called
     * during construction, while batch is non-null.
     */
    public void addEntry(@NotNull final HeapMarker aApp, @NotNull final String aName, @NotNull final String anAddress) {
        batch.submit(() -> {
            final HeapMarker app = heap.getRetainer().computeRetained(aApp);
            synchronized (entries) {
                entries.add(new WebAppGroup(app, aName, anAddress, nextId++));
            }
        });
    }

    private void scanLoaders(final IntSetMap parents, final IntSetMap loaderHolders, boolean includeObjectArrays) {
        IntSetMap threadContextLoaders = new IntSetMap();
        new ThreadContextTask(this, threadContextLoaders);
        new ClassLoaderGroupTask(this, includeObjectArrays, parents, loaderHolders, threadContextLoaders);
    }

    private void scanContexts(final IntSetMap parents) {
        final IntSetMap contextRootsWithLoaders = new IntSetMap();
        final IntMap contextNames = new IntMap();
        new BundleDescriptorTask(this, contextNames, contextRootsWithLoaders);
        new ApplicationGroupTask(this, parents, contextRootsWithLoaders, contextNames);
    }

    private void scanModules(IntSetMap loaderHolders) {
        new ModuleLoadTask(this, loaderHolders);
    }

    private void scanAppContexts(IntSetMap loaderHolders) {
        final IntSetMap servletContextsWithLoaders = new IntSetMap();
        final IntSetMap contextRootsWithServletLoaders = new IntSetMap();
        new ServletContextTask(this, contextRootsWithServletLoaders);
        new WebAppModuleTask(this, servletContextsWithLoaders);
        new ApplicationContextTask(this, loaderHolders, contextRootsWithServletLoaders, servletContextsWithLoaders);
    }

    private void scanServlets(final IntSetMap loaderWithMortbayServlets) {
        final IntSetMap mortbayServletContextExtractors = new IntSetMap();
        // Holds pairs of class name and the field to read from it. The loop takes pair i from
        // indexes 2i and 2i+1, so a length of 8 gives four tasks.
        final String[] classNamesToScan = {"org.mortbay.jetty.servlet.DefaultServlet", "context", "org.mortbay.jetty.servlet.ServletHandler", "_servletContext", "org.apache.jasper.servlet.JspServlet", "context", "org.apache.jasper.compiler.JspRuntimeContext", "context"};
        for (int i = 0; i != classNamesToScan.length / 2; i++) {
            new MortbayServletTask(this, classNamesToScan[2 * i], classNamesToScan[2 * i + 1], mortbayServletContextExtractors);
        }
        new MortbayGroupTask(this, loaderWithMortbayServlets, mortbayServletContextExtractors);
    }

    private void scanDeployments(final IntSetMap loaderHolders) {
        final IntSetMap loaderWithServletIds = new IntSetMap();
        final IntSetMap contextRootWithAppIds = new IntSetMap();
        final String[] classNamesToScan = {"org.eclipse.jetty.servlet.DefaultServlet", "_servletContext", "org.eclipse.jetty.servlet.ServletHandler", "_servletContext", "org.apache.jasper.servlet.JspServlet", "context", "org.apache.jasper.compiler.JspRuntimeContext", "context"};
        for (int i = 0; i != classNamesToScan.length / 2; i++) {
            new EclipseServletTask(this, classNamesToScan[2 * i], classNamesToScan[2 * i + 1], loaderWithServletIds);
        }
        new EclipseAppTask(this, contextRootWithAppIds);
        new EclipseGroupTask(this, loaderHolders, contextRootWithAppIds, loaderWithServletIds);
    }

    private void scanWebApps(final IntSetMap loaderHolders) {
        final IntSetMap servletWrapperWithLoaders = new IntSetMap();
        final IntSetMap servletWrappers = new IntSetMap();
        new JarClassLoaderTask(this, servletWrapperWithLoaders);
        new ServletWrapperTask(this, servletWrappers);
        new WebSphereGroupTask(this, loaderHolders, servletWrapperWithLoaders, servletWrappers);
    }

    private IntSetMap findParents() {
        // For the class loader of every root object, walks the parent chain and records each
        // ancestor → descendant pair. For example, a loader C whose parent is B, whose parent is
        // A, adds B → C and A → C; if B is also marked, its own walk adds A → B.
        final IntSetMap parents = new IntSetMap();
        try (HeapMarker marker = heap.newMarkSet()) {
            for (int root : heap.getRootIds()) {
                marker.markIfInRange(heap.getClassLoaderId(root));
            }
            BitMarkerIterator iter = marker.iterator();
            while (iter.next()) {
                final int object = iter.current();
                for (int parent = object; ; ) {
                    try {
                        parent = HeapValueReader.readFieldOffset(heap, parent, "parent");
                    } catch (Exception e) {
                        break;
                    }
                    if (parent == 0) {
                        break;
                    }
                    parents.add(parent, object);
                }
            }
            return parents;
        }
    }

    private IntSetMap collectLoaderHolders() {
        final IntSetMap loaderHolders = new IntSetMap();
        new JspServletTask(this, loaderHolders);
        new WebInjectionTask(this, loaderHolders);
        new ApplicationTask(this, loaderHolders);
        new InstanceManagerTask(this, loaderHolders);
        return loaderHolders;
    }

    /**
     * Reads aField of anObject and passes the referenced object to markIfInRange on aSet. A zero
     * object or a failed read returns 0 and marks nothing.
     */
    private int readAndMark(@NotNull final HeapMarker aSet, int anObject, String aField) {
        if (anObject == 0) {
            return 0;
        }
        try {
            anObject = HeapValueReader.readFieldOffset(heap, anObject, aField);
        } catch (Exception e) {
            return 0;
        }
        aSet.markIfInRange(anObject);
        return anObject;
    }

    final String readString(int anObject, String aField, @Nullable String aDefault) {
        return HeapValueReader.readStringField(heap, anObject, aField, aDefault, true);
    }

    @NotNull
    HeapSnapshot getHeap() {
        return heap;
    }

    int readRef(int anObject, String aField) {
        return HeapValueReader.readFieldOffset(heap, anObject, aField);
    }

    /**
     * Base of every scan, where the constructor itself does the scan, so creating a subclass
     * instance runs it. It calls init, merges the instance sets of every target class found in the
     * heap, and calls visit on each instance.
     */
    private abstract class ScanTask {
        ScanTask() {
            init();
            HeapMarker markSet = null;
            for (String className : targetClassNames()) {
                final int typeId = heap.findClassId(className);
                // A class id of 0 means the class is absent and is skipped; if no class is found,
                // markSet stays null and no visit happens.
                if (typeId != 0) {
                    final HeapMarker matchSet = NodeMarker.collectMatching(heap.getScratchSet(), true, typeId);
                    if (markSet == null) {
                        markSet = matchSet;
                    } else {
                        markSet.union(matchSet);
                    }
                }
            }
            if (markSet == null) {
                return;
            }
            BitMarkerIterator iter = markSet.iterator();
            while (iter.next()) {
                try {
                    // Exceptions from one visit are dropped so that one unreadable object does not
                    // stop the scan.
                    visit(iter.current());
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Runs before any visit, so subclass state that visit needs must be created here rather
         * than in the subclass constructor body.
         */
        protected void init() {
        }

        @NotNull
        abstract String[] targetClassNames();

        abstract void visit(int aNode);
    }

    abstract class ClassNameTask extends ScanTask {
        ClassNameTask() {
            super();
        }

        @NotNull
        abstract String targetClassName();

        @NotNull
        @Override
        final String[] targetClassNames() {
            return new String[]{targetClassName()};
        }
    }

    abstract class GroupTask extends ScanTask {
        /**
         * groups holds the root sets keyed by the object passed to newRootSet. linkages holds, for
         * each linked target id, the root set that objects defined by that loader will join.
         */
        private IntMap<HeapMarker> groups;
        private IntMap<HeapMarker> linkages;

        @Override
        protected void init() {
            super.init();
            groups = new IntMap();
            linkages = new IntMap();
        }

        protected GroupTask() {
            super();
            // With no groups there is nothing to fill or name.
            if (groups.isEmpty()) {
                return;
            }
            // In this second pass, every object whose class loader id was linked is added to the
            // linked root set.
            BitMarkerIterator iter = heap.getScratchSet().iterator();
            while (iter.next()) {
                final int object = iter.current();
                final int loader = heap.getClassLoaderId(object);
                final HeapMarker marker = linkages.get(loader);
                if (marker != null) {
                    marker.mark(object);
                }
            }
            // collectRoots runs only after this fill, so each set passed in already holds the
            // loader-defined objects; a failure in one group is dropped.
            MapIterator mapIter = groups.entryIterator();
            while (mapIter.hasNext()) {
                mapIter.advance();
                try {
                    collectRoots(mapIter.key(), (HeapMarker) mapIter.value());
                } catch (Exception ignore) {
                }
            }
        }

        @NotNull
        final HeapMarker newRootSet(final int aLoaderId) {
            final HeapMarker marker = heap.newMarkSet();
            groups.put(aLoaderId, marker);
            marker.mark(aLoaderId);
            return marker;
        }

        final void linkRoots(@NotNull final HeapMarker aSet, @NotNull final int... aTargets) {
            // Later links win, so a target linked to two sets stays linked only to the last one,
            // although it remains marked in both.
            for (int target : aTargets) {
                linkages.put(target, aSet);
            }
            aSet.markAllIfInRange(aTargets);
        }

        abstract void collectRoots(int aNode, @NotNull HeapMarker aSet);

        @NotNull
        @Override
        String[] targetClassNames() {
            return new String[]{targetClassName()};
        }

        @NotNull
        abstract String targetClassName();
    }
}
