/*
 * Blends two colors by the progress it receives from an Animator. The static interpolate does the
 * per-channel math and is also used by GradientTween. getColor recomputes the blend on every call
 * from the stored progress and the current ends, so the setters take effect on the next paint.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.awt.Color;

public final class ColorTween implements AnimationListener {

    @NotNull
    private Color start;
    @NotNull
    private Color end;

    private double progress;


    public ColorTween(@NotNull Color start, @NotNull Color end) {
        this.start = start;
        this.end = end;
    }

    public ColorTween(@NotNull Animator animator, @NotNull Color start, @NotNull Color end) {
        this(start, end);
        animator.addListener(this);
    }

    @NotNull
    static Color interpolate(double t, @NotNull Color a, @NotNull Color b) {
        Color result;
        if (t == 0) {
            result = a;
        } else if (t == 1.0) {
            result = b;
        } else {
            int red = a.getRed() + Utils.roundToInt(t * (b.getRed() - a.getRed()));
            int green = a.getGreen() + Utils.roundToInt(t * (b.getGreen() - a.getGreen()));
            int blue = a.getBlue() + Utils.roundToInt(t * (b.getBlue() - a.getBlue()));
            int alpha = a.getAlpha() + Utils.roundToInt(t * (b.getAlpha() - a.getAlpha()));
            result = new Color(red, green, blue, alpha);
        }
        return result;
    }

    @Override
    public void setProgress(double progress) {
        this.progress = progress;
    }

    @NotNull
    public final Color getColor() {
        return interpolate(progress, start, end);
    }

    public final void setStartColor(@NotNull Color start) {
        this.start = start;
    }

    public final void setEndColor(@NotNull Color end) {
        this.end = end;
    }
}
