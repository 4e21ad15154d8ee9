/*
 * Static helpers that turn AWT images into translucent BufferedImages and derive new images from
 * them. Pixel transforms (flips, rotation, partial keeps) require the source to be fully loaded,
 * convert it with toBufferedImage, then copy pixels into a new image from createCompatibleImage or
 * the cleared createBufferedImage. Tinting and alpha masking instead return images produced lazily
 * from a FilteredImageSource with a per-pixel RGBImageFilter.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Color;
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

public final class ImageUtil {
	@NotNull
	private static final ImageObserver NO_OBSERVER = (img, infoflags, x, y, width, height) -> false;

	public static boolean hasAllBits(int data) {
		// same as ImageObserver.ALLBITS
		return (data & 32) != 0;
	}

	public static void waitForImage(@NotNull Image image) {
		// Only checks the status and does not block: with -1 sizes checkImage reports the image as
		// it is, and the precondition fails unless ALLBITS says it is completely loaded.
		Preconditions2.requireTrue(hasAllBits(Toolkit.getDefaultToolkit().checkImage(image, -1, -1, NO_OBSERVER)));
	}

	@NotNull
	public static BufferedImage toBufferedImage(@NotNull Image image) {
		waitForImage(image);

		if (image instanceof BufferedImage) {
			return (BufferedImage)image;
		} else {
			// Images that are not already buffered are copied by drawing them onto a new, fully
			// transparent image of the same size.
			BufferedImage bufferedImage = createBufferedImage(image.getWidth(NO_OBSERVER), image.getHeight(NO_OBSERVER));
			bufferedImage.createGraphics().drawImage(image, 0, 0, NO_OBSERVER);
			return bufferedImage;
		}
	}

	@NotNull
	public static BufferedImage createCompatibleImage(int width, int height) {
		Preconditions2.requirePositive(width);
		Preconditions2.requirePositive(height);

		// Without a screen there is no device configuration to ask, so a plain ABGR image with
		// alpha is made instead.
		if (GraphicsEnvironment.isHeadless()) {
			return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		} else {
			BufferedImage bufferedImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
			                                                 .createCompatibleImage(width, height, Transparency.TRANSLUCENT);
			return bufferedImage;
		}
	}

	@NotNull
	public static BufferedImage createImage(int width, int height) { return createBufferedImage(width, height); }

	@NotNull
	public static BufferedImage createBufferedImage(int width, int height) {
		BufferedImage bufferedImage = createCompatibleImage(width, height);
		clearImage(bufferedImage);
		return bufferedImage;
	}

	public static void clearImage(@NotNull BufferedImage image) {
		Graphics2D g = image.createGraphics();
		try {
			// Src replaces each pixel including its alpha; the default SrcOver would leave pixels
			// unchanged when painting a fully transparent color.
			g.setComposite(java.awt.AlphaComposite.Src);
			g.setColor(new Color(0, 0, 0, 0));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		} finally {
			g.dispose();
		}
	}

	@NotNull
	public static BufferedImage flipHorizontal(@NotNull Image image) {
		BufferedImage bufferedImage = toBufferedImage(image);
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		BufferedImage res = createCompatibleImage(w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Mirrors columns: with w = 4, column 0 goes to 3 and column 1 to 2.
				res.setRGB(w - x - 1, y, bufferedImage.getRGB(x, y));
			}
		}
		return res;
	}

	@NotNull
	public static BufferedImage flipVertical(@NotNull Image image) {
		BufferedImage bufferedImage = toBufferedImage(image);
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();
		BufferedImage res = createCompatibleImage(w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				res.setRGB(x, h - y - 1, bufferedImage.getRGB(x, y));
			}
		}
		return res;
	}

	@NotNull
	public static BufferedImage rotate90(@NotNull Image image) {
		BufferedImage bufferedImage = toBufferedImage(image);
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		// transposed image, so width and height swap
		BufferedImage res = createCompatibleImage(h, w);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				res.setRGB(y, x, bufferedImage.getRGB(x, y));
			}
		}
		// Transposing then mirroring rotates clockwise: pixel (x, y) ends at (h-1-y, x), so in a
		// 3x2 source the top-left pixel lands at (1, 0), the top-right of the 2x3 result.
		return flipHorizontal(res);
	}

	@NotNull
	public static BufferedImage keepTopLeft(@NotNull Image image, float xPercent, float yPercent) {
		BufferedImage bufferedImage = toBufferedImage(image);
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		// The arguments are fractions of the size: 0.3 of width 10 rounds to 3.
		int partialWidth = Math.round(xPercent * w);
		int partialHeight = Math.round(yPercent * h);

		BufferedImage res = createBufferedImage(w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Only the block where both x and y are past the bounds stays transparent; pixel
				// (5, 1) with partialHeight 2 is still kept because its row is above the bound.
				if (x >= partialWidth && y >= partialHeight) continue;
				res.setRGB(x, y, bufferedImage.getRGB(x, y));
			}
		}
		return res;
	}

	@NotNull
	public static BufferedImage keepBottomRight(@NotNull Image image, float xPercent, float yPercent) {
		BufferedImage bufferedImage = toBufferedImage(image);
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		int partialWidth = Math.round(xPercent * w);
		int partialHeight = Math.round(yPercent * h);

		BufferedImage res = createBufferedImage(w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// These bounds are inclusive: with partialWidth 3 and partialHeight 2, columns 0
				// to 3 of rows 0 to 2 stay transparent and everything else is copied.
				if (x <= partialWidth && y <= partialHeight) continue;
				res.setRGB(x, y, bufferedImage.getRGB(x, y));
			}
		}
		return res;
	}

	@NotNull
	public static Image tint(@NotNull Image image, @NotNull Color tintingColor) {
		// Filtering runs when the returned image is produced, not here.
		FilteredImageSource tintedSource = new FilteredImageSource(image.getSource(), new TintFilter(tintingColor));
		return Toolkit.getDefaultToolkit().createImage(tintedSource);
	}

	public static Image applyAlphaMask(@NotNull Image mainImage, @NotNull Image alphaMaskImage) {
		ImageUtil.waitForImage(mainImage);
		ImageUtil.waitForImage(alphaMaskImage);
		// MaskFilter reads the mask at each pixel's own coordinates, so both images must be loaded
		// and have identical sizes.
		Preconditions2.requireEqual(mainImage.getWidth(NO_OBSERVER), alphaMaskImage.getWidth(NO_OBSERVER));
		Preconditions2.requireEqual(mainImage.getHeight(NO_OBSERVER), alphaMaskImage.getHeight(NO_OBSERVER));
		BufferedImage alphaMask = toBufferedImage(alphaMaskImage);
		FilteredImageSource maskedSource = new FilteredImageSource(mainImage.getSource(), new MaskFilter(alphaMask));
		return Toolkit.getDefaultToolkit().createImage(maskedSource);
	}

	@NotNull
	public static Image grayOut(@NotNull Image image) {
		return GrayFilter.createDisabledImage(image);
	}

	private static final class TintFilter extends RGBImageFilter {
		private final int tintRgb;

		public TintFilter(@NotNull Color tintingColor) {
			this.tintRgb = tintingColor.getRGB();
			// Lets the filter rewrite palette entries instead of every pixel, which holds because
			// filterRGB ignores x and y.
			canFilterIndexColorModel = true;
		}

		@Override
		public int filterRGB(int x, int y, int argb) {
			// paint with the tint color; its alpha is multiplied with the original alpha,
			// so that the transparent parts stay transparent
			int tintAlpha = (tintRgb >> 24) & 0xff;
			int newAlpha = tintAlpha * ((argb >> 24) & 0xff) / 255;
			if (newAlpha > 255) newAlpha = 255;
			// Keeps the tint's RGB with the combined alpha: tint alpha 128 on an opaque pixel
			// gives 128 * 255 / 255 = 128.
			return tintRgb & 0xffffff | newAlpha << 24 & ~0xffffff;
		}
	}

	private static final class MaskFilter extends RGBImageFilter {
		@NotNull
		private final BufferedImage alphaMask;

		public MaskFilter(@NotNull BufferedImage alphaMask) {
			this.alphaMask = alphaMask;
		}

		@Override
		public int filterRGB(int x, int y, int argb) {
			// paint with the color of the mask, alpha of mask and original image multiplied
			int mask = alphaMask.getRGB(x, y);
			int maskAlpha = (mask >> 24) & 0xff;
			int newAlpha = maskAlpha * ((argb >> 24) & 0xff) / 255;
			if (newAlpha > 255) newAlpha = 255;

			// The source pixel's color is dropped: a mask pixel with alpha 255 over a pixel with
			// alpha 64 yields the mask's RGB at alpha 64.
			return mask & 0xffffff | newAlpha << 24 & ~0xffffff;
		}
	}

	@NotNull
	public static Image applyFilters(@NotNull Image image, @NotNull List<? extends Function<Image, Image>> filters) {
		// Filters run in list order, each receiving the previous result; an empty list returns the
		// input image itself.
		Image result = image;
		for (Function<Image, Image> filter : filters) {
			result = filter.apply(result);
		}
		return result;
	}
}
