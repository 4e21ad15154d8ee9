/*
 * Holds an icon as two parallel lists of resolution variants, a base list and a scaled list, each
 * wrapped in a multi-resolution image whose base variant is picked by the size value. Painting
 * chooses one of the two images from HiDpi.isLight(), while width and height always come from the
 * base image. Every derived icon (recolored, merged, grayed, scaled or filtered) is built the same
 * way: one per-image step runs over both lists, the two new lists go through
 * IconHelper.linkVariants, and a new HiDpiIcon wraps them with the same size, so the lists keep
 * equal length and order. The grayed variant is cached after its first use.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ui.DualColor;
import com.alvero.ui.ImageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.AbstractMultiResolutionImage;
import java.awt.image.BaseMultiResolutionImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;

import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

public class HiDpiIcon implements Icon {
    /**
     * Used both as the reported size and as the base-variant index of both multi-resolution
     * images, so it must be a valid index into each list.
     */
    private final int size;

    @NotNull
    private final List<? extends Image> baseImages;
    @NotNull
    private final List<? extends Image> scaledImages;

    @NotNull
    private final AbstractMultiResolutionImage baseImage;
    @NotNull
    private final AbstractMultiResolutionImage scaledImage;
    @Nullable2
    private HiDpiIcon darkVariant;

    /**
     * Checks run in order: the list lengths must match, size must be non-negative, and the base
     * list must be non-empty, which makes the scaled list non-empty through the length check.
     * BaseMultiResolutionImage throws for a base index outside the array, so with three variants
     * size may only be 0, 1 or 2.
     */
    public HiDpiIcon(int size, @NotNull List<? extends Image> baseImages, @NotNull List<? extends Image> scaledImages) {
        Preconditions2.requireEqual(baseImages.size(), scaledImages.size());
        this.size = Preconditions2.requireNonNegative(size);
        this.baseImages = (List) Preconditions2.requireNonEmpty(baseImages);
        this.scaledImages = scaledImages;

        // toArray takes a copy now, so later changes to the stored lists do not reach the
        // multi-resolution images that paint and size the icon.
        this.baseImage = new BaseMultiResolutionImage(size, baseImages.toArray(new Image[0]));
        this.scaledImage = new BaseMultiResolutionImage(size, scaledImages.toArray(new Image[0]));
    }

    public int getSize() {
        return this.size;
    }

    /**
     * The index of the base variant among the resolution variants of either image.
     */
    public int getBaseIndex() {
        return this.size;
    }

    @NotNull
    public AbstractMultiResolutionImage getBaseImage() {
        return this.baseImage;
    }

    /**
     * The image that paintIcon draws while HiDpi is enabled.
     */
    @NotNull
    public AbstractMultiResolutionImage getHiDpiImage() {
        return this.baseImage;
    }

    @NotNull
    public List<? extends Image> getBaseImages() {
        return this.baseImages;
    }

    @NotNull
    public AbstractMultiResolutionImage getScaledImage() {
        return this.scaledImage;
    }

    /**
     * The image that paintIcon draws while HiDpi is not enabled.
     */
    @NotNull
    public AbstractMultiResolutionImage getStandardImage() {
        return this.scaledImage;
    }

    @NotNull
    public List<? extends Image> getScaledImages() {
        return this.scaledImages;
    }

    /** The image paintIcon draws in the current theme. */
    public Image getImage() {
        return HiDpi.isLight() ? this.baseImage : this.scaledImage;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The theme test is made on every paint, so a theme change shows on the next repaint
        // without rebuilding the icon.
        g.drawImage(HiDpi.isLight() ? this.baseImage : this.scaledImage, x, y, null);
    }

    @Override
    public int getIconWidth() {
        // getWidth on a BaseMultiResolutionImage reports the variant at the base index: with size
        // 1 and base variants 16 and 32 pixels wide, the icon reports 32.
        return this.baseImage.getWidth(null);
    }

    @Override
    public int getIconHeight() {
        return this.baseImage.getHeight(null);
    }

    @NotNull
    public final HiDpiIcon withColors(@NotNull DualColor colors) { return recolor(colors); }

    @NotNull
    public final HiDpiIcon resolve(@NotNull DualColor colors) { return recolor(colors); }

    @NotNull
    public final HiDpiIcon recolor(@NotNull DualColor colors) {
        // Base images are tinted with the bright color and scaled images with the dark one, one
        // ImageUtil.tint call per variant in list order.
        ArrayList<Image> newBaseImages = recolorImages(this.baseImages, colors.bright);
        ArrayList<Image> newScaledImages = recolorImages(this.scaledImages, colors.dark);
        // The new lists are linked before the icon is built, the same step every derived icon goes
        // through.
        IconHelper.linkVariants(newBaseImages, newScaledImages);
        return new HiDpiIcon(getSize(), newBaseImages, newScaledImages);
    }

    /** The tint icon's images masked by this icon's alpha. */
    @NotNull
    public final HiDpiIcon tinted(@NotNull HiDpiIcon tint) { return tint.mergeWith(this); }

    @NotNull
    public final HiDpiIcon mergeWith(@NotNull HiDpiIcon other) {
        // Pairs images by index within each list, so both icons need the same number of variants
        // or mergeImages fails its length check; tinted calls this on the tint icon, so the tint
        // supplies the colors and this icon supplies the alpha mask.
        ArrayList<Image> newBaseImages = mergeImages(this.baseImages, other.getBaseImages());
        ArrayList<Image> newScaledImages = mergeImages(this.scaledImages, other.getScaledImages());
        IconHelper.linkVariants(newBaseImages, newScaledImages);
        return new HiDpiIcon(getSize(), newBaseImages, newScaledImages);
    }

    @NotNull
    private static ArrayList<Image> recolorImages(@NotNull List<? extends Image> images, @NotNull Color color) {
        ArrayList<Image> result = new ArrayList<>(images.size());
        images.forEach((img) -> {
            result.add(ImageUtil.tint(img, color));
        });
        return result;
    }

    @NotNull
    private static ArrayList<Image> mergeImages(@NotNull List<? extends Image> baseImages, @NotNull List<? extends Image> maskImages) {
        int count = baseImages.size();
        // Lengths are checked before the loop so an unequal mask list fails at once instead of
        // partway through.
        Preconditions2.requireEqual(count, maskImages.size());

        ArrayList<Image> result = new ArrayList<>(baseImages.size());
        for (int index = 0; index < count; index++) {
            result.add(ImageUtil.applyAlphaMask(baseImages.get(index), maskImages.get(index)));
        }
        return result;
    }

    @NotNull
    public final HiDpiIcon getDarkVariant() {
        // Built on the first call and stored, so later calls return the same instance; getDisabled
        // and createDisabledIcon share this cache, while getDisabledVariant builds a new copy each
        // time.
        HiDpiIcon icon = this.darkVariant;
        if (icon == null) {
            HiDpiIcon transformed = transform(List.of((Function<Image, Image>) ImageUtil::grayOut));
            this.darkVariant = transformed;
            icon = transformed;
        }
        return icon;
    }

    /**
     * The grayed-out icon that menu items and tool buttons show while disabled.
     */
    @NotNull
    public final HiDpiIcon getDisabled() {
        return getDarkVariant();
    }

    @NotNull
    public final HiDpiIcon createDisabledIcon() {
        return getDarkVariant();
    }

    @NotNull
    public final HiDpiIcon getDisabledVariant() {
        return transform(List.of((Function<Image, Image>) ImageUtil::grayOut));
    }

    @NotNull
    public final HiDpiIcon scale(int targetWidth, int targetHeight) {
        // The float cast avoids integer division: a 16-pixel icon asked for 24 gives 24/16 = 1.5
        // rather than 1. Both factors are fixed before the lambda runs, so every variant gets the
        // same factors whatever its own pixel size.
        final float scaleX = (float) targetWidth / getIconWidth();
        final float scaleY = (float) targetHeight / getIconHeight();
        return transform(List.of((Function<Image, Image>) (img) -> ImageUtil.keepTopLeft(img, scaleX, scaleY)));
    }

    @NotNull
    public final HiDpiIcon scaleSmooth(int targetWidth, int targetHeight) {
        // Same factors as scale; only the ImageUtil call applied to each image differs.
        final float scaleX = (float) targetWidth / getIconWidth();
        final float scaleY = (float) targetHeight / getIconHeight();
        return transform(List.of((Function<Image, Image>) (img) -> ImageUtil.keepBottomRight(img, scaleX, scaleY)));
    }

    @NotNull
    public final HiDpiIcon transform(@NotNull List<? extends Function<Image, Image>> functions) {
        // Each image runs through the whole function list via applyFilters, and the stream keeps
        // order and count, so both lists stay aligned with the size index.
        List<Image> newBaseImages = (List) this.baseImages.stream().map((img) -> {
            return ImageUtil.applyFilters(img, functions);
        }).collect(Collectors.toList());
        List<Image> newScaledImages = (List)this.scaledImages.stream().map((img) -> {
            return ImageUtil.applyFilters(img, functions);
        }).collect(Collectors.toList());

        IconHelper.linkVariants(newBaseImages, newScaledImages);
        return new HiDpiIcon(getSize(), newBaseImages, newScaledImages);
    }
}
