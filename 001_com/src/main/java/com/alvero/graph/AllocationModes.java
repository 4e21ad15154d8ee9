/*
 * Static helpers that classify an allocation profiling mode and turn it into user-facing text.
 * isRecordingMode says whether a mode is one of the three stack-recording kinds. describeMode
 * picks one or two lines of wording from the mode and from whether profiling is still running.
 * Both depend only on their arguments and keep no state.
 */
package com.alvero.graph;

import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.util2.UnsupportedOsException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_OFF;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;

public final class AllocationModes {

    /**
     * True only for exact stacks, sampled stacks and heap sampling. Off, object counting and any
     * other value give false.
     */
    public static boolean isRecordingMode(@NotNull AllocationProfilingMode mode) {
        return mode == ALLOC_MODE_EXACT_STACKS
                || mode == ALLOC_MODE_SAMPLED_STACKS
                || mode == ALLOC_MODE_HEAP_SAMPLING;
    }

    /**
     * A two-line result is one sentence split across both lines, not two separate messages. The
     * inProgress flag switches between present and past wording: heap sampling gives "...heap
     * sampling is in progress" while running and "...with heap sampling" afterwards. The lists
     * come from singletonList or Arrays.asList, so they cannot grow.
     */
    public static @NotNull List<String> describeMode(@NotNull AllocationProfilingMode mode, boolean inProgress) {
        final List<String> comments;
        if (ALLOC_MODE_OFF == mode) {
            if (inProgress) {
                comments = Collections.singletonList("Allocations are not being recorded");
            } else {
                comments = Collections.singletonList("Allocations were not recorded");
            }
        } else if (ALLOC_MODE_EXACT_STACKS == mode) {
            if (inProgress) {
                comments = Arrays.asList(new String[] {
                        "Object allocation profiling with",
                        "exact stacks is in progress"
                });
            } else {
                comments = Arrays.asList(new String[] {
                        "Object allocations were recorded",
                        "with exact stacks"
                });
            }
        } else if (ALLOC_MODE_HEAP_SAMPLING == mode) {
            if (inProgress) {
                comments = Arrays.asList(
                        "Object allocation profiling with",
                        "heap sampling is in progress"
                );
            } else {
                comments = Arrays.asList(
                        "Object allocations were recorded",
                        "with heap sampling"
                );
            }
        } else if (ALLOC_MODE_SAMPLED_STACKS == mode) {
            if (inProgress) {
                comments = Arrays.asList(
                        "Object allocation profiling with   ",
                        "estimated stacks is in progress"
                );
            } else {
                comments = Arrays.asList(
                        "Object allocations were recorded",
                        "with estimated stacks"
                );
            }
        } else if (ALLOC_MODE_OBJECT_COUNTING == mode) {
            if (inProgress) {
                comments = Arrays.asList(
                        "Object allocation counting",
                        "is in progress"
                );
            } else {
                comments = Collections.singletonList(
                        "Object allocations were counted"
                );
            }
        } else {
            // A mode outside the five handled values is rejected with an exception instead of
            // getting an empty description.
            throw new UnsupportedOsException(mode);
        }
        return comments;
    }
}
