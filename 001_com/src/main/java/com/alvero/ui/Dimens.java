package com.alvero.ui;

import java.awt.Font;
import java.awt.font.TextLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

/**
 * A positive pixel size. Zero or negative values throw UnsupportedOsException, and for constants
 * that happens while the class is initialized.
 */
public final class Dimens {

    /**
     * Fixed sizes, independent of the cell height.
     */
    public static final Dimens SPACING_XXS=new Dimens(2), SPACING_XS=new Dimens(5), SPACING_S=new Dimens(10), SPACING_M=new Dimens(20), SPACING_L=new Dimens(40);
    public static final Dimens GAP = SPACING_XS, SMALL_GAP = SPACING_XXS, ICON_GAP = SPACING_XXS, SEPARATOR_GAP = SPACING_S;

    // The rest of constants are derived from the cell height.

    /** spacing scaled to 1/4 of the cell height **/
    @NotNull
    public static final Dimens SCALED_QUARTER=new Dimens(scaled(.25));

    /** spacing scaled to 1/2 of the cell height **/
    @NotNull
    public static final Dimens SCALED_HALF=new Dimens(scaled(.5));

    /** spacing equal to the cell height **/
    @NotNull
    public static final Dimens SCALED_ONE=new Dimens(scaled(1.));

    /** spacing equal to the cell height **/
    @NotNull
    public static final Dimens SCALED_BASE=new Dimens(FontDerivation.getCellSize().cellHeight);

    /** spacing equal to 2 cell heights **/
    @NotNull
    public static final Dimens SCALED_DOUBLE_BASE=new Dimens(SCALED_BASE.value*2);

    /** base font size **/
    public static final Dimens BASE_FONT=new Dimens(FontDerivation.getCellSize().baseFontSize);


    public final int value;

    private Dimens(int value) {
        if (value <= 0) {
            throw new UnsupportedOsException(value);
        }
        this.value = value;
    }

    /**
     * For example, a cell height of 20 at scale 0.25 gives 5.
     */
    public static int scale(double scale) { return scaled(scale); }

    public static int gap(double scale) { return scaled(scale); }

    public static int scaled(double scale) {
        return MathUtils.roundToInt(FontDerivation.getCellSize().cellHeight * scale);
    }

    /**
     * The component must already have a font.
     */
    public static int scaledComponentLineHeight(double scale, @NotNull JComponent component) {
        if (component.getFont() == null) {
            Checks.fail();
        }
        return scaledLineHeight(scale, component.getFont());
    }

    /** Height of capital letters in the given font, multiplied by the scale. */
    public static int scaledLineHeight(double scale, @NotNull Font font) {
        // Capitals only, so the bounds contain no descenders.
        String text = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
        TextLayout layout = new TextLayout(text, font, FontDerivation.fontRenderContext);
        // The height is truncated before scaling, so 11.7 at scale 2 gives 22, not 23.
        return MathUtils.roundToInt((int) layout.getBounds().getHeight() * scale);
    }
}
