/*
 * Groups each ApplicationContextImpl instance with its appClassLoader and the loaders that
 * loaderSets maps under that loader. visit builds the root set during the scan. collectRoots runs
 * after GroupTask has added the objects defined by the linked loaders. It marks the related
 * servlet contexts and modules, then passes the finished set to addEntry under a name taken from a
 * servlet context or from appId.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ApplicationContextTask extends WebAppRoots.GroupTask {
    final IntSetMap contextIds;
    final IntSetMap loaderSets;
    final IntSetMap resourceIds;
    final WebAppRoots owner;

    ApplicationContextTask(WebAppRoots root, IntSetMap loaderSets, IntSetMap contextIds, IntSetMap resourceIds) {
        this.owner = root;
        this.loaderSets = loaderSets;
        this.contextIds = contextIds;
        this.resourceIds = resourceIds;
        // The fields are assigned before root.super() because the scan, and every visit call with
        // it, runs inside the superclass constructor.
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "weblogic.application.internal.ApplicationContextImpl";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int context) {
        int loader = this.owner.readRef(context, "appClassLoader");
        if (loader == 0) {
            return;
        }
        HeapMarker group = newRootSet(context);
        linkRoots(group, loader);
        linkRoots(group, this.loaderSets.valuesFor(loader));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int context, @NotNull HeapMarker roots) {
        int[] servletCtxs = this.contextIds.valuesFor(context);
        roots.markAllIfInRange(servletCtxs);
        roots.markAllIfInRange(this.resourceIds.valuesFor(context));
        String name = null;
        String address = "";
        // displayName and contextPath are used only when exactly one servlet context points at
        // this application context. With none or several, the name falls back to appId and the
        // address stays empty.
        if (servletCtxs.length == 1) {
            name = this.owner.readString(servletCtxs[0], "displayName", null);
            address = this.owner.readString(servletCtxs[0], "contextPath", "");
        }
        if (name == null) {
            name = this.owner.readString(context, "appId", "<Name undefined>");
        }
        this.owner.addEntry(roots, name, address);
    }
}
