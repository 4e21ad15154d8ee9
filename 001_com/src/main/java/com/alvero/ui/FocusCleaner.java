/*
 * Clears stale Swing keyboard focus once, one second after scheduleFocusCleanup is called, on the
 * event dispatch thread through a non-repeating Swing Timer, and only if no menu selection is open
 * at that moment. The cleanup clears the global focus owner, uses reflection to null a permanent
 * focus owner that is no longer showing and the static pending focus owner, then clears the global
 * focus owner again. Reflection failures are swallowed.
 */
package com.alvero.ui;

import com.alvero.support.NativeFieldAccessor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

public final class FocusCleaner {
    public static void scheduleFocusCleanup() {
        Timer timer = new Timer(1000, e -> {
            // An empty selected path means no menu is open; otherwise the cleanup is skipped and
            // not retried.
            if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
                clearStaleFocus();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    private static void clearStaleFocus() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();

        // Drop a permanent focus owner that is no longer showing
        try {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component permanentFocusOwner = kfm.getPermanentFocusOwner();
            if (permanentFocusOwner != null && !permanentFocusOwner.isShowing()) {
                new NativeFieldAccessor<>(KeyboardFocusManager.class, "permanentFocusOwner").set(kfm, null);
            }
        } catch (Exception e) {
            // reflective access failures are ignored
        }

        // Reset the static pending focus owner
        try {
            new NativeFieldAccessor<>(KeyboardFocusManager.class, "newFocusOwner").set(null, null);
        } catch (Exception e) {
            // reflective access failures are ignored
        }

        
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }
}
