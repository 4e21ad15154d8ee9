/*
 * Names the four severities a notification can have and pairs each with a ThemeAwareColor made of
 * one pale and one dark tone, which NotificationRenderer uses as the card background.
 */
package com.alvero.ak.notification;

import com.alvero.ui.ThemeAwareColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public enum Level {

    DANGER(
            new ThemeAwareColor(
                    new Color(245, 216, 219),
                    new Color(128, 58, 59)
            )
    ),

    INFO(
            new ThemeAwareColor(
                    new Color(212, 236, 241),
                    new Color(64, 69, 87)
            )
    ),

    SUCCESS(
            new ThemeAwareColor(
                    new Color(215, 237, 218),
                    new Color(50, 83, 55)
            )
    ),

    WARNING(
            new ThemeAwareColor(
                    new Color(253, 243, 206),
                    new Color(91, 75, 69)
            )
    );

    /**
     * Fixed per constant and shared by every notification of that level.
     */
    @NotNull
    private final ThemeAwareColor colors;

    Level(@NotNull ThemeAwareColor colors) {
        this.colors = colors;
    }

    @NotNull
    public ThemeAwareColor getColors() {
        return colors;
    }

}
