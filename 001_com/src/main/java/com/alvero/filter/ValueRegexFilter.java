/*
 * Marks each id whose generation description, found through getStringId, fully matches a regular
 * expression. Without profile data the returned marker is empty.
 */
package com.alvero.filter;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfileData;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.RegexFactory;
import com.alvero.support.Utils;

import java.util.regex.Matcher;

public final class ValueRegexFilter extends Filter {
    @NotNull
    private final Matcher matcher;

    public ValueRegexFilter(@NotNull String pattern) {
        this.matcher = RegexFactory.compile(pattern);
    }

    @Override
    public MemPartMarker evaluate(@NotNull Heap heap) {
        MemPartMarker marker = heap.newMarker();
        if (heap.hasProfile()) {
            ProfileData data = heap.getProfileData();
            // Caches the match result per generation id, so each description is built and matched
            // only once even when many ids share it.
            IntObjectMap matches = new IntObjectMap();

            int capacity = heap.getIdSpace().getCapacity();
            // Id 0 is skipped. For example, if ids 5 and 9 share generation id 3, only id 5 runs
            // the matcher and id 9 reuses the cached result.
            for (int i = 1; i < capacity; ++i) {
                int generationId = heap.getStringId(i);
                Boolean match = (Boolean) matches.get(generationId);
                if (match == null) {
                    String string = data.describeGeneration(generationId);
                    match = this.matcher.reset(string).matches();
                    matches.put(generationId, match);
                }
                if (match) {
                    marker.mark(i);
                }
            }
        } else {
            Utils.noOp();
        }
        return marker;
    }
}
