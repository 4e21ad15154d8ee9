/*
 * Maps each ServletWrapperImpl's context object to the wrapper, ignoring wrappers whose context is
 * zero. scanWebApps passes this map on to WebSphereGroupTask.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ServletWrapperTask extends WebAppRoots.ClassNameTask {
    final IntSetMap apps;
    final WebAppRoots owner;

    ServletWrapperTask(WebAppRoots root, IntSetMap apps) {
        this.owner = root;
        this.apps = apps;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "com.ibm.ws.webcontainer.servlet.ServletWrapperImpl";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int wrapper) {
        int context = this.owner.readRef(wrapper, "context");
        if (context != 0) {
            this.apps.add(context, wrapper);
        }
    }
}
