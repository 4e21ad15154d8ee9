/*
 * Blends between two colors by an animation progress value, channel by channel, including alpha.
 * One constructor registers the blend with an Animator so that each frame's progress is stored;
 * the other leaves the blend to be driven by hand. The color is worked out on each getColor call
 * from the stored progress, so a new start or end color shows on the next read.
 */
package com.alvero.laf.metal;

import com.alvero.util2.MathUtils;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public final class ColorBlend implements ProgressListener {
    @NotNull
    private Color startColor;
    @NotNull
    private Color endColor;
    
    private double progress;
    
    public ColorBlend(@NotNull Color startColor, @NotNull Color endColor) {
        if (startColor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (endColor == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.startColor = startColor;
        this.endColor = endColor;
    }
    
    public ColorBlend(@NotNull Animator animator, @NotNull Color start, @NotNull Color end) {
        if (animator == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (start == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (end == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this(start, end);
        // Registers only after both colors are set, so the first progress report already has them.
        animator.addListener(this);
    }
    
    @NotNull
    static Color blend(double progress, @NotNull Color start, @NotNull Color end) {
        if (start == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (end == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        Color result;
        // At exactly 0 or 1 the given instance is returned unchanged; in between, a new Color is
        // built.
        if (progress == 0)
            result = start;
        else if (progress == 1)
            result = end;
        else {
            // Each channel moves by the rounded fraction of its distance, e.g. red 100 to 200 at
            // progress 0.3 gives 100 + 30 = 130. Progress outside 0..1 can push a channel past
            // 0..255, and the Color constructor then throws IllegalArgumentException.
            result = new Color(
                    start.getRed() + MathUtils.roundToInt(progress * (end.getRed() - start.getRed())),
                    start.getGreen() + MathUtils.roundToInt(progress * (end.getGreen() - start.getGreen())),
                    start.getBlue() + MathUtils.roundToInt(progress * (end.getBlue() - start.getBlue())),
                    start.getAlpha() + MathUtils.roundToInt(progress * (end.getAlpha() - start.getAlpha()))
            );
        }
        
        Color checked = result;
        if (checked == null) {
            //noinspection ConstantConditions
            throw new IllegalStateException("Method must not return null");
        }
        return checked;
    }
    
    @Override
    public void onProgress(double progress) {
        // Only stored here; the blending waits until getColor.
        this.progress = progress;
    }
    
    @NotNull
    public final Color getColor() {
        Color checked = blend(this.progress, startColor, endColor);
        if (checked == null) {
            //noinspection ConstantConditions
            throw new IllegalStateException("Method must not return null");
        }
        return checked;
    }
    
    public final void setStartColor(@NotNull Color startColor) {
        if (startColor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.startColor = startColor;
    }
    
    public final void setEndColor(@NotNull Color endColor) {
        if (endColor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.endColor = endColor;
    }
}
