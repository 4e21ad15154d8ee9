/*
 * Reachability group keyed by node refs: a node maps to its Module, and each Module dominates
 * exactly one entry, the AppDomain the heap reports for it. The base class sums retained sizes
 * over these mappings. A domain reached from several modules therefore collects the sizes of all
 * of them and is queued for measuring.
 */
package com.alvero.ae.retention.graph;

import com.alvero.allocation.AppDomain;
import com.alvero.allocation.CachedNodeRef;
import com.alvero.allocation.Module;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.MemPartMarker;

public final class ClassReachabilityGroup extends ReachabilityGroup<CachedNodeRef> {
    public ClassReachabilityGroup(@NotNull MemPartMarker graph) {
        super(graph);
    }

    @NotNull
    public Module getClassAt(int clazz) {
        Module klass = memPart.getModule(clazz);
        if (klass == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return klass;
    }

    @NotNull
    protected CachedNodeRef[] getDominatedClasses(@NotNull CachedNodeRef klass, @NotNull MemPartMarker graph) {
        // The ref is expected to be a Module, which is the only kind getNodeAt produces for this
        // group.
        Module kls = Preconditions2.requireInstance(klass, Module.class);
        // Each module yields exactly one dominated entry, its domain, stored in an array typed as
        // CachedNodeRef.
        AppDomain[] domains = { memPart.getDomain(kls) };
        if (domains == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return domains;
    }

    @Override
    @NotNull
    protected CachedNodeRef[] getDominated(@NotNull CachedNodeRef ref, @NotNull MemPartMarker graph) {
        CachedNodeRef[] classes = getDominatedClasses(ref, graph);
        if (classes == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return classes;
    }

    @Override
    @NotNull
    protected CachedNodeRef getNodeAt(int node) {
        Module klass = getClassAt(node);
        if (klass == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return klass;
    }
}
