/*
 * For each WebInjectionContainer, adds an entry from the value of its lower-case classloader field
 * to the container, in the holders map that collectLoaderHolders builds. Containers whose loader
 * is zero are skipped.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class WebInjectionTask extends WebAppRoots.ClassNameTask {
    final IntSetMap holders;
    final WebAppRoots owner;

    WebInjectionTask(WebAppRoots root, IntSetMap holders) {
        this.owner = root;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "org.jboss.as.web.deployment.WebInjectionContainer";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int container) {
        int loader = this.owner.readRef(container, "classloader");
        if (loader != 0) {
            this.holders.add(loader, container);
        }
    }
}
