/*
 * Picks the scale Router. Any non-UI mode gets a no-op instance. Otherwise the current operating
 * system's implementation is returned, and an unrecognised platform throws RuntimeException.
 */
package com.alvero.ae.theme.scale;

import com.alvero.support.Platform;
import com.alvero.annotations.NotNull;
import com.alvero.injection.UiMode;

public final class UiScaleFactory {

    public static @NotNull Router create(@NotNull UiMode uiMode) {
        if (uiMode != UiMode.UI) {
            return new NoopUiScale();
        }
        return createForPlatform(Platform.getCurrent());
    }

    private static @NotNull Router createForPlatform(@NotNull Platform platform) {
        return switch (platform) {
            case MAC -> new MacUiScale();
            case LINUX -> new LinuxUiScale();
            case WINDOWS -> new WindowsUiScale();
            default -> throw new RuntimeException("Unknown OS=" + platform);
        };
    }
}
