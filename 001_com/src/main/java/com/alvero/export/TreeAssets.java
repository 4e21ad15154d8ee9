package com.alvero.export;

import com.alvero.resource.ResourceLoader;
import com.alvero.ui.ImageUtils;
import com.alvero.ui.icon.NamedIcon;
import com.alvero.util2.Checks;
import com.alvero.util2.Colors;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the CSS rules and class names shared by the blocks written by {@link HtmlCellWriter}.
 */
public class TreeAssets {

    /** Icon edge length in pixels. */
    private static final int ICON_SIZE = 23;

    @NotNull
    public static final String VALUE_CLASS_PREFIX = "va";
    public static final String PC_CLASS_PREFIX = "pc";

    /** Number of spacer width classes in each family. */
    static final int GROUP_SIZE = 32;

    /** CSS class family: {@code w0::before}... {@code w31::before}. */
    static final String WIDTH_CLASS_PREFIX = "w";

    /** CSS class family: {@code v0::after}... {@code v31::after}. */
    static final String VERTICAL_CLASS_PREFIX = "v";

    private final @NotNull ResourceLoader resources;

    /**
     * Maps each {@link Icon} object to its assigned CSS class name.
     */
    final @NotNull HashMap<Icon, String> iconClasses = new HashMap<>();

    /**
     * Accumulated CSS rules — image rules, color rules and spacer widths.
     */
    public final @NotNull StringBuilder css = new StringBuilder();

    /**
     * Maps colors to their CSS class for bold text.
     */
    final @NotNull HashMap<Color, String> boldColorClasses = new HashMap<>();

    /**
     * Maps colors to their CSS class for non-bold colored text.
     */
    final @NotNull HashMap<Color, String> colorClasses = new HashMap<>();

    /**
     * Maps CSS class names to the titles of their images.
     */
    final @NotNull HashMap<String, String> imageTitles = new HashMap<>();

    /**
     * Names of the classes whose rules are emitted as {@code ::before} by {@link #addImageRule} and
     * {@link #addBlankRule()}.
     */
    final @NotNull HashSet<String> beforeClassNames = new HashSet<>();

    /**
     * Counter driving {@link #nextClassName()}.
     */
    private int classCounter;

    public TreeAssets(@NotNull ResourceLoader resources) {
        this.resources = resources;
    }

    /**
     * Returns the next available CSS class name and increments the counter. Single-letter names ({@code a}-{@code z})
     * are used for the first 26 calls; longer names ({@code a0}, {@code a1}, ...) after that.
     *
     * <pre>
     * counter = 0  → "a"
     * counter = 1  → "b"
     * counter = 25 → "z"
     * counter = 26 → "a0"
     * counter = 27 → "a1"
     * counter = 51 → "a25"
     * </pre>
     *
     * @return the next unique class name
     */
    public @NotNull String nextClassName() {
        // Post-increment, so every call consumes one number even if the caller drops the name.
        // Names are never reused within one instance.
        final int n = classCounter++;
        final String name;
        // A name is either one letter or "a" followed by digits, so it can never equal w0..w31 or
        // v0..v31. "a" (counter 0) and "a0" (counter 26) stay distinct.
        if (n < 26)
            name = Character.toString((char) ('a' + n));
        else
            name = "a" + (n - 26);
        return name;
    }

    /**
     * Writes the spacer rules {@code w0..w31} and {@code v0..v31} to the shared stylesheet.
     * Widths are in multiples of {@link #ICON_SIZE}.
     */
    void writeSpacerRules() {
        // There is one class per run length. wN and vN widen a run of N + 2 occurrences, matching
        // HtmlCellWriter.writeClassRun, which writes prefix + (count - 2).
        for (int i = 0; i < GROUP_SIZE; i++) {
            // wN widens ::before (classes in beforeClassNames) and vN widens ::after. Both
            // selectors have the same specificity as the image rules, so they override only rules
            // already appended to css.
            css.append(selector(WIDTH_CLASS_PREFIX + i, false)).append(", ").append(selector(VERTICAL_CLASS_PREFIX + i, true)).append("{\n");
            // The width is ICON_SIZE per occurrence. w0 = 23 × 2 = 46px for two occurrences, and
            // w31 = 23 × 33 = 759px, the longest run HtmlCellWriter builds.
            css.append("  width: ").append(ICON_SIZE * (i + 2)).append("px;\n");
            css.append("}\n");
        }
    }

    /** Returns {@code .name::before} or {@code .name::after} depending on the after flag. */
    private static String selector(String className, boolean after) {
        return "." + className + (after ? "::after" : "::before");
    }

    /**
     * Builds a CSS selector fragment for a plain (non-pseudo-element) rule:
     * {@code .className}.
     */
    private static String classSelector(String className) {
        return "." + className;
    }

    /**
     * Adds a CSS content rule for raw image bytes and returns its class name.
     *
     * <p>Each call appends a rule to {@link #css} of the form:
     *
     * <pre>{@code
     * .className::before OR ::after {
     *   display            : block;
     *   float              : left;
     *   background         : url(data:image/<format>;base64,<b64>) repeat;
     *   width              : <image.width>px;
     *   height             : <image.height>px;
     *   vertical-align     : middle;
     *   content            : '';
     *   font-size          : '0';
     * }
     * }</pre>
     *
     * <p>If {@code image.title} is non-null, it is stored in {@link #imageTitles}.
     *
     * @param image the raw image bytes, dimensions, format, and optional title
     * @param after true for {@code ::after}, false for {@code ::before}
     * @return the newly assigned CSS class name
     */
    private @NotNull String addImageRule(@NotNull ImageData image, boolean after) {
        // The image is embedded as a data: URI, so the stylesheet refers to no separate image
        // files.
        final String b64 = "data:image/" + image.format + ";base64," + Base64.getEncoder().encodeToString(image.data);
        final String className = nextClassName();
        // Repeat (with no background-size) makes a widened pseudo-element tile the image at its
        // natural size rather than stretch it.
        css
            .append(selector(className, after) + "{\n")
            .append("  display: block;\n")
            .append("  float: left;\n")
            .append("  background: url(" + b64 + ") repeat;\n")
            .append("  width: " + image.width + "px;\n")
            .append("  height: " + image.height + "px;\n")
            .append("  vertical-align: middle;\n");

        // Only ::before names are registered. HtmlCellWriter uses this set to give a run the w
        // family, and every other name gets the v family.
        if (!after)
            beforeClassNames.add(className);

        css.append("  content: '';\n")
            .append("  font-size: '0';\n")
            .append("}\n");
        if (image.title != null)
            imageTitles.put(className, image.title);
        return className;
    }

    /**
     * Emits a blank {@value #ICON_SIZE}×{@value #ICON_SIZE} {@code ::before} rule and registers its
     * name in {@link #beforeClassNames}.
     */
    @NotNull String addBlankRule() {
        // There is no background, so the rule only reserves a blank 23px square; longer gaps are
        // widened with the w classes.
        final String className = nextClassName();
        css
            .append(selector(className, false) + "{\n") // ::before
            .append("  display: block;\n")
            .append("  float: left;\n")
            .append("  width: " + ICON_SIZE + "px;\n")
            .append("  height: " + ICON_SIZE + "px;\n")
            .append("  vertical-align: middle;\n")
            .append("  content: '';\n")
            .append("  font-size: '0';\n")
            .append("}\n");
        // Registered as ::before so that runs of blanks are widened with the w classes.
        beforeClassNames.add(className);
        return className;
    }

    /**
     * Loads the SVG at the given resource path and registers it as an {@code ::after} background rule.
     * Delegates to {@link #addSvgRule(String, boolean)}.
     *
     * @param resourcePath resource path of the SVG
     * @return the allocated CSS class name that can be used in a {@code class} attribute
     */
    @NotNull String addSvgResourceClass(@NotNull String resourcePath) {
        return addSvgRule(resourcePath, true);
    }

    /** Loads an SVG resource and registers it as a background rule. */
    @NotNull String addSvgRule(@NotNull String resourcePath, boolean after) {
        // The stream is read fully before addImageRule calls nextClassName, so a failed read adds
        // no rule and consumes no class name.
        try {
            final byte[] data;
            // try-with-resources closes the stream even when the read throws.
            try (InputStream stream = resources.openStream(resourcePath)) {
                if (stream == null)
                    Checks.assertionFailed();
                data = FileUtils.readBytes(stream);
            }
            // SVGs are always declared 23 × 23, whatever their own size, and carry no title.
            return addImageRule(new ImageData(data, ICON_SIZE, ICON_SIZE, "svg+xml", null), after);
        }
        catch (Throwable e) {
            // Rethrows checked I/O exceptions unchanged and without declaring them.
            throw sneakyThrow(e);
        }
    }

    /** Renders an {@link Icon} to a PNG and registers it as an {@code ::after} background rule, once per icon. */
    @NotNull String iconClass(@NotNull Icon icon) {
        // Cached as a HashMap key, so by the icon's equals and hashCode. Repeated icons share one
        // class and one embedded PNG.
        String className = iconClasses.get(icon);
        if (className == null) {
            className = addImageRule(renderIconToImage(icon), true);
            iconClasses.put(icon, className);
        }
        return className;
    }

    /** Renders an {@link Icon} to a PNG byte array. */
    private static @NotNull ImageData renderIconToImage(Icon icon) {
        try {
            // The image size follows the icon, so rendered icons need not be 23 × 23.
            final BufferedImage image = ImageUtils.createImage(icon.getIconWidth(), icon.getIconHeight());
            icon.paintIcon(null, image.getGraphics(), 0, 0);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            // Only a NamedIcon gets a title, which becomes the imageTitles entry for this class.
            final String title = icon instanceof NamedIcon ? StringUtils.appendSuffix(((NamedIcon) icon).getName(), " - see \"Settings | Filters...\"") : null;
            return new ImageData(baos.toByteArray(), icon.getIconWidth(), icon.getIconHeight(), "png", title);
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the CSS class name for bold and/or colored text, registering the rule if needed.
     *
     * <ul>
     *   <li>Adds {@code font-weight: bold;} when {@code bold} is true.
     *   <li>Adds {@code color:#hex;} only when {@code color} is non-null.
     * </ul>
     *
     * The {@code bold} flag selects the map ({@link #boldColorClasses} or {@link #colorClasses}); both kinds share the
     * same name space.
     *
     * @param bold true for bold text
     * @param color text color, or {@code null} for no color
     * @return the CSS class name, or an empty string when neither bold nor colored
     */
    @NotNull String colorClass(boolean bold, @Nullable Color color) {
        // Callers test for the empty string and then write a div without a class attribute.
        if (!bold && color == null)
            return "";
        // Two maps are needed because the same color needs one rule with font-weight and one
        // without.
        final HashMap<Color, String> map = bold ? boldColorClasses : colorClasses;
        // HashMap accepts a null key, so bold text without a color gets one shared class stored
        // under null in boldColorClasses.
        String className = map.get(color);
        if (className == null) {
            className = nextClassName();
            css.append(classSelector(className)).append("{\n");
            if (bold)
                css.append("  font-weight: bold;\n");
            if (color != null)
                css.append("  color:#").append(Colors.toHex(color)).append(";\n");
            css.append("}\n");
            map.put(color, className);
        }
        return className;
    }

    /**
     * The cast to the erased T rethrows any Throwable, checked ones included, without wrapping. It
     * never returns; the return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class ImageData {
        public ImageData(@NotNull byte[] data, int width, int height, @NotNull String format, @Nullable String title) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.format = format;
            this.title = title;
        }

        /** Raw image bytes — PNG data for raster images, or SVG text. */
        final @NotNull byte[] data;
        /** Pixel dimensions of the stored image. */
        final int width;
        final int height;
        /**
         * MIME sub-type used when constructing the {@code data:} URI,
         * e.g., {@code "png"} or {@code "svg+xml"}.
         */
        final @NotNull String format;
        /**
         * Optional title of the image, {@code null} for images that need none.
         */
        final @Nullable String title;
    }

    /** The CSS class that shows the icon; ExportHelper writes it as an image item. */
    @NotNull String getIconPath(@NotNull Icon icon) { return iconClass(icon); }
}
