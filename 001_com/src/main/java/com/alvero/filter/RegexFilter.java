/*
 * Selects every id whose class descriptor fully matches a regular expression. With recurse set, a
 * class also matches when its superclass chain matches, or when any class id listed among its
 * constant indices matches.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.RegexFactory;

import java.util.regex.Matcher;

public final class RegexFilter extends Filter {
    @NotNull
    private final Matcher matcher;
    private final boolean recurse;

    public RegexFilter(@NotNull String regexPattern, boolean recurse) {
        this.matcher = RegexFactory.compile(regexPattern);
        this.recurse = recurse;
    }

    @NotNull
    public Matcher getMatcher() {
        return this.matcher;
    }

    /**
     * Results are not cached, so the superclass chain and constant entries are walked again for
     * each class id checked. A superclass id of 0 ends the chain.
     */
    private boolean matchesInContext(@NotNull Heap heap, int classId) {
        ClassMetadata classMetadata = heap.getClassMetadata(classId);
        String name = classMetadata.getDescriptor();
        if(this.matcher.reset(name).matches()) {
            return true;
        }
        if(!this.recurse) {
            return false;
        }
        int superId = classMetadata.getSuperId();
        if(superId != 0 && this.matchesInContext(heap, superId)) {
            return true;
        }
        for(int i = 0; i < classMetadata.getConstantCount(); ++i) {
            int cpId = classMetadata.getConstantIndex(i);
            if(this.matchesInContext(heap, cpId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MemPartMarker evaluate(@NotNull Heap heap) {
        // The class marker is closed when evaluation ends, while the returned result marker stays
        // open for the caller.
        try(MemPartMarker matchingClasses = heap.newMarker()) {
            for(int classId : heap.getClassIds()) {
                if(this.matchesInContext(heap, classId)) {
                    matchingClasses.mark(classId);
                }
            }
            MemPartMarker result = heap.newMarker();
            int capacity = heap.getIdSpace().getCapacity();
            // Id 0 is skipped; every other id in the id space is marked when its class id was
            // marked above.
            for(int i = 1; i < capacity; ++i) {
                if(matchingClasses.get(heap.getClassIdOf(i))) {
                    result.mark(i);
                }
            }

            return result;
        }
    }
}
