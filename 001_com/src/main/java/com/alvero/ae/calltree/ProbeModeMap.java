/*
 * Holds a mutable map from probe name to activity mode, which each public constructor copies into
 * a fresh HashMap. The static diff compares two maps name by name and keeps only the names whose
 * mode changed. RangeEventsView uses it to reduce the probes dialog's edited copy to the entries
 * sent back to the agent.
 */
package com.alvero.ae.calltree;

import com.alvero.support.ArrayUtil;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.api.ProbeActivityMode;

import java.util.HashMap;

public final class ProbeModeMap {
    @NotNull
    private final HashMap<String, ProbeActivityMode> modesByName;

    /**
     * Starts empty and is reachable only inside the class, where diff uses it to build its result.
     */
    private ProbeModeMap() {
        modesByName = new HashMap<>();
    }

    public ProbeModeMap(@NotNull HashMap<String, ProbeActivityMode> modesByName) {
        this.modesByName = new HashMap<>(modesByName);
    }

    public ProbeModeMap(@NotNull ProbeModeMap other) {
        this.modesByName = new HashMap<>(other.modesByName);
    }

    @NotNull
    public HashMap<String, ProbeActivityMode> getModes() {
        // Returns the internal map itself, not a copy, so writes through it change this object.
        return modesByName;
    }

    @NotNull
    public String[] getNames() {
        // Name order follows the HashMap's key iteration and is unspecified, so callers must not
        // rely on it.
        return ArrayUtil.toStringArray(modesByName.keySet());
    }

    public boolean isEmpty() {
        return modesByName.isEmpty();
    }

    @NotNull
    public ProbeActivityMode getMode(@NotNull String name) {
        // An unknown name makes the lookup yield null, which goes to Checks.requireNonNull instead
        // of being returned.
        return Checks.requireNonNull(modesByName.get(name));
    }

    public void setMode(@NotNull String name, @NotNull ProbeActivityMode mode) {
        modesByName.put(name, mode);
    }

    /**
     * Walks only the names in after, so a name present only in before is dropped, and a name
     * missing from before fails in before.getMode. Since the modes are enum constants, != compares
     * identity. Example: before {a:ON, b:OFF} and after {a:ON, b:AUTO} give {b:AUTO}.
     */
    @NotNull
    public static ProbeModeMap diff(@NotNull ProbeModeMap before, @NotNull ProbeModeMap after) {
        ProbeModeMap result = new ProbeModeMap();
        for (String name : after.getNames()) {
            ProbeActivityMode existingMode = before.getMode(name);
            ProbeActivityMode newMode = after.getMode(name);
            if (existingMode != newMode) {
                result.setMode(name, newMode);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProbeModeMap)) return false;

        ProbeModeMap map = (ProbeModeMap) o;

        // Equality and hash depend only on the name-to-mode entries, so two maps built from the
        // same entries are equal.
        if (!modesByName.equals(map.modesByName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return modesByName.hashCode();
    }
}
