/*
 * For each Application instance whose classLoader field is non-zero, adds an entry from that
 * loader to the application in holders. collectLoaderHolders fills this map with this task and
 * three similar ones, then passes it to both scanLoaders passes.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ApplicationTask extends WebAppRoots.ClassNameTask {
    final IntSetMap holders;
    final WebAppRoots owner;

    ApplicationTask(WebAppRoots root, IntSetMap holders) {
        this.owner = root;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "com.sun.enterprise.deployment.Application";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int application) {
        int loader = this.owner.readRef(application, "classLoader");
        if (loader != 0) {
            this.holders.add(loader, application);
        }
    }
}
