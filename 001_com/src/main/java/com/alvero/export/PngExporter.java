/*
 * Renders a Slot into a PNG file. writeToFile opens a buffered file stream. write then sizes an
 * image to the slot's width and the height of its visible rows, paints the slot into it through
 * EventDispatch.runOnEventThread and encodes it with ImageIO. The try-with-resources block closes
 * the stream whether encoding succeeds or throws.
 */
package com.alvero.export;

import com.alvero.ak.render.Slot;
import com.alvero.util2.EventDispatch;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class PngExporter {

    @SneakyThrows
    public static void writeToFile(@NotNull final Slot<?> slot, @NotNull final File file) {
        if (slot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (file == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
           write(slot, outputStream);
        }
    }

    @SneakyThrows
    private static void write(@NotNull final Slot<?> slot, @NotNull final OutputStream outputStream) {
        if (slot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (outputStream == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final Dimension size = slot.getSize();
        final int visibleRowsHeight = slot.getRows().getVisibleHeight();

        final BufferedImage bufferedImage = ExportHelper.createImage(size.width, visibleRowsHeight);
        final Graphics graphics = bufferedImage.createGraphics();
        // Paints only the bottom visible part of the slot
        EventDispatch.runOnEventThread(() -> {
            // Example: a slot 800 high with 300 visible rows gives n = 500. Translating by -500
            // maps slot row 500 to image row 0, and the clip limits painting to slot rows 500 to
            // 799.
            final int n = size.height - visibleRowsHeight;
            graphics.translate(0, -n);
            graphics.setClip(0, n, size.width, visibleRowsHeight);
            slot.paint(graphics);
        });
        graphics.dispose();

        ImageIO.write(bufferedImage, "png", outputStream);
    }
}
