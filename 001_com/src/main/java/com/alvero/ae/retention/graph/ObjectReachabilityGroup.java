/*
 * Reachability group keyed by type refs: each marked object maps to the ClassName that owns it.
 * That name dominates the packages the marker's owner lists for it. The base class visits the
 * owner once per object and each of its packages once per object, summing retained sizes. Owners
 * and packages hit more than once then end up queued for measuring.
 */
package com.alvero.ae.retention.graph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.CachedTypeRef;
import com.alvero.allocation.MemPackage;

public final class ObjectReachabilityGroup extends ReachabilityGroup<CachedTypeRef> {
    public ObjectReachabilityGroup(@NotNull MemPartMarker graph) {
        super(graph);
    }

    @NotNull
    public CachedTypeRef getObjectAt(int object) {
        // objectAt(object).getOwner() gives the class name that owns the object at that index.
        ClassName className = memPart.objectAt(object).getOwner();
        if (className == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return className;
    }

    @NotNull
    protected CachedTypeRef[] getDominatedObjects(@NotNull CachedTypeRef className,
                                                 @NotNull MemPartMarker graph) {
        ClassName name = Preconditions2.requireInstance(className, ClassName.class);
        // The packages come from the marker's owner, not from memPart, so they depend on the
        // marker passed in.
        MemPackage[] packages = graph.getOwner().getPackages(name);
        if (packages == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return packages;
    }

    @Override
    @NotNull
    protected CachedTypeRef[] getDominated(@NotNull CachedTypeRef className,
                                                   @NotNull MemPartMarker graph) {
        CachedTypeRef[] objects = getDominatedObjects(className, graph);
        if (objects == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return objects;
    }

    @Override
    @NotNull
    protected CachedTypeRef getNodeAt(int node) {
        CachedTypeRef ref = getObjectAt(node);
        if (ref == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ref;
    }
}
