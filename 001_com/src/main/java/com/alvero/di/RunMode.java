package com.alvero.di;

/**
 * Represents the mode in which the profiler runs.
 */
public enum RunMode {
    /**
     * HEADLESS makes start() return right after the EULA and license checks.
     */
    HEADLESS,
    UI;
}
