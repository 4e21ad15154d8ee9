package com.alvero.injection;

/**
 * Told when the application process exits.
 */
@FunctionalInterface
public interface ExitListener {
    /**
     * No exit code or cause is passed; only the fact of exiting is reported.
     */
    void onExit();
}
