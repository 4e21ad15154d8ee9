/*
 * Forms one group for each Application instance that is not already inside an earlier group. The
 * group holds the application's class loader, the loaders mapped under that loader, and the class
 * loaders of its web bundles. The name comes from appName, then moduleID, then a placeholder. The
 * address is the context root that BundleDescriptorTask recorded for the application.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntMap;
import com.alvero.util2.IntSetMap;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

class ApplicationGroupTask extends WebAppRoots.GroupTask {
    final IntMap contextRoots;
    final IntSetMap loaderHolders;
    final IntSetMap loaders;
    final WebAppRoots owner;

    ApplicationGroupTask(WebAppRoots root, IntSetMap loaderHolders, IntSetMap loaders, IntMap contextRoots) {
        this.owner = root;
        this.loaderHolders = loaderHolders;
        this.loaders = loaders;
        this.contextRoots = contextRoots;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "com.sun.enterprise.deployment.Application";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int application) {
        // Pending addEntry jobs are flushed first so that findEntry sees every group submitted so
        // far; an application already inside one of them is skipped.
        this.owner.batch.flush();
        if (!this.owner.findEntry(application).isUnattached()) {
            return;
        }
        int loader = this.owner.readRef(application, "classLoader");
        if (loader == 0) {
            return;
        }
        HeapMarker group = newRootSet(application);
        linkRoots(group, loader);
        linkRoots(group, this.loaderHolders.valuesFor(loader));
        linkRoots(group, this.loaders.valuesFor(application));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int application, @NotNull HeapMarker roots) {
        String name = this.owner.readString(application, "appName", null);
        if (name == null) {
            name = this.owner.readString(application, "moduleID", "<Name undefined>");
        }
        // An application with no recorded context root yields null here, which becomes an empty
        // address below.
        String address = (String) this.contextRoots.get(application);
        this.owner.addEntry(roots, name, StringUtils.nullToEmpty(address));
    }
}
