package com.alvero;

/**
 * Switches of the UI's behaviour that are off unless something turns them on.
 */
public final class Flags {
    /** A right click on a tab of a closable tab pane beeps instead of being passed on. */
    public static boolean beepOnRightClick;

    /**
     * Holds static switches only, so it is never instantiated.
     */
    private Flags() {
    }
}
