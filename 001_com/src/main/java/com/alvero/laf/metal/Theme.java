/*
 * Defines the Metal look-and-feel palette as static colors, plus one ComponentInstaller instance
 * for each Swing component family. Base colors come from gray, derive and withAlpha. A
 * ThemeAwareColor holds a bright and a dark variant, and many installers share the same pair
 * objects. Static fields initialize from top to bottom, so each constant may only rely on
 * constants declared above it. getAllThemes hands out the installers: their init methods compute
 * values that need UIManager or fonts, and their applyDefaults methods write keys into a
 * UIDefaults table, some reading fields that another installer's init fills in.
 */
package com.alvero.laf.metal;

import com.alvero.ae.ai.button.MenuBarBorder;
import com.alvero.ae.ai.button.RoundedBorder;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ak.ad.theme.base.ComponentInstaller;
import com.alvero.ui.laf.metal.base.PlainTheme;
import com.alvero.ak.ad.theme.base.SelectionTheme;
import com.alvero.ui.laf.metal.base.ShadowTheme;
import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.FontKeys;
import com.alvero.ui.IconSet;
import com.alvero.ui.Painting;
import com.alvero.ui.Style;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ui.icon.ImageSet;
import com.alvero.util2.Checks;
import com.alvero.util2.LazyValue;
import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.InsetsUIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static, and the nested installer classes read Theme's private colors directly.
 * Alias fields such as colorScheme, borderScheme, DEFAULT, popupScheme and iconColors hold the
 * same instance as the field they copy, so mutable state set through one is seen through the
 * other.
 */
public class Theme {

  public static final ColorUIResource white = new ColorUIResource(255, 255, 255);

  private static final ColorUIResource black = new ColorUIResource(0, 0, 0);

  private static final Color green = new Color(70, 197, 15);

  private static final Color red = new Color(207, 54, 109);
  private static final ColorUIResource blue = new ColorUIResource(80, 128, 216);
  /**
   * Each channel of blue is multiplied by 0.9: red 80 gives exactly 72, while green and blue are
   * rounded from 115.2 and 194.4. derive is a static method, so it can run here even though later
   * static fields are still unset.
   */
  private static final ColorUIResource blueDark = derive(blue, 0.9);

  /**
   * The first constructor argument is the bright variant and the second the dark one, the same
   * order deriveRgb uses when it rebuilds a pair. AccentColors, MenuTheme and the progress bar
   * foreground read this pair.
   */
  public static final @NotNull ThemeAwareColor bluePair = new ThemeAwareColor(blue, blueDark);

  private static final ColorUIResource deepPink = new ColorUIResource(255, 20, 147);

  public static final @NotNull ColorUIResource linkBlue = new ColorUIResource(0, 120, 202);

  // Grayscale colors
  public static final @NotNull ThemeAwareColor gray40 = gray(40);
  /**
   * Each grayN comes from gray(N): a ThemeAwareColor whose bright and dark variants are the same
   * opaque gray with all three channels equal to N. Fields typed ColorUIResource still hold that
   * pair object.
   */
  private static final ColorUIResource gray42 = gray(42);
  private static final ThemeAwareColor gray51Pair = gray(51);
  private static final ColorUIResource gray62 = gray(62);
  private static final ColorUIResource gray68 = gray(68);
  public static final @NotNull ColorUIResource gray72 = gray(72);
  private static final ColorUIResource gray76 = gray(76);
  private static final ColorUIResource gray80 = gray(80);
  public static final @NotNull ColorUIResource gray90 = gray(90);
  public static final @NotNull ThemeAwareColor gray92Pair = gray(92);
  public static final @NotNull ColorUIResource gray100 = gray(100);
  public static final @NotNull ColorUIResource gray110 = gray(110);
  private static final ColorUIResource gray120 = gray(120);
  private static final ColorUIResource gray125 = gray(125);
  public static final @NotNull ThemeAwareColor gray128Pair = gray(128);
  public static final @NotNull ColorUIResource gray132 = gray(132);
  private static final ColorUIResource gray140 = gray(140);
  public static final @NotNull ColorUIResource gray150 = gray(150);
  private static final ColorUIResource gray160 = gray(160);
  public static final @NotNull ColorUIResource gray180 = gray(180);
  public static final @NotNull ThemeAwareColor gray192Pair = gray(192);
  private static final ColorUIResource gray212 = gray(212);
  public static final @NotNull ColorUIResource gray223 = gray(223);
  public static final @NotNull ColorUIResource gray233 = gray(233);
  private static final @NotNull ColorUIResource gray200 = gray(200);
  private static final @NotNull ColorUIResource gray204 = gray(204);
  public static final @NotNull ColorUIResource gray210 = gray(210);
  private static final ColorUIResource gray230 = gray(230);
  public static final @NotNull ThemeAwareColor palePair = new ThemeAwareColor(new Color(242, 242, 242));
  private static final ColorUIResource gray246 = gray(246);
  private static final ColorUIResource orange = new ColorUIResource(255, 152, 0);

  public static final @NotNull ThemeAwareColor greenPair = new ThemeAwareColor(green);

  /**
   * These names alias Color objects declared above rather than copying them; greenSelected,
   * greenFocus, greenBackground and greenForeground all refer to the single green instance.
   */
  public static final @NotNull Color greenSelected = green;
  public static final @NotNull Color orangeSelected = orange;
  public static final @NotNull Color pinkSelected = red;
  public static final @NotNull Color greenFocus = green;
  public static final @NotNull Color orangeFocus = orange;

  public static final @NotNull Color amber = new Color(239, 126, 12);
  public static final @NotNull Color greenBackground = green;
  public static final @NotNull Color cyan = new Color(0, 187, 230);
  public static final @NotNull Color pinkBackground = red;
  public static final @NotNull Color indigo = new Color(59, 76, 213);
  public static final @NotNull Color lime = new Color(168, 186, 9);
  public static final @NotNull Color forest = new Color(49, 137, 10);
  public static final @NotNull Color olive = new Color(178, 178, 0);
  public static final @NotNull Color sky = new Color(25, 153, 207);
  public static final @NotNull Color aqua = new Color(93, 211, 232);

  public static final @NotNull Color pinkForeground = red;
  public static final @NotNull Color deepPinkForeground = deepPink;
  public static final @NotNull Color greenForeground = green;
  public static final @NotNull Color orangeForeground = orange;
  public static final @NotNull ThemeAwareColor redPair = new ThemeAwareColor(Color.RED, Color.RED);
  public static final @NotNull ThemeAwareColor tealPair =
      new ThemeAwareColor(new Color(77, 208, 225), new Color(0, 172, 193));
  public static final @NotNull ThemeAwareColor coralPair =
      new ThemeAwareColor(new Color(231, 76, 60), new Color(192, 57, 43));

  /**
   * Serves as the bright base that TreeTheme and GradientTheme scale with derive to get their
   * light row and header shades.
   */
  private static final @NotNull ColorUIResource defaultWhite = white;

  /**
   * Reads gray51Pair, so it has to stay below that field; a field read before its initializer runs
   * would see null during static initialization.
   */
  public static final @NotNull ThemeAwareColor textPair = gray51Pair;

  public static final @NotNull ColorUIResource gray186 = new ColorUIResource(186, 186, 186);

  public static final @NotNull ColorUIResource mutedGray = gray120;

  public static final @NotNull ColorUIResource gray148 = new ColorUIResource(148, 148, 148);

  public static final @NotNull ColorUIResource darkGray60 = new ColorUIResource(60, 63, 65);

  private static final @NotNull ColorUIResource gray69 = new ColorUIResource(69, 73, 74);

  /**
   * Bright variant white, dark variant gray69. Used as the progress bar background and as the
   * background of every text component prefix.
   */
  private static final ThemeAwareColor panelPair = new ThemeAwareColor(defaultWhite, gray69);

  /**
   * Black on bright and white on dark. It becomes the selectionForeground of text areas, fields
   * and panes.
   */
  private static final ThemeAwareColor textInversePair = new ThemeAwareColor(black, white);

  /**
   * Light blue in bright mode and blueDark in dark mode. TreeTheme uses it for selected rows, text
   * components for selected text, and the curve configurator derives its translucent focus and
   * hover colors from it.
   */
  private static final ThemeAwareColor selectionPair = new ThemeAwareColor(new ColorUIResource(193, 210, 238), blueDark);

  /**
   * The common background: Panel, Button, CheckBox, ComboBox, PopupMenu, Slider, Spinner,
   * TabbedPane, Viewport, OptionPane and the file chooser list view all take this pair, and
   * TreeTheme uses it for even rows.
   */
  private static final ThemeAwareColor panelBackgroundPair = new ThemeAwareColor(defaultWhite, darkGray60);

  /**
   * Nests textPair, itself a ThemeAwareColor, as the bright variant. The dark variant is gray186.
   */
  public static final @NotNull ThemeAwareColor labelPair = new ThemeAwareColor(textPair, gray186);

  /**
   * The text colors of Style, each for an unselected and a selected row. Declared before the
   * component themes, since Style reads them while those are created.
   */
  public static final @NotNull TextColors textColors = new TextColors();

  /**
   * Maps a selected flag to a foreground. Every selected style returns the same selectedPair
   * instance; unselected plain and bold text use labelPair, and unselected muted text uses
   * gray128Pair.
   */
  public static final class TextColors {
    // The selected-row foreground, as TreeTheme uses it.
    private final @NotNull ThemeAwareColor selectedPair = new ThemeAwareColor(textPair, white);

    public @NotNull Color plain(boolean selected) {
      return selected ? selectedPair : labelPair;
    }

    public @NotNull Color bold(boolean selected) {
      return plain(selected);
    }

    public @NotNull Color muted(boolean selected) {
      return selected ? selectedPair : gray128Pair;
    }
  }

  public static final @NotNull AccentColors accentColors = new AccentColors();

  /**
   * Link text: blue, and the selected-row foreground when selected.
   */
  public static final class AccentColors {
    public @NotNull Color foreground(boolean selected) {
      // plain(true) returns the same selectedPair that TextColors gives every selected style, so a
      // link in a selected row matches the rest of that row's text.
      return selected ? textColors.plain(true) : bluePair;
    }

    /**
     * No override: unselected links show their base color.
     */
    public @Nullable Color override() {
      return null;
    }
  }

  /**
   * Placeholder text shown where there is no value.
   */
  public static final @NotNull Color noTextColor = gray128Pair;

  /**
   * Written to CheckBox.disabledText and RadioButton.disabledText, and exposed as
   * MenuTheme.disabledText.
   */
  private static final @NotNull ColorUIResource disabledText = gray110;
  /**
   * Installed as Table.gridColor and exposed again as MenuTheme.gridPair.
   */
  public static final @NotNull ThemeAwareColor gridPair = new ThemeAwareColor(gray223, gray80);

  /**
   * The bright variant is the nested gray192Pair. The menu separator, progress bar track, popup
   * border, MetricsTheme border and the tabbed pane's tabPair all start from this pair.
   */
  public static final @NotNull ThemeAwareColor borderPair = new ThemeAwareColor(gray192Pair, gray110);

  /**
   * Both variants are gray 150. It draws the popup menu's outer line and is shared by MiscTheme
   * and GradientTheme.
   */
  private static final @NotNull ThemeAwareColor separatorPair = new ThemeAwareColor(gray150, gray150);
  public static final @NotNull ThemeAwareColor separator = separatorPair;

  public static final @NotNull TooltipTheme tooltipTheme = new TooltipTheme();

  public static final class TooltipTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor background =
        new ThemeAwareColor(new Color(255, 255, 225), new Color(36, 57, 72));

    /**
     * Black at alpha 45 of 255, so a shadow painted with it is about 18 percent opaque.
     */
    public final @NotNull Color shadowColor = new Color(0, 0, 0, 45);
  }

  public static final @NotNull HighlightTheme highlightTheme = new HighlightTheme();

  public static final class HighlightTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor background =
        new ThemeAwareColor(new Color(212, 236, 241), new Color(36, 57, 72));
  }

  public static final @NotNull ThemePalette curveConfiguratorTheme = new ThemePalette();

  /**
   * Colors and metrics for the curve configurator, held in the curveConfiguratorTheme field. The
   * fields font, focusColor, hoverColor, darkPair and lightPair stay null, and lineHeight stays 0,
   * until init runs, so getLineHeight returns 0 before then.
   */
  public static final class ThemePalette extends ComponentInstaller {

    public final @NotNull ThemeAwareColor borderPair = new ThemeAwareColor(gray204, gray110);

    public final @NotNull ThemeAwareColor disabledBorderPair = new ThemeAwareColor(gray192Pair, gray110);
    public final int borderWidth = 2;
    public final int padding = 5;
    public final int gap = 2;

    public final int iconSize = 9;

    public final int arrowGap = 3;
    public Font font;

    public @NotNull Color getTextFieldForeground() {
      // Reads UIManager on every call instead of caching, so it follows whatever
      // TextField.foreground the installed defaults hold at that moment. UIManager.getColor
      // returns null when the key is missing or does not hold a Color.
      return UIManager.getColor("TextField.foreground");
    }

    public @NotNull Color getPanelBackground() {
      return UIManager.getColor("Panel.background");
    }

    public @NotNull Color getPanelBackgroundBase() {
      return UIManager.getColor("Panel.background");
    }

    public final @NotNull ColorUIResource inputBackground = new ThemeAwareColor(gray246, gray69);
    /**
     * Inside this class, borderPair names the class's own field (gray204/gray110), which shadows
     * Theme.borderPair. Inputs therefore get that pair, not the theme-wide border pair.
     */
    public final @NotNull ColorUIResource inputBorder = borderPair;
    public ColorUIResource focusColor;
    public ColorUIResource hoverColor;
    public final @NotNull ThemeAwareColor arrowPair = new ThemeAwareColor(gray160, gray110);
    public final int thickness = 3;
    public final @NotNull ColorUIResource accentColor = blue;
    public final @NotNull ColorUIResource selectionColor = blue;
    public final @NotNull Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    public ThemeAwareColor darkPair;
    public ThemeAwareColor lightPair;
    /**
     * withAlpha returns a plain ColorUIResource with the input's RGB and alpha 70 of 255, so both
     * variants are translucent grays about 27 percent opaque.
     */
    public final @NotNull ThemeAwareColor hoverPair =
        new ThemeAwareColor(withAlpha(gray160, 70), withAlpha(gray128Pair, 70));
    /**
     * These fields shadow Theme.greenPair and Theme.redPair inside this class. Code reading
     * curveConfiguratorTheme.greenPair gets pure Color.GREEN, not the theme's softer green.
     */
    public final @NotNull ThemeAwareColor greenPair = new ThemeAwareColor(Color.GREEN, Color.GREEN);
    public final @NotNull ThemeAwareColor redPair = new ThemeAwareColor(deepPink, deepPink);
    public final @NotNull Insets margin = new Insets(Dimens.scaled(0.25), Dimens.scaled(0.25),
        Dimens.scaled(0.25), Dimens.scaled(0.25));
    /**
     * Two pixels wide with round caps and joins, dashing 2 on and 5 off from phase 0. The miter
     * limit of 0 is accepted only because the join is JOIN_ROUND; BasicStroke rejects a limit
     * below 1 when the join is JOIN_MITER.
     */
    public final @NotNull BasicStroke dashedStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_ROUND, 0, new float[]{2f, 5f}, 0);
    public final int tickLength = 6;
    public final int trackSize = 7;

    private int lineHeight;

    @Override
    public void init() {
      // The sample string of digits, a percent sign and unit letters gives bounds tall enough for
      // any of those glyphs. lineHeight is the rounded height plus one pixel: bounds exactly 12.0
      // high give 13.
      font = FontDerivation.getSecondaryFont();
      Rectangle2D bounds =
          new TextLayout("0123456789%BKMSHDhms", font, FontDerivation.fontRenderContext).
              getBounds();
      lineHeight = MathUtils.roundToInt(bounds.getHeight()) + 1;

      // new Color(getRGB()) copies the current Panel.background into a plain opaque Color, so
      // derive scales a single color instead of taking the ThemeAwareColor branch. Because the
      // base comes from UIManager, init must run after Panel.background is installed; otherwise
      // getColor returns null and getRGB throws.
      ColorUIResource darker = derive(new Color(getPanelBackgroundBase().getRGB()), 0.9);
      // A factor of 1.3 brightens, and any channel that passes 255 is capped. A channel of 242
      // would become 314.6, stored as 255.
      ColorUIResource lighter = derive(new Color(getPanelBackgroundBase().getRGB()), 1.3);
      // darkPair holds the two derived shades fully transparent (alpha 0); lightPair holds the
      // same shades opaque. The darker shade fills the bright slot and the lighter shade the dark
      // slot.
      darkPair = new ThemeAwareColor(withAlpha(darker, 0), withAlpha(lighter, 0));
      lightPair = new ThemeAwareColor(darker, lighter);

      // Takes selectionPair's RGB at alpha 120 for focus and 240 for hover. withAlpha returns
      // plain colors, so neither value is a bright/dark pair.
      focusColor = withAlpha(selectionPair, 120);
      hoverColor = withAlpha(selectionPair, 240);
    }

    public int getLineHeight() {
      return lineHeight;
    }

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Only the icon goes into the table; the colors and metrics above are read from this
      // object's fields.
      table.put("CurveConfigurator.icon", iconSet.plotterConfigureIcon);
    }
  }

  public static final @NotNull ButtonTheme buttonTheme = new ButtonTheme();

  /**
   * Button palette: three ColorPair backgrounds built from fixed grays for the default, pressed
   * and rollover looks, and blue shades that derive scales from Theme.blue.
   */
  public static final class ButtonTheme extends ComponentInstaller {

    public final @NotNull ColorPair defaultButton = new ColorPair(
        new ThemeAwareColor(gray246, new Color(81, 86, 88)),
        new ThemeAwareColor(gray223, new Color(68, 73, 75))
    );

    public final @NotNull ColorPair pressedButton = new ColorPair(
        new ThemeAwareColor(gray233, new Color(85, 90, 92)),
        new ThemeAwareColor(gray212, new Color(71, 77, 79))
    );

    public final @NotNull ColorPair rolloverButton = new ColorPair(
        new ThemeAwareColor(gray212, new Color(68, 73, 75)),
        new ThemeAwareColor(gray233, new Color(89, 95, 97))
    );

    /**
     * Scales blue by 1.25 and 1.13 for the first pair and by 0.9 and 0.81 for the second. With
     * blue (80, 128, 216), 1.25 gives (100, 160, 270), and the blue channel is capped at 255.
     */
    public final @NotNull ColorPair defaultShade =
        new ColorPair(new ThemeAwareColor(Theme.derive(Theme.blue, 1.25), Theme.derive(Theme.blue, 1.13)), new ThemeAwareColor(Theme.derive(Theme.blue, 0.9), Theme.derive(Theme.blue, 0.810)));

    /**
     * Uses the same four factors as defaultShade but swaps the two inside each pair: the first
     * pair is 1.13 then 1.25, where defaultShade has 1.25 then 1.13.
     */
    public final @NotNull ColorPair pressedShade =
        new ColorPair(
            new ThemeAwareColor(Theme.derive(Theme.blue, 1.13), Theme.derive(Theme.blue, 1.25)),
            new ThemeAwareColor(Theme.derive(Theme.blue, 0.810), Theme.derive(Theme.blue, 0.9))
        );

    /**
     * Built from two single derived colors rather than from ThemeAwareColor pairs.
     */
    public final @NotNull ColorPair focusShade = new ColorPair(Theme.derive(Theme.blue, 0.90), Theme.derive(Theme.blue, 1.05));

    public final @NotNull ColorUIResource disabledBackground =
        new ThemeAwareColor(Theme.gray(178), new Color(95, 97, 97));

    public final @NotNull ColorUIResource borderGray =
        new ThemeAwareColor(Theme.gray(152), Theme.gray(109));

    public final @NotNull ColorUIResource hoverColor = Theme.derive(Theme.blue, 0.85);

    public final @NotNull ColorUIResource pressedGray =
        new ThemeAwareColor(Theme.gray(158), new Color(105, 108, 108));

    /**
     * Each step multiplies the previous result by 0.95 and rounds again, so hoverLighter can
     * differ by a unit from scaling blue once by 0.85 × 0.95 × 0.95.
     */
    public final @NotNull ColorUIResource hoverLight = Theme.derive(hoverColor, 0.95);
    public final @NotNull ColorUIResource hoverLighter = Theme.derive(hoverLight, 0.95);

    public final @NotNull ColorUIResource foreground =
        new ThemeAwareColor(gray40, gray186);

    /**
     * This textPair shadows Theme.textPair inside ButtonTheme: black on bright and white on dark.
     */
    public final @NotNull ColorUIResource textPair =
        new ThemeAwareColor(black, Theme.white);

    public final @NotNull ColorUIResource white = Theme.white;

    /**
     * Has the same RGB as Theme.blueDark but is a separate object, since derive creates a new
     * color on each call.
     */
    public final @NotNull Color focusColor = Theme.derive(Theme.blue, 0.9);
    public final Stroke focusStroke = new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public final int arc = 4;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Writes button defaults into the given table. Every call creates a new ButtonBorder, so
      // each install gets its own border object.
      table.put("Button.foreground", foreground);
      table.put("Button.rollover", true);

      table.put("Button.border", new ButtonBorder());
      // InsetsUIResource takes top, left, bottom, right: 4 pixels above, 5 below and 11 on each
      // side.
      table.put("Button.margin", new InsetsUIResource(4, 11, 5, 11));

      table.put("Button.background", panelBackgroundPair);
    }
  }

  public static final @NotNull ColorScheme checkBoxTheme = new ColorScheme();
  public static final @NotNull ColorScheme colorScheme = checkBoxTheme;

  /**
   * Check box palette, reachable as both checkBoxTheme and colorScheme. Colors with alpha 162 of
   * 255 are about 64 percent opaque. hoverBackground has alpha 0, so it is fully transparent,
   * while hoverForeground is its opaque counterpart.
   */
  public static final class ColorScheme extends ComponentInstaller {

    public final int iconSize = 15;

    public final @NotNull ColorUIResource checkedColor = new ThemeAwareColor(new Color(90, 90, 90, 162), new Color(150, 150, 150, 162));
    public final @NotNull ColorUIResource uncheckedColor = new ThemeAwareColor(new Color(70, 70, 70, 162), new Color(255, 255, 255, 162));
    public final @NotNull Color borderColor = new Color(180, 180, 180, 162);
    public final @NotNull ColorUIResource hoverBackground = new ThemeAwareColor(new Color(235, 235, 235, 0), new Color(70, 74, 76, 0));
    public final @NotNull ColorUIResource hoverForeground = new ThemeAwareColor(gray(235), new Color(70, 74, 76));
    public final @NotNull ColorUIResource focusPair = new ThemeAwareColor(gray62, gray230);
    public final @NotNull ColorUIResource textPair = new ThemeAwareColor(black, white);
    public final @NotNull ColorUIResource disabledText = gray125;

    public final @NotNull Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    /**
     * A single toggle icon is built here and shared by checkIcon and by the CheckBox.icon default.
     */
    public final @NotNull Icon icon = new ToggleIcon(new CheckMarkIcon(true), new CheckMarkIcon(false));
    /** The check box icon's colors, as RadioIcon paints them outside a RadioButtonUi. */
    public final @NotNull Color iconFill = hoverBackground, iconBorder = checkedColor, iconCheck = focusPair;
    public final @NotNull Color disabledIconBorder = borderColor, disabledIconCheck = disabledText;
    public final @NotNull Stroke checkStroke = stroke;
    public final @NotNull Icon checkIcon = icon;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // UIDefaults.put with a null value removes the key, so CheckBox.border is dropped from the
      // table rather than stored as null.
      table.put("CheckBox.border", null);
      table.put("CheckBox.background", panelBackgroundPair);
      // labelTheme is declared below checkBoxTheme. Reading it here works when applyDefaults is
      // called after Theme's static initialization has finished, whereas a field initializer in
      // this class would see null.
      table.put("CheckBox.foreground", labelTheme.foreground);
      // The Theme. prefix is needed because ColorScheme has its own disabledText field (gray125),
      // which would otherwise shadow the theme-wide gray110.
      table.put("CheckBox.disabledText", Theme.disabledText);
      table.put("CheckBox.icon", icon);
    }
  }

  public static final @NotNull ComboBoxTheme comboBoxTheme = new ComboBoxTheme();

  public static final class ComboBoxTheme extends ComponentInstaller {

    public final @NotNull Icon arrowIcon = new TriangleIcon(new ThemeAwareColor(gray180, gray110), TriangleIcon.Direction.BOTTOM, 9, 5);
    public final boolean editable = false;
    /**
     * Theme.blue at alpha 100 of 255, about 39 percent opaque.
     */
    public final @NotNull Color arrowColor = withAlpha(Theme.blue, 100);
    public final @NotNull Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public final @NotNull Insets insets = new Insets(3, 3, 3, 3);

    public final int arrowGap = 2;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // These getters return fields that only TreeTheme.init sets. If that init has not run before
      // this call, the table gets null for these keys, and UIDefaults.put removes them.
      table.put("ComboBox.foreground", treeTheme.getForeground(false));
      table.put("ComboBox.selectionForeground", treeTheme.getForeground(true));
      table.put("ComboBox.background", panelBackgroundPair);
      // getBackground(0, true) takes the selected branch of pickColor, so the row number is
      // ignored and the result is treeTheme's selectionBackground.
      table.put("ComboBox.selectionBackground", treeTheme.getBackground(0, true));
    }
  }

  public static final @NotNull PlainTheme plainTheme = new PlainTheme();

  public static final @NotNull LabelTheme labelTheme = new LabelTheme();

  /**
   * Its foreground field is a separate pair with the same parts as labelPair; check boxes and
   * radio buttons read that field, while Label.foreground is given labelPair itself.
   */
  public static final class LabelTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor foreground = new ThemeAwareColor(textPair, gray186);

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("Label.foreground", labelPair);
    }
  }

  public static final @NotNull MenuTheme menuTheme = new MenuTheme();

  public static final class MenuTheme extends ComponentInstaller {

    public final Insets menuItemInsets = new Insets(0, 8, 0, 0);
    /**
     * Refers to the same mutable Insets object as menuItemInsets, so changing a field of one
     * changes the other.
     */
    public final Insets itemInsets = menuItemInsets;
    public final Insets popupInsets = new Insets(0, 5, 0, 5);
    public final Insets checkInsets = new Insets(0, 15, 0, 15);
    public final int iconGap = 10;
    public final Insets rightInsets = new Insets(0, 0, 0, 15);
    public final Insets labelInsets = new Insets(0, 10, 0, 10);
    /**
     * Dark gray on bright and light gray on dark. The progress bar also uses it for text drawn
     * over the track.
     */
    public final @NotNull ColorUIResource selectionBackground = new ThemeAwareColor(gray40, gray186);
    public final @NotNull ColorUIResource menuBackground = panelBackgroundPair;
    public final @NotNull ColorUIResource disabledText = Theme.disabledText;
    public final @NotNull ThemeAwareColor bluePair = Theme.bluePair;
    public final @NotNull ColorUIResource white = Theme.white;
    public Font font;
    /**
     * Gray 150 with alpha 0 in the bright variant and alpha 30 in the dark one: invisible on
     * bright, a faint tint on dark.
     */
    public final @NotNull ColorUIResource hoverBackground = new ThemeAwareColor(new Color(150, 150, 150, 0), new Color(150, 150, 150, 30));
    public final @NotNull Icon arrowIcon = new TriangleIcon(new ThemeAwareColor(gray90, gray180), TriangleIcon.Direction.RIGHT, 4, 7);
    public final @NotNull InsetsUIResource borderInsets = new InsetsUIResource(3, 0, 3, 0);
    /**
     * Inside MenuTheme, separatorPair names this field, which holds Theme.borderPair. Theme's own
     * separatorPair has to be reached with the Theme. prefix, as applyDefaults does.
     */
    public final @NotNull ColorUIResource separatorPair = Theme.borderPair;
    public final int rowGap = Dimens.scaled(2.0);
    public final @NotNull ColorUIResource gridPair = Theme.gridPair;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Installs the menu bar, popup and menu item defaults into the given table.
      table.put("MenuBar.border", new MenuBarBorder());
      table.put("MenuBar.background", menuBackground);

      table.put("PopupMenu.background", panelBackgroundPair);
      // A compound border draws its first border outside the second: a line in the separator color
      // around a SidesBorder in the panel background.
      table.put("PopupMenu.border", new BorderUIResource.CompoundBorderUIResource(
          new ColoredLineBorder(Theme.separatorPair),
          new SidesBorder(panelBackgroundPair, 0, 0, 3, 0)));

      table.put("MenuItem.background", menuBackground);
      // Each menu item kind gets its own 2-pixel empty border on every side. Wrapping it in
      // BorderUIResource marks it as a look-and-feel default that a later install may replace.
      table.put("MenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      // Joins modifier and key names with a plus sign in accelerator text.
      table.put("MenuItem.acceleratorDelimiter", "+");

      table.put("Menu.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));

      table.put("CheckBoxMenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      table.put("RadioButtonMenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    }

    @Override
    public void init() {
      // Reads MenuItem.font from UIManager at init time, so it depends on that key already being
      // installed; the derived font is kept in the font field.
      font = FontDerivation.derive(UIManager.getFont("MenuItem.font"), FontKeys.LEVEL_2);
    }
  }

  private static final @NotNull PanelTheme panelTheme = new PanelTheme();

  /**
   * Private and not referenced elsewhere in the class; it takes effect only through the array
   * getAllThemes returns.
   */
  private static final class PanelTheme extends ComponentInstaller {

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("Panel.background", panelBackgroundPair);
    }
  }

  public static final @NotNull MiscTheme miscTheme = new MiscTheme();

  public static final class MiscTheme extends ComponentInstaller {

    public final @NotNull ColorUIResource separatorColor = separatorPair;
  }

  public static final @NotNull ProgressBarTheme progressBarTheme = new ProgressBarTheme();

  public static final class ProgressBarTheme extends ComponentInstaller {

    /**
     * The same object as Theme.borderPair, typed as a plain Color.
     */
    public final @NotNull Color trackColor = Theme.borderPair;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Every call creates a new RoundedBorder.
      table.put("ProgressBar.border", new RoundedBorder());
      table.put("ProgressBar.background", panelPair);
      table.put("ProgressBar.foreground", bluePair);
      // Text over the filled part is white, and text over the track uses the menu selection gray.
      // Both values are plain final fields of menuTheme, so no init has to run first.
      table.put("ProgressBar.selectionForeground", menuTheme.white);
      table.put("ProgressBar.selectionBackground", menuTheme.selectionBackground);
    }
  }

  public static final @NotNull RadioButtonTheme radioButtonTheme = new RadioButtonTheme();

  public static final class RadioButtonTheme extends ComponentInstaller {

    public final int iconSize = 12;

    /**
     * One toggle icon instance, built when the class is constructed and installed as
     * RadioButton.icon.
     */
    public final @NotNull Icon icon = new ToggleIcon(new RadioIcon(true), new RadioIcon(false));

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // A null value removes RadioButton.border from the table.
      table.put("RadioButton.border", null);
      table.put("RadioButton.background", panelBackgroundPair);
      table.put("RadioButton.foreground", labelTheme.foreground);
      // disabledText resolves to Theme.disabledText here, because RadioButtonTheme has no field of
      // that name, unlike ColorScheme.
      table.put("RadioButton.disabledText", disabledText);
      table.put("RadioButton.icon", icon);
    }
  }

  public static final @NotNull ScrollBarTheme scrollBarTheme = new ScrollBarTheme();
  public static final @NotNull ScrollBarTheme borderScheme = scrollBarTheme;

  /**
   * Scroll bar palette, also reachable as borderScheme. Several later fields alias the thumb and
   * arrow colors under the names other UI code reads.
   */
  public static final class ScrollBarTheme extends ComponentInstaller {

    public final @NotNull ColorUIResource thumbBorderColor = new ThemeAwareColor(gray230, darkGray60);
    /**
     * Private, so the track color is exposed only through the ScrollBar.background default.
     */
    private final @NotNull ColorUIResource trackColor = new ThemeAwareColor(gray(245), gray69);

    public final @NotNull ColorUIResource thumbPair = new ThemeAwareColor(gray(201), gray(85));

    public final @NotNull ColorUIResource thumbHoverPair = new ThemeAwareColor(gray(189), gray(94));

    public final @NotNull ColorPair arrowPair = new ColorPair(new ThemeAwareColor(gray(239), gray(92)), new ThemeAwareColor(gray(211), gray(81)));

    public final @NotNull ColorPair arrowHoverPair = new ColorPair(new ThemeAwareColor(gray(203), gray(111)), new ThemeAwareColor(gray(175), gray(100)));

    public final @NotNull Border trackBorder = new ThreeSideBorder();

    public final @NotNull Border thumbBorder = new OpenTopBorder();

    /** Thumb outline and fill, at rest and under the mouse (ScrollBarUi, SliderUi blend them). */
    public final @NotNull ColorUIResource borderLineColor = thumbBorderColor, thumbBorderHoverColor = thumbHoverPair, thumbBorderHover = thumbHoverPair;
    public final @NotNull ColorPair thumbGradient = arrowPair, thumbHoverGradient = arrowHoverPair, thumbGradientHover = arrowHoverPair;

    /** The color of the scroll bar's line border. */
    public final @NotNull ColorUIResource borderColor = thumbBorderColor;

    /** The border that replaces the plain line border of a scroll pane's bars. */
    public final @NotNull Border scrollBarBorder = trackBorder;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("ScrollBar.background", trackColor);
      // Builds a new line border in the thumb border color on each call.
      table.put("ScrollBar.border", new ColoredLineBorder(thumbBorderColor));
      // Thumbs never shrink below 57 by 57 pixels. The width 13 is boxed into an Integer.
      table.put("ScrollBar.minimumThumbSize", new DimensionUIResource(57, 57));
      table.put("ScrollBar.width", 13);
    }
  }

  private static final @NotNull ScrollPaneTheme scrollPaneTheme = new ScrollPaneTheme();

  /**
   * Private; used only through getAllThemes, where it installs a new ScrollPaneBorder on each
   * applyDefaults call.
   */
  private static final class ScrollPaneTheme extends ComponentInstaller {

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("ScrollPane.border", new ScrollPaneBorder());
    }
  }

  public static final @NotNull SplitPaneTheme splitPaneTheme = new SplitPaneTheme();
  public static final @NotNull SplitPaneTheme DEFAULT = splitPaneTheme;

  /**
   * Split pane colors, also reachable as DEFAULT. dividerColor and BORDER both alias dividerPair.
   */
  public static final class SplitPaneTheme extends ComponentInstaller {

    public final @NotNull ColorUIResource dividerPair = new ThemeAwareColor(gray210, gray92Pair);
    public final @NotNull ColorUIResource dividerColor = dividerPair;
    /** The line under header strips (tree/model/SectionPanel) is drawn in the divider colour. */
    public final @NotNull ColorUIResource BORDER = dividerPair;
  }

  public static final @NotNull SliderTheme sliderTheme = new SliderTheme();

  /**
   * The fields without a modifier are package-private, so only classes in this package can read
   * the track, thumb, tick and focus pairs.
   */
  public static final class SliderTheme extends ComponentInstaller {

    final int trackSize = 6;
    /**
     * darkGray60 (60, 63, 65) scaled by 1.3 gives about (78, 82, 85), a slightly lighter dark
     * track.
     */
    final @NotNull ThemeAwareColor trackPair = new ThemeAwareColor(gray230, Theme.derive(darkGray60, 1.3));
    /**
     * Blue at alpha 10 of 255, about 4 percent opaque in both variants.
     */
    final @NotNull ThemeAwareColor thumbPair =
        new ThemeAwareColor(withAlpha(blue, 10), withAlpha(blue, 10));
    final @NotNull ThemeAwareColor tickPair = new ThemeAwareColor(gray(245), gray69);
    /**
     * Blue at alpha 120 on bright and 100 on dark, so focus is a little fainter in the dark
     * variant.
     */
    final @NotNull ThemeAwareColor focusPair =
        new ThemeAwareColor(withAlpha(blue, 120), withAlpha(blue, 100));
    public final @NotNull ThemeAwareColor thumbBorderPair = new ThemeAwareColor(gray204, gray110);
    public final @NotNull ThemeAwareColor fillPair = new ThemeAwareColor(gray160, gray92Pair);

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("Slider.background", panelBackgroundPair);
    }
  }

  public static final @NotNull SpinnerTheme spinnerTheme = new SpinnerTheme();

  static final class SpinnerTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor buttonPair = new ThemeAwareColor(gray180, gray132);

    public final @NotNull ThemeAwareColor arrowPair = new ThemeAwareColor(gray150, gray160);

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("Spinner.background", panelBackgroundPair);
      // A null value removes Spinner.border from the table, while editorBorderPainted asks for the
      // editor's own border to be drawn.
      table.put("Spinner.border", null);
      table.put("Spinner.editorBorderPainted", true);
    }
  }

  public static final @NotNull SeparatorTheme separatorTheme = new SeparatorTheme();

  public static final class SeparatorTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor pair = new ThemeAwareColor(gray160, gray110);
  }

  public static final @NotNull TabbedPaneTheme tabbedPaneTheme = new TabbedPaneTheme();

  public static final class TabbedPaneTheme extends ComponentInstaller {

    /**
     * Black on bright and white on dark for the selected tab's text.
     */
    public final @NotNull Color selectedForeground = new ThemeAwareColor(black, white);

    public final @NotNull Color foreground = new ThemeAwareColor(gray72, gray186);

    /**
     * The same ColorPair instance as buttonTheme.defaultButton. Reading it in a field initializer
     * works because buttonTheme is declared above tabbedPaneTheme.
     */
    public final @NotNull ColorPair tabShade = buttonTheme.defaultButton;

    public final @NotNull ColorUIResource tabBackground = buttonTheme.disabledBackground;

    /**
     * No TabbedPaneTheme field is named borderPair, so this reads Theme.borderPair; its
     * brightColor is the nested gray192Pair.
     */
    public final @NotNull ColorUIResource tabPair = new ThemeAwareColor(borderPair.brightColor, gray110);

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("TabbedPane.background", panelBackgroundPair);
      table.put("TabbedPane.foreground", foreground);
      table.put("TabbedPane.selectedForeground", selectedForeground);
      // Dimens.scaled gives the vertical insets a quarter and the horizontal insets a half of the
      // scaled unit.
      table.put("TabbedPane.tabInsets",
          new InsetsUIResource(Dimens.scaled(0.25), Dimens.scaled(0.5), Dimens.scaled(0.25), Dimens.scaled(0.5)));
      table.put(
          "TabbedPane.tabAreaInsets", new InsetsUIResource(Dimens.scaled(0.2), 0, 1, 0));
      // Zero content border insets on all sides.
      table.put("TabbedPane.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0));
    }
  }

  public static final @NotNull TreeTheme treeTheme = new TreeTheme();

  /**
   * Row colors for trees and tables, also read by the combo box and file chooser installers. Every
   * color field except the two icons stays null until init runs, so the getters return null before
   * then and applyDefaults checks this.
   */
  public static final class TreeTheme extends ComponentInstaller {

    /**
     * Static and private; the collapsed and expanded triangle icons share this one pair.
     */
    private static final ThemeAwareColor iconPair = new ThemeAwareColor(gray180, gray110);
    public static final @NotNull ColorUIResource palePair = Theme.palePair;
    private ThemeAwareColor backgroundPair;

    public final @NotNull Icon collapsedIcon = new TriangleIcon(iconPair, TriangleIcon.Direction.TOP, 9, 5);
    public final @NotNull Icon expandedIcon = new TriangleIcon(iconPair, TriangleIcon.Direction.BOTTOM, 9, 5);
    private Color background;
    private Color selectionBackground;
    private Color hoverBackground;
    private Color foreground;
    private Color selectionForeground;
    private Color buttonNormal;
    private Color buttonSelected;
    private Color headerNormal;
    private Color headerSelected;

    /**
     * Passes remember as false, so the hover color never applies through this method.
     */
    public @NotNull Color getBackground(int row, boolean isLeadSelection) {
      return pickColor(row, isLeadSelection, false);
    }

    /**
     * Precedence is selected first, then remember, then row parity. Rows 0 and 2 get background
     * and row 3 gets backgroundPair; for a negative odd row such as -1, % gives -1, so it also
     * takes backgroundPair.
     */
    public @NotNull Color pickColor(int row, boolean isSelected, boolean remember) {
      if (isSelected) {
        return selectionBackground;
      } else if (remember) {
        return hoverBackground;
      } else {
        // odd rows use the alternate background
        return row % 2 == 0 ? background : backgroundPair;
      }
    }

    public @NotNull Color getForeground(boolean selection) {
      return selection ? selectionForeground : foreground;
    }

    public @NotNull Color getButtonColor(boolean selection) {
      return selection ? buttonSelected : buttonNormal;
    }

    public @NotNull Color getHeaderColor(boolean selection) {
      return selection ? headerSelected : headerNormal;
    }

    @Override
    public void init() {
      // White scaled by 0.95 gives a light gray near 242 for alternate bright rows. darkGray60
      // scaled by 1.085 gives a dark gray slightly lighter than the panel.
      backgroundPair = new ThemeAwareColor(Theme.derive(Theme.defaultWhite, 0.95), Theme.derive(Theme.darkGray60, 1.085));

      // Even rows use panelBackgroundPair itself, so they match the surrounding panel exactly.
      background = panelBackgroundPair;
      selectionBackground = selectionPair;
      foreground = labelPair;
      // One new pair is created here and also reused as headerSelected, so selected rows and
      // selected headers share the same object.
      selectionForeground = new ThemeAwareColor(textPair, white);

      buttonNormal = new ThemeAwareColor(mutedGray, gray148);
      buttonSelected = new ThemeAwareColor(gray128Pair, gray150);

      headerNormal = new ThemeAwareColor(gray62, gray186);
      headerSelected = selectionForeground;

      // Built from backgroundPair's two variants, so it must stay after backgroundPair is
      // assigned. The bright variant gets darker (0.95) and the dark variant lighter (1.2), so
      // hover moves away from the row color in both modes.
      hoverBackground = new ThemeAwareColor(
          Theme.derive(backgroundPair.brightColor, 0.95),
          Theme.derive(backgroundPair.darkColor, 1.2));
    }

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // selectionBackground is assigned only in init, so this calls Checks.fail when applyDefaults
      // runs before init.
      if (selectionBackground == null) {
        Checks.fail();
      }
      table.put("Tree.background", background);
      table.put("Tree.foreground", foreground);

      table.put("Table.background", background);
      table.put("Table.selectionBackground", selectionBackground);
      table.put("Table.foreground", foreground);
      table.put("Table.gridColor", Theme.gridPair);

      // Each call creates a new ScrollPaneBorder for tables inside scroll panes.
      table.put("Table.scrollPaneBorder", new ScrollPaneBorder());

      // A warm off-white on bright and a dark gray on dark, built fresh on each call.
      ColorUIResource headerBg = new ThemeAwareColor(new Color(242, 240, 229), new Color(81, 85, 88));
      table.put("TableHeader.background", headerBg);
      table.put("TableHeader.foreground", labelPair);
      // textComponentTheme is declared below treeTheme but is read here at call time, once every
      // static field has been set.
      table.put("TableHeader.border",
          new SidesBorder(textComponentTheme.placeholderColor, 0, 0, 1, 0));
      table.put("TableHeader.cellBorder", new SideEdgeBorder());

      // UIDefaults.get resolves lazily created values, so this returns the InputMap the base look
      // and feel registered. If the key is missing, the cast gives null and the next put throws
      // NullPointerException.
      InputMap inputMap = (InputMap) table.get("Table.ancestorInputMap");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
      // Putting null for a keystroke removes its binding, so Escape and Shift+Enter no longer
      // trigger table actions through this map.
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), null);
    }
  }

  public static final @NotNull TextComponentTheme textComponentTheme = new TextComponentTheme();

  public static final class TextComponentTheme extends ComponentInstaller {

    /**
     * Pure blue at alpha 170 of 255, about 67 percent opaque.
     */
    public final @NotNull Color caretColor = new Color(0, 0, 255, 170);

    public final @NotNull Color placeholderColor = new Color(162, 162, 162, 162);
    public final @NotNull Color selectionColor = new Color(184, 219, 253, 185);
    /**
     * The selection RGB at alpha 0: fully transparent but with the same hue.
     */
    public final @NotNull Color selectionTransparent = withAlpha(selectionColor, 0);

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // All three text component kinds get the same colors. The inactive and disabled backgrounds
      // are separate but equal pairs, built anew on each pass of the loop.
      for (String prefix : new String[]{"TextArea.", "TextField.", "TextPane."}) {
        table.put(prefix + "background", panelPair);
        table.put(prefix + "selectionBackground", selectionPair);
        table.put(prefix + "foreground", labelPair);
        table.put(prefix + "selectionForeground", textInversePair);
        table.put(prefix + "inactiveBackground", new ThemeAwareColor(gray230, gray68));
        table.put(prefix + "disabledBackground", new ThemeAwareColor(gray230, gray68));
        table.put(prefix + "caretForeground", labelPair);
        bindClipboardKeys((InputMap) table.get(prefix + "focusInputMap"));
      }
      InputMap textPaneInputMap = (InputMap) table.get("TextPane.focusInputMap");
      bindClipboardKeys(textPaneInputMap);

      table.put("TextField.border", new TextFieldBorder());
      table.put("TextField.margin", new InsetsUIResource(2, 2, 2, 2));
      // Password fields draw each character as a bullet (U+2022), stored as a boxed Character.
      table.put("TextField.echoChar", '\u2022');

      table.put("TextArea.margin", new InsetsUIResource(2, 2, 2, 2));
    }

    /**
     * Binds every keystroke Painting lists for cut, copy and paste to the standard text action
     * names, replacing any earlier binding of those strokes. On macOS it removes Ctrl+A and binds
     * Command (META) + A to select-all.
     */
    private void bindClipboardKeys(@NotNull InputMap textmap) {
      Painting.getCutKeyStrokes().forEach(it -> textmap.put(it, "cut-to-clipboard"));
      Painting.getCopyKeyStrokes().forEach(it -> textmap.put(it, "copy-to-clipboard"));
      Painting.getPasteKeyStrokes().forEach(it -> textmap.put(it, "paste-from-clipboard"));

      if (Platform.getInstance().isMacOS()) {
        textmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), null);
        textmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");
      }
    }
  }

  public static final @NotNull GraphTheme graphTheme = new GraphTheme();

  /**
   * Fixed series colors and drawing metrics for graphs. MetricsTheme takes its lineWidth from
   * here.
   */
  public static final class GraphTheme extends ComponentInstaller {

    public final @NotNull Color redColor = Color.RED;
    public final @NotNull Color blueColor = Color.BLUE;
    public final @NotNull Color purplePair =
        new ThemeAwareColor(new Color(138, 7, 138), new Color(165, 49, 201));
    public final @NotNull Color greenColor = new Color(135, 211, 124);
    public final @NotNull Color cyanColor = Color.CYAN;
    public final @NotNull Color grayColor = gray128Pair;
    public final @NotNull Color magentaColor = Color.MAGENTA;
    public final @NotNull Color yellowColor = new Color(247, 202, 24);
    public final @NotNull Color orangeColor = new Color(0xff, 0x8c, 0x00);
    public final @NotNull Color defaultSeriesColor = yellowColor;
    public final int lineWidth = Dimens.scaled(1.25);
    /**
     * The negative left and right insets let a graph reach one pixel beyond its box on each side.
     */
    public final @NotNull Insets negativeInsets = new Insets(3, -1, 3, -1);
    public final @NotNull Insets insets = new Insets(2, 3, 2, 3);
    public final int gapWidth = 3;
    /**
     * SRC_OVER at alpha 0.3: anything painted with this composite is blended at 30 percent opacity
     * over what is already there.
     */
    public final @NotNull AlphaComposite composite =
        AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
  }

  public static final @NotNull GradientTheme gradientTheme = new GradientTheme();

  /**
   * Header and footer shades that derive builds from defaultWhite for the bright variant and
   * darkGray60 for the dark one. With white 255, factor 0.8 gives exactly 204, 0.58 about 148 and
   * 0.70 about 178.
   */
  public static class GradientTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor headerPair =
        new ThemeAwareColor(derive(defaultWhite, 0.58), derive(darkGray60, 1.4));

    public final @NotNull ThemeAwareColor headerBorderPair =
        new ThemeAwareColor(derive(defaultWhite, 0.8), derive(darkGray60, 1.3));

    /**
     * Same bright shade as headerBorderPair. On dark, 1.6 lifts (60, 63, 65) to about (96, 101,
     * 104).
     */
    public final @NotNull ThemeAwareColor headerHoverPair =
        new ThemeAwareColor(derive(defaultWhite, 0.8), derive(darkGray60, 1.6));

    /** The header hover colour, under the name the header's tool buttons read (toolbarButton.rolloverColor). */
    public final @NotNull ThemeAwareColor rolloverColor = headerHoverPair;

    public final @NotNull ThemeAwareColor footerPair =
        new ThemeAwareColor(derive(defaultWhite, 0.70), derive(darkGray60, 1.15));

    public final @NotNull ThemeAwareColor separatorPair = Theme.separatorPair;
  }

  private static final @NotNull ToolTipDefaultsTheme tooltipDefaultsTheme = new ToolTipDefaultsTheme();

  /**
   * Its static fields are set when the class initializes, which happens when tooltipDefaultsTheme
   * is constructed. tooltipTheme is declared earlier, so its background already exists at that
   * point.
   */
  public static final class ToolTipDefaultsTheme extends ComponentInstaller {

    public static final @NotNull ThemeAwareColor tooltipBackground = tooltipTheme.background;

    public static final @NotNull ThemeAwareColor tooltipForeground = labelPair;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("ToolTip.background", tooltipBackground);
      table.put("ToolTip.backgroundInactive", tooltipBackground);
      table.put("ToolTip.hideAccelerator", Boolean.TRUE);
      table.put("ToolTip.foreground", tooltipForeground);
      table.put("ToolTip.foregroundInactive", tooltipForeground);
      // One empty border object (3 top, 5 left, 5 bottom, 3 right) serves both the active and the
      // inactive tooltip keys.
      Border border = BorderFactory.createEmptyBorder(3, 5, 5, 3);
      table.put("ToolTip.border", border);
      table.put("ToolTip.borderInactive", border);
    }
  }

  public static final @NotNull IconColors treeIconTheme = new IconColors();

  /** The name PlusIcon and MinusIcon read. */
  public static final @NotNull IconColors iconColors = treeIconTheme;

  /**
   * Tree icon colors, also reachable as iconColors. The tree's collapsed and expanded icons in the
   * table come from this installer's PlusIcon and MinusIcon, not from TreeTheme's triangle fields.
   */
  public static final class IconColors extends ComponentInstaller {

    /**
     * Static and private; exposed only as the Tree.hash default.
     */
    private static final ColorUIResource hashColor = new ThemeAwareColor(gray210, gray128Pair);

    public final @NotNull ColorUIResource dividerColor = gray128Pair;

    public final @NotNull ColorUIResource rowPair = new ThemeAwareColor(gray72, gray180);

    /** The box and the sign of the tree's plus and minus icons. */
    public final @NotNull ColorUIResource outlineColor = dividerColor;
    public final @NotNull ColorUIResource markColor = rowPair;

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Casts the tree's focus input map from the table, so the base look and feel must have
      // registered it; a missing map gives null and the put throws. Enter is then bound to the
      // tree's toggle action.
      InputMap map = (InputMap) table.get("Tree.focusInputMap");
      map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "toggle");

      table.put("Tree.hash", hashColor);

      // New icon objects are created on each call.
      table.put("Tree.collapsedIcon", new PlusIcon());
      table.put("Tree.expandedIcon", new MinusIcon());
    }
  }

  private static final @NotNull ViewportTheme viewportTheme = new ViewportTheme();

  /**
   * Private; used only through getAllThemes to set the viewport background.
   */
  private static final class ViewportTheme extends ComponentInstaller {

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      table.put("Viewport.background", panelBackgroundPair);
    }
  }

  public static final @NotNull FileChooserTheme fileChooserTheme = new FileChooserTheme();

  /**
   * Besides the file chooser, its applyDefaults covers lists, text selection colors, option pane
   * icons, header icons and titled border text.
   */
  public static final class FileChooserTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor listBorderPair =
        new ThemeAwareColor(gray223, derive(darkGray60, 1.3));

    @Override
    public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet iconSet) {
      // Copies whatever List.noFocusBorder currently holds, so a focused list cell looks like an
      // unfocused one. If that key is missing, the null value removes the focus border key.
      table.put("List.focusCellHighlightBorder", table.get("List.noFocusBorder"));

      // These colors come from treeTheme's getters, which need TreeTheme.init to have run first;
      // otherwise the keys are removed because their values are null.
      Color selectionColor = treeTheme.getBackground(0, true);
      table.put("List.background", treeTheme.getBackground(0, false));
      table.put("List.foreground", treeTheme.getForeground(false));
      table.put("List.selectionForeground", treeTheme.getForeground(true));
      table.put("List.selectionBackground", selectionColor);

      // TextComponentTheme also writes these two keys, using selectionPair; whichever of the two
      // installers writes last decides the value.
      table.put("TextArea.selectionBackground", selectionColor);
      table.put("TextPane.selectionBackground", selectionColor);

      // The computer, drive, details, home and list icons are recolored with IconSet.eventColors,
      // while the directory, file, new-folder and up-folder icons are used as given.
      table.put("FileView.computerIcon", iconSet.fileViewComputerIcon.recolor(IconSet.eventColors));
      table.put("FileView.directoryIcon", iconSet.fileViewDirectoryIcon);
      table.put("FileView.fileIcon", iconSet.fileViewFileIcon);

      // One recolored icon serves as both the floppy drive and the hard drive icon.
      HiDpiIcon hardDriveSet = iconSet.fileViewDriveIcon.recolor(IconSet.eventColors);
      table.put("FileView.floppyDriveIcon", hardDriveSet);
      table.put("FileView.hardDriveIcon", hardDriveSet);

      table.put("FileChooser.listViewBackground", panelBackgroundPair);

      HiDpiIcon i = iconSet.fileViewDetailsIcon.recolor(IconSet.eventColors);
      table.put("FileChooser.detailsViewIcon", i);
      i = iconSet.fileViewHomeIcon.recolor(IconSet.eventColors);
      table.put("FileChooser.homeFolderIcon", i);
      i = iconSet.fileViewListIcon.recolor(IconSet.eventColors);
      table.put("FileChooser.listViewIcon", i);
      table.put("FileChooser.newFolderIcon", iconSet.fileViewNewIcon);
      table.put("FileChooser.upFolderIcon", iconSet.fileViewUpIcon);

      table.put("OptionPane.background", panelBackgroundPair);
      table.put("OptionPane.errorIcon", iconSet.errorDialogIcon);
      table.put("OptionPane.informationIcon", iconSet.informationDialogIcon);
      table.put("OptionPane.questionIcon", iconSet.questionDialogIcon);
      table.put("OptionPane.warningIcon", iconSet.warningDialogIcon);

      table.put("IContentPane.helpIcon", iconSet.helpBigIcon);

      table.put("TreeTableHeader.configureIcon", iconSet.headerConfigureIcon);
      table.put("TreeTableHeader.magnifierIcon", iconSet.headerMagnifierIcon);

      table.put("TitledBorder.titleColor", Theme.labelPair);
    }
  }

  public static final @NotNull InternalFrameTheme internalFrameTheme = new InternalFrameTheme();

  public static final class InternalFrameTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor titlePair = new ThemeAwareColor(gray160, gray110);
  }

  public static final @NotNull BorderPaletteTheme borderPaletteTheme = new BorderPaletteTheme();

  public static final class BorderPaletteTheme extends ComponentInstaller {

    /**
     * Three background levels for tiles: light, mid and dark in each variant.
     */
    public final @NotNull ThemeAwareColor pairLight = new ThemeAwareColor(new Color(250, 250, 250), new Color(65, 68, 70));
    public final @NotNull ThemeAwareColor pairMid = new ThemeAwareColor(new Color(229, 228, 228), new Color(57, 61, 62));
    public final @NotNull ThemeAwareColor pairDark = new ThemeAwareColor(new Color(193, 193, 193), new Color(55, 58, 60));

    /**
     * createEmptyBorder() has zero insets on all sides, so the tile states differ only in their
     * background colors.
     */
    public final @NotNull Border topBorder = BorderFactory.createEmptyBorder();
    public final @NotNull Border middleBorder = BorderFactory.createEmptyBorder();
    public final @NotNull Border bottomBorder = BorderFactory.createEmptyBorder();

    /** Tile look (InstructionsSelectionStep): at rest, under the mouse and selected. */
    public final @NotNull ThemeAwareColor tileBackground = pairLight, tileHoverBackground = pairMid, tileSelectedBackground = pairDark;
    public final @NotNull Border tileBorder = topBorder, tileHoverBorder = middleBorder, tileSelectedBorder = bottomBorder;
  }

  public static final @NotNull PopupTheme popupTheme = new PopupTheme();
  public static final @NotNull PopupTheme popupScheme = popupTheme;

  public static final class PopupTheme extends ComponentInstaller {

    /**
     * Black at alpha 100 of 255, about 39 percent opaque.
     */
    public final @NotNull Color shadowColor = new Color(0, 0, 0, 100);
    public final @NotNull ColorUIResource borderColor = borderPair;
    public final @NotNull ColorUIResource popupBorderColor = borderColor;
    public final @NotNull ColorUIResource hoverPair = new ThemeAwareColor(gray68, gray186);

    /**
     * Shadows Theme.selectionPair inside PopupTheme with gray 230 on bright and gray 90 on dark.
     */
    public final @NotNull ColorUIResource selectionPair = new ThemeAwareColor(gray230, gray(90));
  }

  public static final @NotNull ShadowTheme shadowTheme = new ShadowTheme();

  public static final @NotNull ToolBarTheme toolBarTheme = new ToolBarTheme();

  public static final class ToolBarTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor accentPair = new ThemeAwareColor(new Color(255, 150, 50), new Color(109, 111, 75));

    /**
     * The same pair object as tooltipTheme.background; reading it here works because tooltipTheme
     * is declared earlier.
     */
    public final @NotNull ThemeAwareColor tabPair = tooltipTheme.background;

    public final @NotNull ThemeAwareColor selectionPair = new ThemeAwareColor(gray160, gray140);

    public final @NotNull ThemeAwareColor textPair = labelPair;

    public final @NotNull ThemeAwareColor closePair = new ThemeAwareColor(new Color(233, 56, 44));

    public final @NotNull ThemeAwareColor closeForeground = new ThemeAwareColor(Color.WHITE);

    public final @NotNull ThemeAwareColor closeHover = new ThemeAwareColor(closePair);
  }

  public static final @NotNull GenericIconTheme iconTheme = new GenericIconTheme();

  public static final class GenericIconTheme extends ComponentInstaller {

    public final @NotNull ThemeAwareColor errorPair = new ThemeAwareColor(new Color(231, 76, 60), new Color(192, 57, 43));

    /**
     * Reading Style.MUTED_TEXT relies on textColors having been set higher up, as its own comment
     * states.
     */
    public final @NotNull Style style = Style.MUTED_TEXT;

    /**
     * Nests palePair as the bright variant and gray192Pair as the dark one.
     */
    public final @NotNull ThemeAwareColor infoPair = new ThemeAwareColor(palePair, gray192Pair);

    /** The percent bar's label style, bar fill and the label color over the fill. */
    public final @NotNull Style labelStyle = style;
    public final @NotNull ThemeAwareColor barColor = errorPair;
    public final @NotNull ThemeAwareColor labelOnBarColor = infoPair;
  }

  /**
   * MetricsTheme is not built during Theme's static initialization; the holder's create method
   * builds one when getMetrics asks. At that point its fields read Dimens.SCALED_BASE,
   * curveConfiguratorTheme and graphTheme.
   */
  private static final @NotNull LazyValue<MetricsTheme> metricsHolder = new LazyValue<MetricsTheme>() {

    @Override
    protected @NotNull MetricsTheme create() {
      return new MetricsTheme();
    }
  };

  /**
   * A uniform brightness scale: factors below 1 darken, factors above 1 lighten, each channel is
   * capped at 255 and alpha is kept. blue (80, 128, 216) times 1.25 gives (100, 160, 255), the
   * last after capping 270.
   */
  public static @NotNull ColorUIResource derive(final @NotNull Color color, double scale) {
    return deriveRgb(color, scale, scale, scale);
  }

  public static @NotNull ColorUIResource deriveRgb(
      final @NotNull Color color,
      final double redScale,
      final double greenScale,
      final double blueScale
  ) {
    // A ThemeAwareColor is scaled in both variants and returned as a new pair, so derived colors
    // keep their bright and dark forms. Any other Color yields a single ColorUIResource.
    if (color instanceof ThemeAwareColor) {
      ThemeAwareColor themeColor = (ThemeAwareColor) color;
      return new ThemeAwareColor(
          scaleRgb(themeColor.brightColor, redScale, greenScale, blueScale),
          scaleRgb(themeColor.darkColor, redScale, greenScale, blueScale)
      );
    }
    return scaleRgb(color, redScale, greenScale, blueScale);
  }

  private static @NotNull ColorUIResource scaleRgb(
      final @NotNull Color color,
      final double redScale,
      final double greenScale,
      final double blueScale
  ) {
    // Only the upper bound is capped. A negative scale gives a negative channel, and the Color
    // constructor throws IllegalArgumentException.
    return new ColorUIResource(new Color(
        Math.min(255, MathUtils.roundToInt(color.getRed() * redScale)),
        Math.min(255, MathUtils.roundToInt(color.getGreen() * greenScale)),
        Math.min(255, MathUtils.roundToInt(color.getBlue() * blueScale)),
        color.getAlpha()
    ));
  }

  /**
   * Create a ColorUIResource with the specified alpha value (0 for full transparency, 255 for fully opaque).
   */
  public static @NotNull ColorUIResource withAlpha(@NotNull Color color, int alpha) {
    // Keeps the RGB the input reports and replaces its alpha. The result is always a plain
    // ColorUIResource, even for a ThemeAwareColor input, so the bright/dark split is not carried
    // over. An alpha outside 0..255 makes the Color constructor throw.
    return new ColorUIResource(new Color(
        color.getRed(), color.getGreen(), color.getBlue(), alpha));
  }

  public static @NotNull MetricsTheme getMetrics() {
    // Goes through the lazy holder, so the first call creates the MetricsTheme.
    return metricsHolder.requireValue();
  }

  public static final class MetricsTheme extends ComponentInstaller {

    @NotNull
    public Color getTextForeground() {
      // Delegates to curveConfiguratorTheme, which reads TextField.foreground from UIManager on
      // each call.
      return curveConfiguratorTheme.getTextFieldForeground();
    }

    /**
     * All sizes derive from Dimens.SCALED_BASE.value with integer division. For a value of 10,
     * insets are (0, 2, 1, 5), gap and halfGap are 5, width is 110, and height truncates 12.5 to
     * 12.
     */
    public final @NotNull Insets insets = new Insets(0, Dimens.SCALED_BASE.value / 4, 1, Dimens.SCALED_BASE.value / 2);

    public final int gap = Dimens.SCALED_BASE.value / 2;

    public final int width = Dimens.SCALED_BASE.value * 11;
    public final int lineWidth = graphTheme.lineWidth;
    /**
     * 0.382 of graphTheme's line width, rounded to an int.
     */
    public final int thinLineWidth = MathUtils.roundToInt(lineWidth * 0.382);
    public final @NotNull Insets smallInsets = new Insets(1, 2, 1, 2);
    public final int height = (int) (Dimens.SCALED_BASE.value * 1.25);
    public final int arcRadius = 3;
    public final @NotNull Insets bottomInsets = new Insets(2, 0, 2, 0);
    public final @NotNull ThemeAwareColor borderPair = Theme.borderPair;
    public final int halfGap = Dimens.SCALED_BASE.value / 2;
  }

  public static final @NotNull SelectionTheme selectionTheme = new SelectionTheme();

  public static final @NotNull TextFieldTheme borderBaseTheme = new TextFieldTheme();

  /**
   * Builds one opaque Color and uses the same object as both variants, so the gray is identical in
   * bright and dark. An r outside 0..255 makes the Color constructor throw.
   */
  public static @NotNull ThemeAwareColor gray(int r) {
    Color c = new Color(r, r, r);
    return new ThemeAwareColor(c, c);
  }

  /**
   * Another name for getAllThemes, returning a fresh array each time.
   */
  public static ComponentInstaller[] installers() { return getAllThemes(); }

  /** Returns all component installers of this theme. */
  public static ComponentInstaller[] getAllThemes() {
    // Builds a new array on every call. Listing getMetrics() forces the lazy MetricsTheme to be
    // created. Alias fields such as colorScheme, borderScheme and iconColors are not listed,
    // because their instances already appear under their primary names.
    return new ComponentInstaller[]{tooltipTheme, buttonTheme, checkBoxTheme, comboBoxTheme, plainTheme,
        borderBaseTheme, getMetrics(), selectionTheme, toolBarTheme, highlightTheme, shadowTheme, labelTheme,
        menuTheme, iconTheme, fileChooserTheme, panelTheme, curveConfiguratorTheme, miscTheme, progressBarTheme,
        radioButtonTheme, scrollBarTheme, scrollPaneTheme, splitPaneTheme, sliderTheme, spinnerTheme,
        separatorTheme, graphTheme, tabbedPaneTheme, treeTheme, textComponentTheme, gradientTheme,
        tooltipDefaultsTheme, treeIconTheme, viewportTheme, internalFrameTheme, popupTheme, borderPaletteTheme};
  }
}
