package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a group per Tomcat web application class loader not yet in a group. With
 * includeObjectArrays the object arrays that the loader holds in its own fields are roots of the
 * group too; a loader whose group fails that way is grouped again by the pass without them.
 */
class ClassLoaderGroupTask extends WebAppRoots.GroupTask {
    final boolean includeObjectArrays;
    final IntSetMap parents;
    final IntSetMap loaderHolders;
    final IntSetMap threadContextLoaders;
    final WebAppRoots owner;

    ClassLoaderGroupTask(WebAppRoots root, boolean includeObjectArrays, IntSetMap parents, IntSetMap loaderHolders, IntSetMap threadContextLoaders) {
        this.owner = root;
        this.includeObjectArrays = includeObjectArrays;
        this.parents = parents;
        this.loaderHolders = loaderHolders;
        this.threadContextLoaders = threadContextLoaders;
        // GroupTask is an inner class of WebAppRoots, so root is its enclosing instance.
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "org.apache.catalina.loader.WebappClassLoaderBase";
    }

    @NotNull
    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    String[] targetClassNames() {
        // Older Tomcat versions have no common base class.
        return new String[]{targetClassName(), "org.apache.catalina.loader.WebappClassLoader"};
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int loader) {
        // Flushed before the lookup, so the check also covers what earlier visits added to the
        // batch.
        this.owner.batch.flush();
        if (!this.owner.findEntry(loader).isUnattached()) {
            // A loader that already belongs to a group is skipped, so it heads at most one group.
            return;
        }
        HeapMarker group = newRootSet(loader);
        linkRoots(group, loader);
        // Loaders below this one (JSP loaders, for example) belong to the same application.
        linkRoots(group, this.parents.valuesFor(loader));
        // Objects recorded as holding this loader join its group.
        linkRoots(group, this.loaderHolders.valuesFor(loader));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int loader, @NotNull HeapMarker roots) {
        // Threads running with this loader as context loader were started by the application.
        roots.markAllIfInRange(this.threadContextLoaders.valuesFor(loader));
        if (this.includeObjectArrays) {
            HeapSnapshot heap = this.owner.getHeap();
            ClassInfo loaderClass = heap.getClassInfoOf(loader);
            for (int i = 0; i < loaderClass.getFieldCount(); i++) {
                int value = heap.getRef(loader, i + 1);
                // 0 is a null reference; primitive arrays hold no references, so only object
                // arrays become roots.
                if (value != 0 && heap.isArray(value) && !heap.isPrimitiveArray(value)) {
                    roots.markIfInRange(value);
                }
            }
        }
        // Follows loader.resources.context; 0 wherever a link is null or cannot be read.
        int context = safeRef(safeRef(loader, "resources"), "context");
        String name = this.owner.readString(loader, "contextName", null);
        // The loader's contextName wins; the context's name is used only when that is missing.
        if (name == null && context != 0) {
            name = this.owner.readString(context, "name", null);
        }
        String address = context != 0 ? this.owner.readString(context, "path", "") : "";
        // "<Name undefined>" stands in when neither the loader nor the context gives a name.
        this.owner.addEntry(roots, name != null ? name : "<Name undefined>", address);
    }

    /**
     * 0 for a 0 object or a field the object's class does not have.
     */
    private int safeRef(int object, @NotNull String field) {
        if (object == 0) {
            return 0;
        }
        try {
            return this.owner.readRef(object, field);
        } catch (Exception e) {
            return 0;
        }
    }
}
