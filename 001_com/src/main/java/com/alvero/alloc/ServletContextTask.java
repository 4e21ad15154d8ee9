/*
 * Maps the appCtx object of each WebAppServletContext to that servlet context, skipping zero
 * references. ApplicationContextTask reads these lists to mark the contexts and, when exactly one
 * exists, to take its display name and path.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ServletContextTask extends WebAppRoots.ClassNameTask {
    final IntSetMap modules;
    final WebAppRoots owner;

    ServletContextTask(WebAppRoots root, IntSetMap modules) {
        this.owner = root;
        this.modules = modules;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "weblogic.servlet.internal.WebAppServletContext";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int context) {
        int module = this.owner.readRef(context, "appCtx");
        if (module != 0) {
            this.modules.add(module, context);
        }
    }
}
