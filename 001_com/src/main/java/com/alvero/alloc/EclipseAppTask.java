/*
 * Maps the _context object of each org.eclipse.jetty.deploy.App to the App itself, skipping Apps
 * whose _context is zero. scanDeployments passes the filled map to EclipseGroupTask.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class EclipseAppTask extends WebAppRoots.ClassNameTask {
    final IntSetMap apps;
    final WebAppRoots owner;

    EclipseAppTask(WebAppRoots root, IntSetMap apps) {
        this.owner = root;
        this.apps = apps;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "org.eclipse.jetty.deploy.App";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int app) {
        int context = this.owner.readRef(app, "_context");
        if (context != 0) {
            this.apps.add(context, app);
        }
    }
}
