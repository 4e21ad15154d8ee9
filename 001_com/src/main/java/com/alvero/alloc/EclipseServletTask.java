/*
 * Reads one configured reference field from every instance of one configured class and maps the
 * referenced object to that instance. scanDeployments builds four of these over one shared map,
 * one for each class-and-field pair, before handing the map to EclipseGroupTask.
 */
package com.alvero.alloc;

import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

class EclipseServletTask extends WebAppRoots.ClassNameTask {
    final String className;
    final String fieldName;
    final IntSetMap holders;
    final WebAppRoots owner;

    EclipseServletTask(WebAppRoots root, String className, String fieldName, IntSetMap holders) {
        this.owner = root;
        this.className = className;
        this.fieldName = fieldName;
        this.holders = holders;
        root.super();
    }

    @Override // com.alvero.alloc.WebAppRoots.ClassNameTask
    @NotNull
    String targetClassName() {
        return this.className;
    }

    @Override // com.alvero.alloc.WebAppRoots.ScanTask
    void visit(int servlet) {
        int subject = this.owner.readRef(servlet, this.fieldName);
        if (subject != 0) {
            this.holders.add(subject, servlet);
        }
    }
}
