/*
 * Marks every frame index whose method's "internal class name.method name" string contains a match
 * of the given regex, then widens the marks through HeapUtils.markAllReachable. Each method
 * ordinal is matched only once and the result cached, because many frame indexes share a method.
 * accept then answers membership from the finished marks.
 */
package com.alvero.ak.al.threadstacks;

import app.hash.IntMap;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.PooledBitMarker;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public final class MethodMarker {
    @NotNull
    private final PooledBitMarker marks;
    @NotNull
    final Matcher matcher;

    public MethodMarker(@NotNull SnapshotData snapshotData, @NotNull Matcher methodMatcher) {
        marks = snapshotData.getReader();
        matcher = methodMatcher;
        IntMap<Boolean> methodMatches = new IntMap<>();
        StringBuilder nameBuilder = new StringBuilder();
        FrameTable table = snapshotData.getReferenceTable();
        int capacity = marks.getCapacity();
        // Index 0 is skipped, as accept also rejects it. Methods flagged ownPseudo are never
        // marked here.
        for (int i = 1; i < capacity; i++) {
            Method method = table.getMethod(i);
            if (method.ownPseudo) {
                continue;
            }
            boolean matches;
            // The cache is keyed by method ordinal, so later frames of the same method reuse the
            // first regex result.
            Boolean cachedMatch = methodMatches.get(method.getOrdinal());
            if (cachedMatch != null) {
                matches = cachedMatch;
            } else {
                nameBuilder.setLength(0);
                nameBuilder.append(method.getClassName().getInternalName()).append('.').append(method.getName());
                // reset makes the shared matcher forget the previous input. find accepts a match
                // anywhere in the name, not only a full match.
                matches = methodMatcher.reset(nameBuilder).find();
                methodMatches.put(method.getOrdinal(), matches);
            }
            if (matches) {
                marks.mark(i);
            }
        }
        // Runs after direct marking, so accept also reports frames that this call adds to the
        // marks.
        HeapUtils.markAllReachable(snapshotData, marks);
    }

    @NotNull
    PooledBitMarker getMarks() {
        PooledBitMarker pooledBitMarker = marks;
        if (pooledBitMarker == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return pooledBitMarker;
    }

    public boolean accept(int frameIndex) {
        // Indexes of zero or below are always rejected, without consulting the marks.
        if (frameIndex <= 0 || !marks.isMarked(frameIndex)) {
            return false;
        }
        return true;
    }
}
