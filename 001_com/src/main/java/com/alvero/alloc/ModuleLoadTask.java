/*
 * Groups ModuleLoadService modules by their module class loader. If the loader already lies in an
 * existing group, the module is added to that group. Otherwise a new group is started from the
 * module, its loader and the loaders mapped under that loader, and it is named from the
 * identifier's name field.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class ModuleLoadTask extends WebAppRoots.GroupTask {
    final IntSetMap loaderHolders;
    final WebAppRoots owner;

    ModuleLoadTask(WebAppRoots root, IntSetMap loaderHolders) {
        this.owner = root;
        this.loaderHolders = loaderHolders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    @NotNull
    String targetClassName() {
        return "org.jboss.as.server.moduleservice.ModuleLoadService";
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int service) {
        int module = this.owner.readRef(service, "module");
        if (module == 0) {
            return;
        }
        int loader = this.owner.readRef(module, "moduleClassLoader");
        if (loader == 0) {
            return;
        }
        // Flushing makes every submitted group visible to findEntry before the lookup.
        this.owner.batch.flush();
        WebAppGroup entry = this.owner.findEntry(loader);
        if (!entry.isUnattached()) {
            if (entry.application == null) {
                // Every entry is expected to carry a non-null application set, and Checks.fail
                // handles the breach.
                Checks.fail();
            }
            entry.application.markIfInRange(module);
            return;
        }
        HeapMarker group = newRootSet(module);
        linkRoots(group, loader);
        linkRoots(group, this.loaderHolders.valuesFor(loader));
    }

    @Override // com.alvero.alloc.WebAppRoots.GroupTask
    void collectRoots(int service, @NotNull HeapMarker roots) {
        // The key passed in is the module that was given to newRootSet, so identifier is read from
        // the module rather than from the service.
        int identifier = this.owner.readRef(service, "identifier");
        String name = this.owner.readString(identifier, "name", "<Name undefined>");
        this.owner.addEntry(roots, name, "");
    }
}
