/*
 * Highlights one target within a comparison scope. Each index in the scope is resolved to a
 * Reachable through the factory's shared source. The index is marked when that Reachable equals
 * the target or, if the source asks for referrers, when the target appears among its referrers.
 * applyTo scans the full scope, and combine does the same but passes over indices already held by
 * an excluded marker. Both finish by adding the whole scope to the marker, and title and
 * description also come from the shared source.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ChunkedRunner;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.ui.ComparableDescribable;
import com.alvero.ae.retention.graph.Reachable;

import java.util.Objects;

class InstanceHighlighter implements ComparableDescribable {
    final Reachable target;
    final InstanceHighlighterFactory outer;

    /**
     * outer is checked for null because every method reaches the source through it; target is
     * stored without a check.
     */
    InstanceHighlighter(InstanceHighlighterFactory outer, Reachable target) {
        this.target = target;
        Objects.requireNonNull(outer);
        this.outer = outer;
    }

    @Override
    public String getTitle() {
        return this.outer.source.titleOf(this.target);
    }

    @Override
    public String getDescription() {
        return this.outer.source.descriptionOf(this.target);
    }

    @Override
    public void applyTo(@NotNull MemPartMarker marker) {
        if(marker == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Read once before the run, so every index in the scope is tested under the same
            // referrer setting.
            boolean includeReferrers = this.outer.source.includeReferrers();
            (new ChunkedRunner() {
                @Override
                protected boolean processIndex(int index) {
                    Reachable reachable = InstanceHighlighter.this.outer.source.reachableAt(index);
                    // Equality is tried first; the referrer array is fetched and searched only
                    // when includeReferrers is set and the index is not the target itself.
                    if(reachable.equals(target) || includeReferrers && ArrayUtil.containsObject(InstanceHighlighter.this.outer.source.referrersOf(reachable), target)) {
                        marker.mark(index);
                    }

                    return true;
                }
            }).forEachRange(this.outer.source.scope);
            marker.addAll(this.outer.source.scope);
        }
    }

    @Override
    public void combine(@NotNull MemPartMarker marker, @NotNull MemPartMarker excluded) {
        if(marker == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(excluded == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            boolean includeReferrers = this.outer.source.includeReferrers();
            (new ChunkedRunner() {
                @Override
                protected boolean processIndex(int index) {
                    // Excluded indices return before any lookup, so this call never marks them.
                    if(excluded.contains(index)) {
                        return true;
                    } else {
                        Reachable reachable = InstanceHighlighter.this.outer.source.reachableAt(index);
                        if(reachable.equals(target) || includeReferrers && ArrayUtil.containsObject(InstanceHighlighter.this.outer.source.referrersOf(reachable), target)) {
                            marker.mark(index);
                        }

                        return true;
                    }
                }
            }).forEachRange(this.outer.source.scope);
            marker.addAll(this.outer.source.scope);
        }
    }
}
