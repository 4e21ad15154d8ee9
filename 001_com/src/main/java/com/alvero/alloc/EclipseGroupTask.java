package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a group per Jetty web application context (org.eclipse.jetty) whose loader is not yet in a group.
 */
class EclipseGroupTask extends WebAppRoots.GroupTask {
    final IntSetMap loaderHolders;
    final IntSetMap contextApps;
    final IntSetMap servletHolders;
    final WebAppRoots owner;

    EclipseGroupTask(WebAppRoots root, IntSetMap loaderHolders, IntSetMap contextApps, IntSetMap servletHolders) {
        this.owner = root;
        this.loaderHolders = loaderHolders;
        this.contextApps = contextApps;
        this.servletHolders = servletHolders;
        // GroupTask is an inner class of WebAppRoots, so root is its enclosing instance.
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "org.eclipse.jetty.webapp.WebAppContext";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int context) {
        int loader = this.owner.readRef(context, "_classLoader");
        // A context with no class loader makes no group.
        if (loader == 0) {
            return;
        }
        this.owner.batch.flush();
        // A loader that already belongs to a group is skipped, so its context adds none.
        if (!this.owner.findEntry(loader).isUnattached()) {
            return;
        }
        // Rooted at the context, and the loader is linked in, unlike the Tomcat task, which roots
        // at the loader.
        HeapMarker group = newRootSet(context);
        linkRoots(group, loader);
        linkRoots(group, this.loaderHolders.valuesFor(loader));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int context, @NotNull HeapMarker roots) {
        // The deployer's App entries belong to the context they deploy.
        roots.markAllIfInRange(this.contextApps.valuesFor(context));
        // Servlets point either at the context itself or at its servlet context facade.
        roots.markAllIfInRange(this.servletHolders.valuesFor(context));
        int facade;
        // Any read failure gives 0, which skips the facade lookup.
        try {
            facade = this.owner.readRef(context, "_scontext");
        } catch (Exception e) {
            facade = 0;
        }
        if (facade != 0) {
            roots.markAllIfInRange(this.servletHolders.valuesFor(facade));
        }
        String address = this.owner.readString(context, "_contextPath", "");
        String name = this.owner.readString(context, "_displayName", null);
        // The display name wins, then the context path, then "<Name undefined>" when the path is
        // empty.
        this.owner.addEntry(roots, name != null ? name : address.isEmpty() ? "<Name undefined>" : address, address);
    }
}
