/*
 * From each JspServlet, follows the context field three times through two intermediate objects.
 * The servlet and both intermediates are then recorded under the final object in holders.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class JspServletTask extends WebAppRoots.ClassNameTask {
    final IntSetMap holders;
    final WebAppRoots owner;

    JspServletTask(WebAppRoots root, IntSetMap holders) {
        this.owner = root;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return "org.apache.jasper.servlet.JspServlet";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int servlet) {
        int serverContext = this.owner.readRef(servlet, "context");
        int runtimeContext = this.owner.readRef(serverContext, "context");
        int context = this.owner.readRef(runtimeContext, "context");
        // Only the last hop is checked for zero. Any exception raised along the chain is dropped
        // by the ScanTask loop, which skips just this servlet.
        if (context != 0) {
            this.holders.add(context, serverContext);
            this.holders.add(context, runtimeContext);
            this.holders.add(context, servlet);
        }
    }
}
