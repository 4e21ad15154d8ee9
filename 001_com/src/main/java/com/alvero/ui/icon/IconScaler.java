/*
 * Converts Swing icons into ImageSet instances with one image per ScaleFactor, and merges the
 * bright images of one set with the dark images of another. An icon that already is an ImageSet is
 * passed through. Any other icon is painted into a fresh image at each scale, and that one list
 * serves as both the bright and the dark images.
 */
package com.alvero.ui.icon;

import com.alvero.ui.ImageUtils;
import com.alvero.ui.style.ScaleFactor;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class IconScaler {
	/**
	 * Takes the bright images of the first set and the dark images of the second one.
	 */
	@NotNull
	public static ImageSet combine(@NotNull final ImageSet bright, @NotNull final ImageSet dark) {
		final int baseSize = bright.getBaseSize();
		// Both sets must share a base size; Checks.fail() is called otherwise.
		if (baseSize != dark.getBaseSize()) {
			Checks.fail();
		}

		return new ImageSet(baseSize, bright.getBrightImages(), dark.getDarkImages());
	}

	@NotNull
	public static ImageSet toImageSet(@NotNull final Icon source) {
		return toMultiScale(source);
	}

	public static ImageSet toMultiScale(@NotNull final Icon source) {
		if (source instanceof ImageSet) {
			return (ImageSet) source;
		}
		else {
			final ScaleFactor[] specs = ScaleFactor.values();
			final List<Image> images = new ArrayList<>(specs.length);
			for (final ScaleFactor spec : specs) {
				images.add(renderAtScale(source, spec));
			}

			return new ImageSet(0, images, images);
		}
	}

	public static void writeImages(
			@NotNull final List<? extends Image> brightImages,
			@NotNull final List<? extends Image> darkImages) {
		final ImageLoadWaiter waiter = new ImageLoadWaiter();
		waiter.addImages(brightImages);
		waiter.addImages(darkImages);

		waiter.waitForImages();
	}


	@NotNull
	private static BufferedImage renderAtScale(@NotNull final Icon source, @NotNull final ScaleFactor spec) {
		final double scale = spec.getScale();
		// The size rounds the scaled icon size, e.g. a 16x16 icon at scale 1.5 gives 24x24; the
		// transform makes the icon, painting in its own units, fill that pixmap.
		final BufferedImage pixmap = ImageUtils.createCheckedImage(
				MathUtils.round(source.getIconWidth() * scale), MathUtils.round(source.getIconHeight() * scale));

		final Graphics2D graphics = pixmap.createGraphics();
		graphics.setTransform(new AffineTransform(scale, 0, 0, scale, 0, 0));
		source.paintIcon(null, graphics, 0, 0);
		graphics.dispose();

		return pixmap;
	}
}
