/*
 * Maps every Thread's contextClassLoader to that thread, skipping threads without one. scanLoaders
 * gives each pass a fresh map and hands it to ClassLoaderGroupTask.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ThreadContextTask extends WebAppRoots.ClassNameTask {
    final IntSetMap loaders;
    final WebAppRoots owner;

    ThreadContextTask(WebAppRoots root, IntSetMap loaders) {
        this.owner = root;
        this.loaders = loaders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "java.lang.Thread";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int thread) {
        int loader = this.owner.readRef(thread, "contextClassLoader");
        if (loader != 0) {
            this.loaders.add(loader, thread);
        }
    }
}
