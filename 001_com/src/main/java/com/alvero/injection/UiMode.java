/*
 * Run modes; under HEADLESS, AppLauncher.start skips the window and desktop setup.
 */
package com.alvero.injection;

public enum UiMode {
    HEADLESS,
    UI
}
