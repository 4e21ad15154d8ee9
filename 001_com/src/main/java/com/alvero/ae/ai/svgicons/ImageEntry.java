/*
 * Pairs an image with the ScaleFactor it was produced for, as an immutable value with no logic of
 * its own.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;
import com.alvero.ae.theme.ScaleFactor;

import java.awt.Image;

public class ImageEntry {
    @NotNull
    private final Image image;
    @NotNull
    private final ScaleFactor source;

    public ImageEntry(@NotNull Image image, @NotNull ScaleFactor source) {
        this.image = image;
        this.source = source;
    }

    @NotNull
    public Image getImage() {
        return this.image;
    }

    @NotNull
    public ScaleFactor getSource() {
        return this.source;
    }
}
