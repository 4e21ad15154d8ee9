package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a group per WebSphere web application whose loader is not yet in a group.
 */
class WebSphereGroupTask extends WebAppRoots.GroupTask {
    final IntSetMap loaderHolders;
    final IntSetMap jarLoaders;
    final IntSetMap wrappers;
    final WebAppRoots owner;

    WebSphereGroupTask(WebAppRoots root, IntSetMap loaderHolders, IntSetMap jarLoaders, IntSetMap wrappers) {
        this.owner = root;
        this.loaderHolders = loaderHolders;
        this.jarLoaders = jarLoaders;
        this.wrappers = wrappers;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "com.ibm.ws.webcontainer.webapp.WebApp";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int webApp) {
        int loader = this.owner.readRef(webApp, "loader");
        if (loader == 0) {
            return;
        }
        this.owner.batch.flush();
        if (!this.owner.findEntry(loader).isUnattached()) {
            return;
        }
        HeapMarker group = newRootSet(webApp);
        linkRoots(group, loader);
        linkRoots(group, this.loaderHolders.valuesFor(loader));
        // The jar loaders working for the application's loader load its classes too.
        linkRoots(group, this.jarLoaders.valuesFor(loader));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int webApp, @NotNull HeapMarker roots) {
        roots.markAllIfInRange(this.wrappers.valuesFor(webApp));
        int config;
        try {
            config = this.owner.readRef(webApp, "config");
        } catch (Exception e) {
            config = 0;
        }
        String name = config != 0 ? this.owner.readString(config, "displayName", null) : null;
        String address = config != 0 ? this.owner.readString(config, "contextRoot", "") : "";
        this.owner.addEntry(roots, name != null ? name : "<Name undefined>", address);
    }
}
