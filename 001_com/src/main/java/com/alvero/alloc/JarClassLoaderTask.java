/*
 * Maps the object in each JarClassLoader's classLoader field to that JarClassLoader, skipping zero
 * references. scanWebApps hands the result to WebSphereGroupTask as servletWrapperWithLoaders.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class JarClassLoaderTask extends WebAppRoots.ClassNameTask {
    final IntSetMap holders;
    final WebAppRoots owner;

    JarClassLoaderTask(WebAppRoots root, IntSetMap holders) {
        this.owner = root;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "com.ibm.ws.classloader.JarClassLoader";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int loader) {
        int subject = this.owner.readRef(loader, "classLoader");
        if (subject != 0) {
            this.holders.add(subject, loader);
        }
    }
}
