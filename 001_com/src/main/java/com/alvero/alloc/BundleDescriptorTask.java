/*
 * For each WebBundleDescriptor, records its contextRoot string under its owning application. When
 * the descriptor has a class loader, that loader is added to the application's loader set.
 * ApplicationGroupTask reads both maps afterwards.
 */
package com.alvero.alloc;

import app.hash.IntMap;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class BundleDescriptorTask extends WebAppRoots.ClassNameTask {
    final IntMap contextRoots;
    final IntSetMap loaders;
    final WebAppRoots owner;

    BundleDescriptorTask(WebAppRoots root, IntMap contextRoots, IntSetMap loaders) {
        this.owner = root;
        this.contextRoots = contextRoots;
        this.loaders = loaders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "com.sun.enterprise.deployment.WebBundleDescriptor";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int bundle) {
        String context = this.owner.readString(bundle, "contextRoot", "");
        int app = this.owner.readRef(bundle, "application");
        // put replaces any earlier value, so when an application has several bundles, the last one
        // visited supplies the context root.
        this.contextRoots.put(app, context);
        int loader = this.owner.readRef(bundle, "classLoader");
        if (loader != 0) {
            this.loaders.add(app, loader);
        }
    }
}
