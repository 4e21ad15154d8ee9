/*
 * Holds one setting, a heap sampling interval defaulting to 131072, for a heap-sampling allocation
 * profiling action.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.UiLabel;

public class StartAllocationProfilingHeapSamplingAction
extends Action {
    @UiLabel(value="Heap sampling interval")
    public int myHeapSamplingInterval = 131072;
}
