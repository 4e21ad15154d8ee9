/*
 * Maps the appCtx object of each WebAppModule to that module, skipping zero references.
 * ApplicationContextTask receives this map as resourceIds and marks those modules into the
 * application context's root set.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class WebAppModuleTask extends WebAppRoots.ClassNameTask {
    final IntSetMap servletCtxs;
    final WebAppRoots owner;

    WebAppModuleTask(WebAppRoots root, IntSetMap servletCtxs) {
        this.owner = root;
        this.servletCtxs = servletCtxs;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "weblogic.servlet.internal.WebAppModule";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int module) {
        int appCtx = this.owner.readRef(module, "appCtx");
        if (appCtx != 0) {
            this.servletCtxs.add(appCtx, module);
        }
    }
}
