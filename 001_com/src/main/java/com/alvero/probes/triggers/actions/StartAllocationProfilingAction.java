/*
 * Plain settings holder for a trigger action that starts allocation profiling; each public field
 * has a default value and a UiLabel text.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.UiLabel;

public class StartAllocationProfilingAction
extends Action {
    @UiLabel(value="Record allocation of all objects with at least this size (bytes)")
    public int mySizeLimit = 4096;
    @UiLabel(value="...and only each N-th object of a smaller size")
    public int myRecordEach = 10;
    @UiLabel(value="Estimated (sampled) stacks instead of exact stacks")
    public boolean mySampledAllocationProfiling = false;
}
