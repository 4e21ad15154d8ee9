/*
 * For each DefaultInstanceManager whose classLoader field is non-zero, adds an entry from that
 * loader to the manager in the shared holders map that collectLoaderHolders builds.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class InstanceManagerTask extends WebAppRoots.ClassNameTask {
    final IntSetMap holders;
    final WebAppRoots owner;

    InstanceManagerTask(WebAppRoots root, IntSetMap holders) {
        this.owner = root;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "org.apache.catalina.core.DefaultInstanceManager";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int instanceManager) {
        int loader = this.owner.readRef(instanceManager, "classLoader");
        if (loader != 0) {
            this.holders.add(loader, instanceManager);
        }
    }
}
