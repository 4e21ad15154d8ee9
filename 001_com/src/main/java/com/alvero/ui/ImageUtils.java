/*
 * Provides static helpers that convert AWT images to fully loaded BufferedImages, allocate
 * transparent images, flip, rotate, crop and recolour them. Most transforms first pass their input
 * through toBufferedImage, which requires the image to be completely loaded and otherwise copies
 * it into a fresh cleared image. The recolouring helpers instead wrap the source in a
 * FilteredImageSource with a per-pixel filter, so their result is a Toolkit image rather than a
 * BufferedImage. applyAll chains any such image-to-image functions in list order.
 */
package com.alvero.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.RGBImageFilter;
import java.util.List;
import java.util.function.Function;

import javax.swing.GrayFilter;

import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class ImageUtils {

    /**
     * Shared observer for size and load queries; returning false tells AWT that no further updates
     * for the image are wanted.
     */
    @NotNull
    private static final ImageObserver NO_OBSERVER = (img, infoflags, x, y, width, height) -> false;

    public static boolean isAllBitsSet(int flags2) {
        return (flags2 & ImageObserver.ALLBITS) != 0;
    }

    /**
     * checkImage with -1, -1 asks about the image at its natural size; Checks.fail is called
     * unless its load status has ALLBITS, meaning every pixel is present.
     */
    public static void ensureLoaded(@NotNull Image image) {
        if (!isAllBitsSet(Toolkit.getDefaultToolkit().checkImage(image, -1, -1, NO_OBSERVER))) {
            Checks.fail();
        }
    }

    /**
     * An input that is already a BufferedImage is returned as is, not copied, so changes to the
     * result also change the input.
     */
    @NotNull
    public static BufferedImage toBufferedImage(@NotNull Image img) {
        ensureLoaded(img);
        if (img instanceof BufferedImage) {
            BufferedImage bufferedImage = (BufferedImage) img;
            return bufferedImage;
        } else {
            // The copy starts fully transparent, so transparent areas of the source stay
            // transparent.
            BufferedImage image = createCheckedImage(img.getWidth(NO_OBSERVER), img.getHeight(NO_OBSERVER));
            Graphics g = image.createGraphics();
            g.drawImage(img, 0, 0, NO_OBSERVER);
            return image;
        }
    }

    /**
     * Width and height must both be positive, otherwise Checks.fail is called; the returned image
     * is not cleared.
     */
    @NotNull
    public static BufferedImage createCompatibleImage(int width, int height) {
        if (width <= 0) Checks.fail();
        if (height <= 0) Checks.fail();
        // With no display there is no screen configuration to match, so a plain ABGR image with an
        // alpha channel is used.
        if (GraphicsEnvironment.isHeadless()) {
            return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        }
        BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(
                width, height,
                Transparency.TRANSLUCENT);
        return image;
    }

    @NotNull
    public static BufferedImage createImage(int width, int height) { return createCheckedImage(width, height); }

    /**
     * Allocates through createCompatibleImage, then erases every pixel so the image starts fully
     * transparent.
     */
    @NotNull
    public static BufferedImage createCheckedImage(int width, int height) {
        BufferedImage image = createCompatibleImage(width, height);
        clearImage(image);
        return image;
    }

    public static void clearImage(@NotNull BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        try {
            // Alpha 0 gives a transparent fill; Src compositing replaces existing pixels with it,
            // erasing them.
            graphics.setComposite(AlphaComposite.Src);
            graphics.setColor(new Color(0, 0, 0, 0));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        } finally {
            graphics.dispose();
        }
    }

    /**
     * Returns a flipped image (left-to-right).
     */
    @NotNull
    public static BufferedImage flipHorizontal(@NotNull Image image) {
        BufferedImage src = toBufferedImage(image);
        int w = src.getWidth();
        int h = src.getHeight();
        // No clearing is needed because the loops below write every one of the w*h pixels.
        BufferedImage dst = createCompatibleImage(w, h);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                dst.setRGB(w - x - 1, y, src.getRGB(x, y));
            }
        }
        return dst;
    }

    /**
     * Returns a flipped image (top-to-bottom).
     */
    @NotNull
    public static BufferedImage flipVertical(@NotNull Image image) {
        BufferedImage src = toBufferedImage(image);
        int w = src.getWidth();
        int h = src.getHeight();
        BufferedImage dst = createCompatibleImage(w, h);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                dst.setRGB(x, h - y - 1, src.getRGB(x, y));
            }
        }
        return dst;
    }

    /**
     * Returns the image transposed and then flipped left-to-right.
     */
    @NotNull
    public static BufferedImage rotate90(@NotNull Image image) {
        BufferedImage src = toBufferedImage(image);
        int w = src.getWidth();
        int h = src.getHeight();
        // The target has swapped dimensions; after the transpose and the flip, a 3x2 source's
        // top-left pixel (0,0) lands at (1,0), the top-right of the 2x3 result, giving a clockwise
        // quarter turn.
        BufferedImage dst = createCompatibleImage(h, w);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                dst.setRGB(y, x, src.getRGB(x, y));
        dst = flipHorizontal(dst);
        return dst;
    }

    @NotNull
    public static BufferedImage partialCopy(@NotNull Image image, float wFraction, float hFraction) {
        BufferedImage src = toBufferedImage(image);
        int w = src.getWidth();
        int h = src.getHeight();
        // For a 10x10 image with both fractions 0.5, maxWidth and maxHeight are 5; only pixels
        // with x >= 5 and y >= 5, the bottom-right quadrant, are skipped and stay transparent.
        int maxWidth = Math.round(w * wFraction);
        int maxHeight = Math.round(h * hFraction);

        BufferedImage dst = createCheckedImage(w, h);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (x >= maxWidth && y >= maxHeight) continue;
                dst.setRGB(x, y, src.getRGB(x, y));
            }
        }
        return dst;
    }

    @NotNull
    public static Image tint(@NotNull Image image, @NotNull Color tint) {
        // The result is produced lazily from the source's producer, so image does not have to be
        // loaded first.
        FilteredImageSource filtered = new FilteredImageSource(image.getSource(), new ColorTintFilter(tint));
        return Toolkit.getDefaultToolkit().createImage(filtered);
    }

    public static Image mask(@NotNull Image image, @NotNull Image mask) {
        ensureLoaded(image);
        ensureLoaded(mask);
        // The mask is read at the same coordinates as each source pixel, so both images must have
        // equal width and height, otherwise Checks.fail is called.
        if (image.getWidth(NO_OBSERVER) != mask.getWidth(NO_OBSERVER)) Checks.fail();
        if (image.getHeight(NO_OBSERVER) != mask.getHeight(NO_OBSERVER)) Checks.fail();
        BufferedImage img = toBufferedImage(mask);
        FilteredImageSource filtered = new FilteredImageSource(image.getSource(), new ImageMaskFilter(img));
        return Toolkit.getDefaultToolkit().createImage(filtered);
    }

    @NotNull
    public static Image disabledImage(@NotNull Image image) {
        return GrayFilter.createDisabledImage(image);
    }

    /**
     * Simple RGBImageFilter which tints the whole image with the given color.
     */
    private static final class ColorTintFilter extends RGBImageFilter {

        private final int tintRgb;

        public ColorTintFilter(@NotNull Color tint) {
            super();
            tintRgb = tint.getRGB();
            // filterRGB ignores x and y, so filtering only the palette of an indexed image gives
            // the same result as filtering every pixel.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            // Keeps the tint's RGB and multiplies the two alphas: a tint alpha of 128 over a pixel
            // alpha of 255 gives 128*255/255 = 128, and a transparent pixel stays transparent.
            int resRgb = tintRgb & 0x00ffffff | Math.min((tintRgb >> 24 & 0xff) * (rgb >> 24 & 0xff) / 255, 255) << 24;
            return resRgb;
        }
    }

    /**
     * Simple RGBImageFilter which takes the pixels of the given BufferedImage,
     * scaling their alpha by the alpha of the filtered image.
     */
    private static final class ImageMaskFilter extends RGBImageFilter {
        @NotNull
        private final BufferedImage mask;

        public ImageMaskFilter(@NotNull BufferedImage mask) {
            super();
            this.mask = mask;
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            // canFilterIndexColorModel is left at its default, so each pixel is filtered with its
            // real coordinates, which this lookup needs.
            final int maskRgb = mask.getRGB(x, y);
            final int resRgb = maskRgb & 0x00ffffff | Math.min((maskRgb >> 24 & 0xff) * (rgb >> 24 & 0xff) / 255, 255) << 24;
            return resRgb;
        }
    }

    /**
     * @param functions list of [image -> new image] functions to apply to an image
     */
    @NotNull
    public static Image applyAll(@NotNull Image image, @NotNull List<? extends Function<Image, Image>> functions) {
        // Each function receives the previous function's result; an empty list returns image
        // unchanged.
        Image img = image;
        for (Function<Image, Image> f : functions) img = f.apply(img);
        return img;
    }
}
