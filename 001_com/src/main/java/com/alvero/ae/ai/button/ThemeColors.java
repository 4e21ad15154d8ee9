/*
 * Builds the application's colour palette and its Swing UI defaults as static data. Base grays and
 * accent colours are created once while the class initializes, combined into DualColor pairs with
 * a bright and a dark member, and exposed under many alias names. Nested Palette subclasses group
 * the values for each component: those overriding install write entries into a UIDefaults table,
 * and those overriding init derive values from fonts or from the live UIManager. allPalettes()
 * hands out the full set. Static fields initialize in source order, and several palettes read
 * earlier ones while they are constructed, so moving a declaration below its first use leaves it
 * null at that point. scale, withAlpha and gray derive the new colours.
 */
package com.alvero.ae.ai.button;

import com.alvero.ui.FontVariant;
import com.alvero.ui.IconSet;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ui.DualColor;
import com.alvero.ui.Fonts;
import com.alvero.ui.UiScale;
import com.alvero.ui.laf.button.palette.BaseIconPalette;
import com.alvero.ui.laf.button.palette.ExtraPalette;
import com.alvero.ui.laf.button.palette.IconPalette;
import com.alvero.ui.laf.button.palette.NotificationBasePalette;
import com.alvero.ui.laf.button.palette.Palette;
import com.alvero.ui.theme.laf.ButtonTheme;
import com.alvero.ui.theme.button.color.ThemeColor;
import com.alvero.ui.theme.button.colors.ColorSet;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.support.Lazy;
import com.alvero.support.Platform;
import com.alvero.support.Utils;
import com.alvero.annotations.Assertions;
import com.alvero.annotations.NotNull;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextLayout;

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

/**
 * Nothing here creates an instance of ThemeColors; all state lives in static fields filled top to
 * bottom during class initialization, including every palette object below.
 */
public class ThemeColors {
    /**
     * ColorUIResource rather than plain Color marks the value as a look-and-feel resource: a
     * component's updateUI replaces UIResource values when the look and feel changes, but keeps
     * colours an application set by hand.
     */
    public static final ColorUIResource whiteColor = new ColorUIResource(255, 255, 255);

    private static final ColorUIResource blackColor = new ColorUIResource(0, 0, 0);

    private static final Color greenColor = new Color(0x46c50f);

    private static final Color pinkColor = new Color(0xcf366d);
    private static final ColorUIResource accentBlue = new ColorUIResource(0x5080D8);
    /**
     * Derived with scale while the class initializes: accentBlue's channels 80, 128 and 216 are
     * each multiplied by 0.9 and rounded by Utils.roundToInt. It must stay below accentBlue,
     * because static fields initialize in declaration order.
     */
    private static final ColorUIResource accentBlueShade = scale(accentBlue, 0.9);
    @NotNull
    public static final DualColor selectionGradient = new DualColor(accentBlue, accentBlueShade);
    private static final ColorUIResource pinkAccent = new ColorUIResource(0xff1493);

    @NotNull
    public static final ColorUIResource linkBlue = new ColorUIResource(0x0078ca);
    @NotNull
    public static final DualColor gray40 = gray(40);
    private static final ColorUIResource gray42 = gray(42);
    private static final DualColor gray51 = gray(51);
    private static final ColorUIResource gray62 = gray(62);
    private static final ColorUIResource gray68 = gray(68);
    @NotNull
    public static final ColorUIResource gray72 = gray(72);
    private static final ColorUIResource gray76 = gray(76);
    private static final ColorUIResource gray80 = gray(80);
    @NotNull
    public static final ColorUIResource gray90 = gray(90);
    @NotNull
    public static final DualColor gray92 = gray(92);
    @NotNull
    public static final ColorUIResource gray100 = gray(100);
    @NotNull
    public static final ColorUIResource gray110 = gray(110);
    private static final ColorUIResource gray120 = gray(120);
    private static final ColorUIResource gray125 = gray(125);
    @NotNull
    public static final DualColor gray128 = gray(128);
    @NotNull
    public static final ColorUIResource gray132 = gray(132);
    private static final ColorUIResource gray140 = gray(140);
    @NotNull
    public static final ColorUIResource gray150 = gray(150);
    private static final ColorUIResource gray160 = gray(160);
    @NotNull
    public static final ColorUIResource gray180 = gray(180);
    @NotNull
    public static final DualColor gray192 = gray(192);
    private static final ColorUIResource gray212 = gray(212);
    @NotNull
    public static final ColorUIResource gray223 = gray(223);
    @NotNull
    public static final ColorUIResource gray233 = gray(233);
    @NotNull
    private static final ColorUIResource gray200 = gray(200);
    @NotNull
    private static final ColorUIResource gray204 = gray(204);
    @NotNull
    public static final ColorUIResource gray210 = gray(210);
    private static final ColorUIResource gray230 = gray(230);
    /**
     * Built with the one-argument DualColor constructor, as are greenDual and several notification
     * colours below.
     */
    @NotNull
    public static final DualColor lightTextColor = new DualColor(new Color(0xf2f2f2));
    private static final ColorUIResource gray246 = gray(246);
    private static final ColorUIResource orangeAccent = new ColorUIResource(0xff9800);
    @NotNull
    public static final DualColor greenDual = new DualColor(greenColor);
    /**
     * Alias fields such as accentColor and mutedColor hold the very object they are set from, not
     * a copy, so reference comparisons between an alias and its source are true.
     */
    @NotNull
    public static final DualColor accentColor = greenDual;
    @NotNull
    public static final DualColor mutedColor = gray128;
    @NotNull
    public static final Color greenMarkColor = greenColor;
    @NotNull
    public static final Color orangeMarkColor = orangeAccent;
    @NotNull
    public static final Color pinkMarkColor = pinkColor;
    @NotNull
    public static final Color greenLevelColor = greenColor;
    @NotNull
    public static final Color orangeLevelColor = orangeAccent;
    @NotNull
    public static final Color darkOrangeLevelColor = new Color(239, 126, 12);
    @NotNull
    public static final Color greenStateColor = greenColor;
    @NotNull
    public static final Color cyanStateColor = new Color(0, 187, 230);
    @NotNull
    public static final Color pinkStateColor = pinkColor;
    @NotNull
    public static final Color blueSeriesColor = new Color(59, 76, 213);
    @NotNull
    public static final Color limeColor = new Color(0xa8ba09);
    @NotNull
    public static final Color forestGreen = new Color(0x31890a);
    @NotNull
    public static final Color oliveColor = new Color(178, 178, 0);
    @NotNull
    public static final Color skyBlueColor = new Color(25, 153, 207);
    @NotNull
    public static final Color lightCyanColor = new Color(93, 211, 232);
    @NotNull
    public static final Color pinkSeriesColor = pinkColor;
    @NotNull
    public static final Color deepPinkColor = pinkAccent;
    @NotNull
    public static final Color greenSeriesColor = greenColor;
    @NotNull
    public static final Color orangeSeriesColor = orangeAccent;
    @NotNull
    public static final DualColor redPair = new DualColor(Color.RED, Color.RED);
    @NotNull
    public static final DualColor cyanPair = new DualColor(new Color(77, 208, 225), new Color(0, 172, 193));
    @NotNull
    public static final DualColor errorRedPair = new DualColor(new Color(231, 76, 60), new Color(192, 57, 43));
    /**
     * lightBackground is the same instance as whiteColor. Every pair below that uses it as bright
     * member, and every scale of it, starts from 255, 255, 255.
     */
    @NotNull
    private static final ColorUIResource lightBackground = whiteColor;
    @NotNull
    public static final DualColor gray51Pair = gray51;
    /**
     * Made with ColorUIResource directly rather than gray(), so gray186 and gray148 are single
     * colours, not DualColor pairs.
     */
    @NotNull
    public static final ColorUIResource gray186 = new ColorUIResource(186, 186, 186);
    @NotNull
    public static final ColorUIResource gray120Alt = gray120;
    @NotNull
    public static final ColorUIResource gray148 = new ColorUIResource(148, 148, 148);
    /**
     * darkBackground's channels 60, 63 and 65 are the starting point of the scaled dark members in
     * TablePalette, SliderPalette, ListPalette and ToolBarPalette.
     */
    @NotNull
    public static final ColorUIResource darkBackground = new ColorUIResource(60, 63, 65);
    @NotNull
    private static final ColorUIResource darkBorderColor = new ColorUIResource(69, 73, 74);
    /**
     * progressBackground pairs the white background with darkBorderColor. TextComponentPalette
     * reuses it as the background of text areas, text fields and text panes, and
     * ProgressBarPalette installs it as the progress bar background.
     */
    private static final DualColor progressBackground = new DualColor(lightBackground, darkBorderColor);
    private static final DualColor selectionTextPair = new DualColor(blackColor, whiteColor);
    /**
     * selectionBackgroundPair has a fixed bright member and accentBlueShade as dark member.
     * TablePalette uses it for selected rows, and CurveConfigPalette.init makes translucent fills
     * from it.
     */
    private static final DualColor selectionBackgroundPair = new DualColor(new ColorUIResource(0xc1d2ee),
            accentBlueShade);
    private static final DualColor panelBackgroundColor = new DualColor(lightBackground, darkBackground);
    /**
     * textForegroundColor is the most widely shared foreground. Labels, tables, trees, table
     * headers, text components, tool tips, notifications and titled borders all receive this same
     * instance.
     */
    @NotNull
    public static final DualColor textForegroundColor = new DualColor(gray51Pair, gray186);
    public static final DualColor gridPair = new DualColor(gray72, gray180);
    // Row styles of the grid, as the tree's scroll styles pair them (thumb, hover, track).
    public static final ColorUIResource primary = gray210;
    /**
     * Declares three DualColor aliases in one statement. neutral is gridPair itself, so the
     * gray72/gray180 pair appears under gridPair, neutral and TreePalette.treeSelection.
     */
    public static final DualColor secondary = gray92, alternate = gray128, neutral = gridPair;
    @NotNull
    private static final ColorUIResource disabledTextColor = gray110;
    @NotNull
    public static final DualColor gridColor = new DualColor(gray223, gray80);
    @NotNull
    public static final DualColor separatorColor = new DualColor(gray192, gray110);
    // Names the ui/theme/laf themes read; the same colours the laf/metal themes take by gray level.
    public static final ColorUIResource selectionColor = linkBlue;
    /**
     * Each of these names is the same object as the field it is set from; none of them creates a
     * new colour.
     */
    public static final ColorUIResource focusDark = gray186;
    public static final ColorUIResource buttonBackground = gray132;
    public static final ColorUIResource buttonBackgroundDark = gray110;
    public static final ColorUIResource buttonHover = gray72;
    public static final ColorUIResource pressedBackground = gray150;
    public static final DualColor disabledBackground = gray40;
    public static final ColorUIResource mutedBackground = gray210;
    public static final DualColor fieldBorder = gray51Pair;
    public static final ColorUIResource fieldOutline = gray120Alt;
    public static final DualColor selectionBackground = selectionGradient;
    public static final DualColor textForeground = lightTextColor;
    public static final ColorUIResource textForegroundDark = gray233;
    public static final DualColor fontColors = textForegroundColor;
    public static final DualColor foreground = textForegroundColor;
    public static final ColorUIResource inactiveForeground = disabledTextColor;
    /**
     * ERROR_FOREGROUND and errorForeground both point at errorRedPair, so they are
     * interchangeable.
     */
    public static final DualColor ERROR_FOREGROUND = errorRedPair;
    public static final DualColor errorForeground = ERROR_FOREGROUND;
    public static final ColorUIResource highlightDark = gray90;
    /** Reachability dots (allocation/ReachabilityLevel): the level colours, strong to unreachable. */
    public static final Color strongReachable = greenLevelColor, weakReachable = orangeLevelColor, unreachable = darkOrangeLevelColor;
    /** Agent state dots of the local application list (ae/applist/ProcessNode): loaded green, not loaded muted. */
    public static final Color AGENT_LOADED = greenStateColor, AGENT_NOT_LOADED = gray128;
    /** Default curve colours of ae.aq.chart.Plot, the series colours in order. */
    public static final Color chartColor1 = blueSeriesColor, chartColor2 = pinkSeriesColor, chartColor3 = greenSeriesColor,
            chartColor4 = orangeSeriesColor, chartColor5 = skyBlueColor, chartColor6 = limeColor;
    /** Closed and open resource events (ae/calltree/TimelinePanel); closed as the columns twin's amber, open as TableSource's forest green. */
    public static final Color closedColor = darkOrangeLevelColor, openColor = new Color(0x228b22);
    /** Event type colours of ae/calltree/TableSource. */
    public static final Color classLoadingColor = cyanStateColor;
    /** Vertical separators between thread state columns (ae/timeline/ThreadStatesPanel). */
    public static final DualColor GRID_COLOR = gridColor;
    /** Build graphs of youmonitor: the default, selected and trend line styles, in accent colours of this palette. */
    public static final DualColor defaultColor = new DualColor(accentBlue, accentBlueShade), buildColor = defaultColor,
            DEFAULT_BUILD = defaultColor, DEFAULT_SELECTED = new DualColor(orangeAccent, orangeAccent),
            TREND_LINE = defaultColor, ERROR_LINE = errorRedPair;
    @NotNull
    private static final DualColor borderLineColor = new DualColor(gray150, gray150);

    @NotNull
    public static final ToolTipColors toolTipColors = new ToolTipColors();

    /**
     * Overrides neither init nor install. Its background is reused as the same DualColor instance
     * by ToolTipDefaults and NotificationPalette.
     */
    public final static class ToolTipColors extends Palette {
        @NotNull
        public final DualColor background = new DualColor(new Color(0xffffe1), new Color(0x243948));
        @NotNull
        public final Color shadowColor = new Color(0, 0, 0, 45);
        @NotNull
        public final Color shadow = shadowColor;
    }

    @NotNull
    public final static ButtonLikePalette buttonLikePalette = new ButtonLikePalette();

    /**
     * Holds one info background pair and overrides neither init nor install.
     */
    public final static class ButtonLikePalette extends Palette {
        @NotNull
        public final DualColor infoBackground = new DualColor(new Color(0xd4ecf1), new Color(0x243948));
    }

    @NotNull
    public final static CurveConfigPalette curveConfigPalette = new CurveConfigPalette();

    /**
     * Mixes values fixed at construction with fields that stay null until init() runs: font,
     * curveFill, curveFillAlt, curveNormal, curveHover and the three selection colours. lineHeight
     * stays 0 until then.
     */
    public final static class CurveConfigPalette extends Palette {
        @NotNull
        public final DualColor curveBorder = new DualColor(gray204, gray110);
        @NotNull
        public final DualColor curveLine = new DualColor(gray192, gray110);
        /**
         * The gaps, marker size and tick length are raw pixels and do not change with UiScale,
         * unlike padding.
         */
        public final int markerGap = 2;
        public final int labelGap = 5;
        public final int tickGap = 2;
        public final int markerSize = 9;
        public final int tickLength = 3;
        /**
         * Null until init() assigns the default font.
         */
        public Font font;

        @NotNull
        public Color textFieldForeground() {
            // Looks the colour up in the global UIManager on every call instead of caching it, and
            // throws IllegalStateException when the key is missing, so callers get either a
            // non-null colour or an exception.
            Color color = UIManager.getColor("TextField.foreground");
            if (color == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return color;
        }

        @NotNull
        public Color panelBackground() {
            // Reads "Panel.background" live from UIManager, exactly as defaultPanelBackground
            // does; both reflect whatever was last installed under that key.
            Color color = UIManager.getColor("Panel.background");
            if (color == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return color;
        }

        @NotNull
        public Color defaultPanelBackground() {
            Color color = UIManager.getColor("Panel.background");
            if (color == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return color;
        }

        @NotNull
        public final ColorUIResource textFieldBackground = new DualColor(gray246,
                darkBorderColor);
        @NotNull
        public final ColorUIResource curveFrame = curveBorder;

        /**
         * curveFill and curveFillAlt are null until init().
         */
        public ColorUIResource curveFill;
        public ColorUIResource curveFillAlt;
        @NotNull
        public final DualColor curveAccent = new DualColor(gray160, gray110);
        public final int curveLineWidth = 3;
        @NotNull
        public final ColorUIResource curveHighlight = accentBlue;
        @NotNull
        public final ColorUIResource curveSelected = accentBlue;
        @NotNull
        public final Stroke curveStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
        public DualColor curveNormal;
        public DualColor curveHover;
        @NotNull
        public final DualColor curveGradient = new DualColor(withAlpha(gray160, 70), withAlpha(gray128, 70));
        @NotNull
        public final DualColor curveGreen = new DualColor(Color.GREEN, Color.GREEN);
        @NotNull
        public final DualColor curvePink = new DualColor(pinkAccent, pinkAccent);
        @NotNull
        public final Insets padding = new Insets(UiScale.toPixels(0.25), UiScale.toPixels(0.25),
                UiScale.toPixels(0.25), UiScale.toPixels(0.25));
        @NotNull
        public final BasicStroke curveDashStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                0, new float[]{2, 5}, 0);
        public final int curveGridA = 6;

        public final int curveGridB = 7;
        /** The 1-pixel line of the curve panes (cursor, reference and range lines); curveStroke as a BasicStroke. */
        @NotNull
        public final BasicStroke stroke = (BasicStroke) curveStroke, lineStroke = stroke, cursorStroke = stroke;
        /** Time cursor colour (ae/threads and ae/aq/b cursor painters). */
        @NotNull
        public final ColorUIResource color = curveHighlight, cursorColor = curveHighlight, rangeLineColor = curveSelected;
        /** Axis line, axis ticks, the line above time labels and the range scroll bar track. */
        @NotNull
        public final DualColor axisColor = curveLine, tickColor = curveAccent, lineColor = curveLine, trackColor = curveLine,
                referenceLineColor = curveAccent, gridColor = ThemeColors.gridColor, gridLineColor = gridColor, rowLineColor = gridColor,
                highlightColor = curveGradient, markerColor = curveAccent, messageColor = new DualColor(pinkAccent, pinkAccent);
        public final int lineSize = 1;
        /** Full width of the sample markers (fillOval), as markerSize. */
        public final int markerRadius = markerSize;
        /** Padding around the value labels of the left axis. */
        @NotNull
        public final Insets labelInsets = new Insets(1, 3, 1, 3);
        /** Point (edge) selection line of the timeline ruler: dashed as curveDashStroke. */
        @NotNull
        public final ColorUIResource pointSelectionColor = curveSelected;
        @NotNull
        public final BasicStroke pointSelectionStroke = curveDashStroke;
        /** Translucent selection fills, set by init() with curveFill/curveFillAlt. */
        public ColorUIResource selectionColor, rangeSelectionColor, rangeFillColor;
        /**
         * 0 until init() computes it; getLineHeight returns it unchanged.
         */
        private int lineHeight;

        @Override
        public void init() {
            // Holds the font and UIManager lookups that cannot run at construction. lineHeight is
            // the rounded height of the visual bounds of a sample of digits, unit letters and a
            // percent sign in that font, plus one pixel; bounds 11.2 high give 11 + 1 = 12.
            font = Fonts.getDefaultFont();
            lineHeight = Utils.roundToInt(new TextLayout("0123456789%BKMSHDhms", font, Fonts.RENDER_CONTEXT)
                    .getBounds().getHeight()) + 1;
            // new Color(getRGB()) copies the panel background as a plain opaque Color. The one-int
            // constructor ignores alpha, and a plain Color sends scale down its single-colour
            // branch even if UIManager returned a DualColor. With a 240 gray this gives 216 here;
            // the next statement gives 312, capped at 255. defaultPanelBackground throws if
            // "Panel.background" is absent, so init needs that key.
            final ColorUIResource shadowColor = scale(new Color(defaultPanelBackground().getRGB()), 0.9);
            final ColorUIResource highLightColor = scale(new Color(defaultPanelBackground().getRGB()), 1.3);
            // curveNormal is the fully transparent twin of curveHover: the same two RGB shades at
            // alpha 0.
            curveNormal = new DualColor(withAlpha(shadowColor, 0), withAlpha(highLightColor, 0));
            curveHover = new DualColor(shadowColor, highLightColor);
            // withAlpha on the pair reads the DualColor's own getRed, getGreen and getBlue, so
            // curveFill and curveFillAlt are single ColorUIResource values at alpha 120 and 240,
            // not pairs. selectionColor, rangeSelectionColor and rangeFillColor all share the
            // curveFill instance.
            curveFill = withAlpha(selectionBackgroundPair, 120);
            curveFillAlt = withAlpha(selectionBackgroundPair, 240);
            selectionColor = curveFill;
            rangeSelectionColor = curveFill;
            rangeFillColor = curveFill;
        }

        public int getLineHeight() {
            return lineHeight;
        }

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Registers only the curve configurator icon from the IconSet; none of this palette's
            // colours go into UIDefaults.
            defaults.put("CurveConfigurator.icon", icons.curveConfiguratorIcon);
        }
    }

    @NotNull
    public final static ButtonPalette buttonPalette = new ButtonPalette();

    /**
     * Each ColorPair style takes two DualColor values. toggleButtonStyle and toggleButtonAltStyle
     * hold the same four scaled accents, with the order inside each pair swapped.
     */
    public final static class ButtonPalette extends Palette {
        @NotNull
        public final ColorPair primaryButtonStyle = new ColorPair(new DualColor(gray246, new Color(81, 86, 88)),
                new DualColor(gray223, new Color(68, 73, 75)));
        @NotNull
        public final ColorPair secondaryButtonStyle = new ColorPair(new DualColor(gray233, new Color(85, 90, 92)),
                new DualColor(gray212, new Color(71, 77, 79)));
        @NotNull
        public final ColorPair tertiaryButtonStyle = new ColorPair(new DualColor(gray212, new Color(68, 73, 75)),
                new DualColor(gray233, new Color(89, 95, 97)));
        @NotNull
        public final ColorPair toggleButtonStyle = new ColorPair(
                new DualColor(scale(accentBlue, 1.25), scale(accentBlue, 1.13)),
                new DualColor(scale(accentBlue, 0.9), scale(accentBlue, 0.81)));
        @NotNull
        public final ColorPair toggleButtonAltStyle = new ColorPair(
                new DualColor(scale(accentBlue, 1.13), scale(accentBlue, 1.25)),
                new DualColor(scale(accentBlue, 0.81), scale(accentBlue, 0.9)));
        @NotNull
        public final ColorPair pressedButtonStyle = new ColorPair(scale(accentBlue, 0.90),
                scale(accentBlue, 1.05));
        /**
         * A DualColor of gray(178) and a fixed dark colour. TabbedPanePalette.tabButtonBackground
         * is this same object.
         */
        @NotNull
        public final ColorUIResource buttonForeground = new DualColor(gray(178), new Color(95, 97, 97));
        @NotNull
        public final ColorUIResource buttonHoverForeground = new DualColor(gray(152), gray(109));
        @NotNull
        public final ColorUIResource buttonHover = scale(accentBlue, 0.85);
        @NotNull
        public final ColorUIResource buttonPressedForeground = new DualColor(gray(158), new Color(105, 108, 108));
        /**
         * Compounds two factors: accentBlue times 0.85, rounded, then times 0.95, rounded again.
         * buttonDisabled adds a third 0.95, so each step is a little darker than the last, with
         * rounding at every step.
         */
        @NotNull
        public final ColorUIResource buttonPressed = scale(buttonHover, 0.95);
        @NotNull
        public final ColorUIResource buttonDisabled = scale(buttonPressed, 0.95);
        /**
         * Takes gray40 as bright member and gray186 as dark member. This is the value install puts
         * under Button.foreground.
         */
        @NotNull
        public final ColorUIResource buttonText = new DualColor(gray40, gray186);
        @NotNull
        public final ColorUIResource buttonDefaultText = new DualColor(blackColor, whiteColor);
        @NotNull
        public final ColorUIResource buttonBackgroundWhite = whiteColor;
        @NotNull
        public final Color buttonBorder = scale(accentBlue, 0.9);
        public final Stroke buttonStroke = new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        public final int buttonRadius = 4;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Each put overwrites any earlier value for its key. Button.rollover true turns on
            // rollover tracking for buttons whose UI reads that key. Button.margin is top 4, left
            // 11, bottom 5, right 11, wrapped as InsetsUIResource so a look-and-feel switch can
            // replace it. Each call creates a new RoundedButtonBorder.
            defaults.put("Button.foreground", buttonText);
            defaults.put("Button.rollover", true);
            defaults.put("Button.border", new RoundedButtonBorder());
            defaults.put("Button.margin", new InsetsUIResource(4, 11, 5, 11));
            defaults.put("Button.background", panelBackgroundColor);
        }
    }

    @NotNull
    public static final CheckBoxPalette checkBoxPalette = new CheckBoxPalette();

    /**
     * Most colours here are translucent at alpha 162 of 255. checkBoxGradient is fully
     * transparent, alpha 0, in both members.
     */
    public final static class CheckBoxPalette extends Palette {
        public final int checkBoxSize = 15;
        @NotNull
        public final ColorUIResource checkBoxBorderColor = new DualColor(new Color(90, 90, 90, 162),
                new Color(150, 150, 150, 162));
        @NotNull
        public final ColorUIResource checkBoxCheckColor = new DualColor(new Color(70, 70, 70, 162),
                new Color(255, 255, 255, 162));
        @NotNull
        public final Color checkBoxDisabledColor = new Color(180, 180, 180, 162);
        @NotNull
        public final ColorUIResource checkBoxGradient = new DualColor(new Color(235, 235, 235, 0),
                new Color(70, 74, 76, 0));
        @NotNull
        public final ColorUIResource checkBoxHover = new DualColor(gray(235), new Color(70, 74, 76));
        @NotNull
        public final ColorUIResource checkBoxBackgroundPair = new DualColor(gray62, gray230);
        @NotNull
        public final ColorUIResource checkBoxInk = new DualColor(blackColor, whiteColor);
        /**
         * checkBoxFill is the single gray125, which the disabled check and dot aliases below
         * reuse.
         */
        @NotNull
        public final ColorUIResource checkBoxFill = gray125;
        /**
         * The hover, border and dot tweens of RadioButtonUI and the fixed colours of CheckIcon and
         * RadioButtonIcon: the fill goes from checkBoxGradient (transparent) to checkBoxHover, the
         * dot from checkBoxBackgroundPair to checkBoxInk; disabled dots take checkBoxFill.
         */
        @NotNull
        public final ColorUIResource checkBoxHoverColor = checkBoxGradient, checkBoxFillColor = checkBoxGradient,
                checkBoxHoverDotColor = checkBoxHover, checkBoxPressedColor = checkBoxBackgroundPair,
                checkBoxPressedDotColor = checkBoxInk, checkBoxDisabledCheckColor = checkBoxFill,
                checkBoxDisabledDotColor = checkBoxFill;
        @NotNull
        public final Stroke checkBoxStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        /**
         * SelectedStateIcon receives two CheckIcon instances built with true and false; checkIcon
         * is the same Icon object.
         */
        @NotNull
        public final Icon checkBoxIcon = new SelectedStateIcon(new CheckIcon(true), new CheckIcon(false));
        @NotNull
        public final Icon checkIcon = checkBoxIcon;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // UIDefaults.put with a null value removes the key, so CheckBox.border is dropped
            // rather than set to an empty border. labelPalette is declared further down. Reading
            // it works here only because install runs after the static initializer; a field
            // initializer of this palette would see null.
            defaults.put("CheckBox.border", null);
            defaults.put("CheckBox.background", panelBackgroundColor);
            defaults.put("CheckBox.foreground", labelPalette.labelForeground);
            defaults.put("CheckBox.disabledText", disabledTextColor);

            defaults.put("CheckBox.icon", checkBoxIcon);
        }
    }

    @NotNull
    public static final ComboBoxPalette comboBoxPalette = new ComboBoxPalette();

    public final static class ComboBoxPalette extends Palette {
        /**
         * A TriangleIcon in a gray pair pointing BOTTOM with arguments 9 and 5, the same numbers
         * TablePalette passes for its sort icons.
         */
        @NotNull
        public final Icon dropdownIcon = new TriangleIcon(new DualColor(gray180, gray110),
                TriangleIcon.Direction.BOTTOM, 9, 5);
        public final boolean dropdownEditable = false;
        /**
         * accentBlue at alpha 100: 80, 128, 216, 100.
         */
        @NotNull
        public final Color dropdownHighlight = withAlpha(accentBlue, 100);
        @NotNull
        public final Stroke dropdownStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        @NotNull
        public final Insets dropdownInsets = new Insets(3, 3, 3, 3);
        public final int dropdownGap = 2;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Pulls the foreground, selection foreground and selection background from
            // tablePalette, so combo lists use the table's row colours. getStripeColor(0, true)
            // returns the selected-row colour whatever the row number.
            defaults.put("ComboBox.foreground", tablePalette.getForegroundColors(false));
            defaults.put("ComboBox.selectionForeground", tablePalette.getForegroundColors(true));
            defaults.put("ComboBox.background", panelBackgroundColor);
            defaults.put("ComboBox.selectionBackground", tablePalette.getStripeColor(0, true));
        }
    }

    @NotNull
    public static final ExtraPalette extraBase = new ExtraPalette();
    @NotNull
    public static final LabelPalette labelPalette = new LabelPalette();

    public final static class LabelPalette extends Palette {
        /**
         * A new DualColor with the same members as textForegroundColor, but a different instance.
         * install publishes textForegroundColor, while check boxes and radio buttons receive this
         * one.
         */
        @NotNull
        public final DualColor labelForeground = new DualColor(gray51Pair, gray186);

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("Label.foreground", textForegroundColor);
        }
    }

    @NotNull
    public static final MenuPalette menuPalette = new MenuPalette();

    /**
     * Several final fields are assigned in the constructor instead of at their declarations. Java
     * runs the field initializers first and the constructor body after them, so the constructor's
     * steps must keep their order: armedBackground and submenuArrowIcon copy menuGradient and
     * menuArrowIcon after those are set.
     */
    public static final class MenuPalette extends Palette {
        public final Insets menuLeadingInsets = new Insets(0, 8, 0, 0);
        public final Insets menuMiddleInsets = new Insets(0, 5, 0, 5);
        public final Insets menuWideInsets = new Insets(0, 15, 0, 15);
        public final int menuIconGap = 10;
        public final Insets menuTrailingInsets = new Insets(0, 0, 0, 15);
        public final Insets menuTextInsets = new Insets(0, 10, 0, 10);
        @NotNull
        public final ColorUIResource menuSelectionBackground = new DualColor(gray40, gray186);
        @NotNull
        public final ColorUIResource menuBackground = panelBackgroundColor;
        @NotNull
        public final ColorUIResource menuDisabledForeground = disabledTextColor;
        @NotNull
        public final DualColor menuGradient;
        @NotNull
        public final ColorUIResource menuSelectionForeground = whiteColor;
        public Font menuFont;
        @NotNull
        public final ColorUIResource menuHoverGradient;
        @NotNull
        public final Icon menuArrowIcon;
        @NotNull
        public final InsetsUIResource menuSeparatorInsets = new InsetsUIResource(3, 0, 3, 0);
        @NotNull
        public final ColorUIResource menuSeparatorColor = separatorColor;

        /**
         * UiScale.toPixels(2.0) is evaluated once at construction; since the field is a final int,
         * later scale changes do not update it.
         */
        public final int menuGapDp = UiScale.toPixels(2.0);
        @NotNull
        public final ColorUIResource borderColor;
        /** The names BasicMenuItemUi reads, by the laf MenuTheme twin (itemInsets, popupInsets, checkInsets, labelInsets, rightInsets). */
        public final Insets menuInsets = menuLeadingInsets, itemInsets = menuLeadingInsets, topLevelInsets = menuMiddleInsets, iconInsets = menuWideInsets,
                acceleratorInsets = menuTextInsets, submenuArrowInsets = menuTrailingInsets;
        @NotNull
        public final ColorUIResource disabledForeground = menuDisabledForeground;
        @NotNull
        public final ColorUIResource armedBackground, acceleratorBackground;
        @NotNull
        public final Icon submenuArrowIcon;

        public MenuPalette() {
            menuGradient = selectionGradient;
            // Both members are gray 150, at alpha 0 in the bright one and 30 in the dark one.
            menuHoverGradient = new DualColor(new Color(150, 150, 150, 0), new Color(150, 150, 150, 30));
            menuArrowIcon = new TriangleIcon(new DualColor(gray90, gray180), TriangleIcon.Direction.RIGHT, 4, 7);
            borderColor = gridColor;
            armedBackground = menuGradient;
            acceleratorBackground = menuHoverGradient;
            submenuArrowIcon = menuArrowIcon;
        }

        @Override
        public void init() {
            // Derives the menu font, FontVariant.REGULAR, from whatever UIManager holds under
            // MenuItem.font when init runs; menuFont stays null until then.
            menuFont = Fonts.derive(UIManager.getFont("MenuItem.font"), FontVariant.REGULAR);
        }

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // PopupMenu.border is a CompoundBorderUIResource: the PopupBorder in borderLineColor
            // is the outer border and the SideLineBorder in the panel colour is the inner one.
            // Each menu-like item key gets its own 2-pixel empty border wrapped in
            // BorderUIResource. The "+" delimiter joins modifiers and key in accelerator text, as
            // in Ctrl+C.
            defaults.put("MenuBar.border", new MenuBarBorder());
            defaults.put("MenuBar.background", menuBackground);
            defaults.put("PopupMenu.background", panelBackgroundColor);
            defaults.put("PopupMenu.border", new BorderUIResource.CompoundBorderUIResource(
                new PopupBorder(borderLineColor), new SideLineBorder(panelBackgroundColor, 0, 0, 3, 0)));
            defaults.put("MenuItem.background", menuBackground);
            defaults.put("MenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            defaults.put("MenuItem.acceleratorDelimiter", "+");
            defaults.put("Menu.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            defaults.put("CheckBoxMenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            defaults.put("RadioButtonMenuItem.border",
                new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        }
    }

    @NotNull
    private final static PanelPalette panelPalette = new PanelPalette();

    /**
     * Private, and within this class referenced only from allPalettes(). It installs the same
     * panelBackgroundColor under Panel.background that most other palettes use as their component
     * background.
     */
    private final static class PanelPalette extends Palette {
        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("Panel.background", panelBackgroundColor);
        }
    }

    @NotNull
    public static final SeparatorPalette separatorPalette = new SeparatorPalette();

    /**
     * Both fields are borderLineColor, gray150 in both members. Inside this class, separatorColor
     * names this field and shadows the outer ThemeColors.separatorColor.
     */
    public final static class SeparatorPalette extends Palette {
        @NotNull
        public final ColorUIResource separatorBorder = borderLineColor;
        @NotNull
        public final ColorUIResource separatorColor = separatorBorder;
    }

    @NotNull
    public static final ProgressBarPalette progressBarPalette = new ProgressBarPalette();

    public final static class ProgressBarPalette extends Palette {
        /**
         * Reads the outer ThemeColors.separatorColor, the gray192/gray110 pair, because
         * ProgressBarPalette declares no field of that name.
         */
        @NotNull
        public final Color borderColor = separatorColor;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // The bar is filled with selectionGradient on a progressBackground track. The text
            // colours come from menuPalette, so text shown over the bar uses the menu-selection
            // pair.
            defaults.put("ProgressBar.border", new RoundedBorder());
            defaults.put("ProgressBar.background", progressBackground);
            defaults.put("ProgressBar.foreground", selectionGradient);
            defaults.put("ProgressBar.selectionForeground", menuPalette.menuSelectionForeground);
            defaults.put("ProgressBar.selectionBackground", menuPalette.menuSelectionBackground);
        }
    }

    @NotNull
    public static final RadioButtonPalette radioButtonPalette = new RadioButtonPalette();

    public final static class RadioButtonPalette extends Palette {
        /**
         * 12, against CheckBoxPalette's checkBoxSize of 15.
         */
        public final int radioSize = 12;
        @NotNull
        public final Icon radioIcon = new SelectedStateIcon(new RadioButtonIcon(true),
                new RadioButtonIcon(false));

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Follows the same pattern as CheckBoxPalette.install: the null put removes
            // RadioButton.border.
            defaults.put("RadioButton.border", null);
            defaults.put("RadioButton.background", panelBackgroundColor);
            defaults.put("RadioButton.foreground", labelPalette.labelForeground);
            defaults.put("RadioButton.disabledText", disabledTextColor);

            defaults.put("RadioButton.icon", radioIcon);
        }
    }

    @NotNull
    public static final ScrollPanePalette scrollPanePalette = new ScrollPanePalette();

    public final static class ScrollPanePalette extends Palette {
        /**
         * lineColor, thumbColor and similar fields are aliases of the scroll bar colours.
         * gradientStartColor and gradientEndColor are the button and arrow ColorPairs under other
         * names.
         */
        @NotNull
        public final ColorUIResource scrollBarBorderColor = new DualColor(gray230, darkBackground);
        @NotNull
        private final ColorUIResource scrollBarTrackColor = new DualColor(gray(245),
                darkBorderColor);
        @NotNull
        public final ColorUIResource scrollBarThumb = new DualColor(gray(201), gray(85));
        @NotNull
        public final ColorUIResource scrollBarThumbHover = new DualColor(gray(189), gray(94));
        @NotNull
        public final ColorUIResource scrollPaneBorderColor = scrollBarBorderColor;
        @NotNull
        public final ColorUIResource lineColor = scrollBarBorderColor;
        @NotNull
        public final ColorUIResource thumbColor = scrollBarThumb;
        @NotNull
        public final ColorUIResource thumbHoverColor = scrollBarThumbHover;
        @NotNull
        public final ColorPair scrollBarButton = new ColorPair(new DualColor(gray(239), gray(92)),
                new DualColor(gray(211), gray(81)));
        @NotNull
        public final ColorPair scrollBarArrow = new ColorPair(new DualColor(gray(203), gray(111)),
                new DualColor(gray(175), gray(100)));
        @NotNull
        public final ColorPair gradientStartColor = scrollBarButton;
        @NotNull
        public final ColorPair gradientEndColor = scrollBarArrow;
        @NotNull
        public final Border scrollBarBorder = new ThreeSideLineBorder();
        @NotNull
        public final Border scrollBarOuterBorder = new ThreeSideBorder();

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // ScrollBar.width 13 is autoboxed to an Integer in the table. minimumThumbSize keeps
            // the thumb no smaller than 57 by 57.
            defaults.put("ScrollBar.background", scrollBarTrackColor);
            defaults.put("ScrollBar.border", new PopupBorder(scrollBarBorderColor));
            defaults.put("ScrollBar.minimumThumbSize", new DimensionUIResource(57, 57));
            defaults.put("ScrollBar.width", 13);
        }
    }

    @NotNull
    private static final ScrollPaneBorderStyle scrollPaneBorderStyle = new ScrollPaneBorderStyle();

    /**
     * Private; it installs a new ScrollPaneBorder under ScrollPane.border. TablePalette installs a
     * different ScrollPaneBorder instance for Table.scrollPaneBorder.
     */
    private final static class ScrollPaneBorderStyle extends Palette {
        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("ScrollPane.border", new ScrollPaneBorder());
        }
    }

    @NotNull
    public static final SplitPanePalette splitPanePalette = new SplitPanePalette();

    public final static class SplitPanePalette extends Palette {
        @NotNull
        public final ColorUIResource splitPaneDivider = new DualColor(gray210, gray92);
        /**
         * lineColor and separatorColor are the same DualColor as splitPaneDivider. This
         * separatorColor shadows the outer one inside the class.
         */
        public final ColorUIResource lineColor = splitPaneDivider, separatorColor = splitPaneDivider;
    }

    @NotNull
    public static final SliderPalette sliderPalette = new SliderPalette();

    public final static class SliderPalette extends Palette {
        /**
         * Fields without public are package-private, so only classes in this package can read
         * them.
         */
        final int sliderThickness = 6;

        @NotNull
        final DualColor sliderTrack = new DualColor(gray230,
                scale(darkBackground, 1.3));
        @NotNull
        final DualColor sliderThumb = new DualColor(withAlpha(accentBlue, 10),
                withAlpha(accentBlue, 10));
        @NotNull
        final DualColor sliderThumbHover = new DualColor(gray(245), darkBorderColor);
        @NotNull
        final DualColor sliderFill = new DualColor(withAlpha(accentBlue, 120),
                withAlpha(accentBlue, 100));
        @NotNull
        public final DualColor sliderBorder = new DualColor(gray204, gray110);
        @NotNull
        public final DualColor sliderTick = new DualColor(gray160, gray92);

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("Slider.background", panelBackgroundColor);
        }
    }

    @NotNull
    public static final SpinnerPalette spinnerPalette = new SpinnerPalette();

    static final class SpinnerPalette extends Palette {
        @NotNull
        public final DualColor spinnerButtonBackground = new DualColor(gray180, gray132);
        @NotNull
        public final DualColor spinnerEditorBackground = new DualColor(gray150, gray160);
        /** The arrow colours, as the laf SpinnerUi twin pairs them (icon buttonPair, hover arrowPair). */
        @NotNull
        public final DualColor iconColor = spinnerButtonBackground, hoverIconColor = spinnerEditorBackground;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // The null put removes Spinner.border; Spinner.editorBorderPainted is set to true.
            defaults.put("Spinner.background", panelBackgroundColor);
            defaults.put("Spinner.border", null);
            defaults.put("Spinner.editorBorderPainted", true);
        }
    }

    @NotNull
    public static final SpinnerEditorPalette spinnerEditorPalette = new SpinnerEditorPalette();

    public final static class SpinnerEditorPalette extends Palette {
        @NotNull
        public final DualColor spinnerEditorForeground = new DualColor(gray160, gray110);
    }

    @NotNull
    public static final TabbedPanePalette tabbedPanePalette = new TabbedPanePalette();

    public final static class TabbedPanePalette extends Palette {
        /**
         * tabButtonStyle and tabButtonBackground take the very objects held by buttonPalette.
         * buttonPalette is declared above; moved below, it would still be null here, and
         * constructing this palette would throw NullPointerException during class initialization.
         */
        @NotNull
        public final Color tabSelectedForeground = new DualColor(blackColor, whiteColor);
        @NotNull
        public final Color selectedTabForeground = tabSelectedForeground;
        @NotNull
        public final Color tabForeground = new DualColor(gray72, gray186);
        @NotNull
        public final ColorPair tabButtonStyle = buttonPalette.primaryButtonStyle;
        @NotNull
        public final ColorUIResource tabButtonBackground = buttonPalette.buttonForeground;
        /**
         * Takes the bright member of the outer separatorColor and gray110 as dark member.
         */
        @NotNull
        public final ColorUIResource tabSeparator = new DualColor(separatorColor.bright, gray110);

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("TabbedPane.background", panelBackgroundColor);
            defaults.put("TabbedPane.foreground", tabForeground);
            defaults.put("TabbedPane.selectedForeground", tabSelectedForeground);
            // tabInsets are UiScale.toPixels(0.25) top and bottom and toPixels(0.5) left and
            // right. tabAreaInsets scale only the top and keep 1 pixel at the bottom. The content
            // border insets are zero.
            defaults.put("TabbedPane.tabInsets", new InsetsUIResource(UiScale.toPixels(0.25), UiScale.toPixels(0.5),
                    UiScale.toPixels(0.25), UiScale.toPixels(0.5)));
            defaults.put("TabbedPane.tabAreaInsets", new InsetsUIResource(UiScale.toPixels(0.2), 0, 1, 0));
            defaults.put("TabbedPane.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0));
        }
    }

    @NotNull
    public static final TablePalette tablePalette = new TablePalette();
    @NotNull
    public static final TablePalette basePalette = tablePalette;

    public final static class TablePalette extends Palette {
        /**
         * Static, so topIcon and bottomIcon of every TablePalette share it. The only instance
         * created here is tablePalette, which basePalette also names.
         */
        private final static DualColor tableRowGradient = new DualColor(gray180, gray110);
        @NotNull
        public static final ColorUIResource tableIconColor = lightTextColor;
        /**
         * This field and the private ones below are null until init(). The constructor calls
         * init(), so they are filled before any getter can run.
         */
        private DualColor oddRowBackground;
        /** The odd row stripe (HTML export), set by init(). */
        public DualColor oddRowColor;
        @NotNull
        public final Icon topIcon = new TriangleIcon(tableRowGradient,
                TriangleIcon.Direction.TOP, 9, 5);
        @NotNull
        public final Icon bottomIcon = new TriangleIcon(tableRowGradient,
                TriangleIcon.Direction.BOTTOM, 9, 5);
        private Color evenRowBackground;
        private Color selectedRowBackground;
        private Color selectedHighlight;
        private DualColor tableForegroundPairs;
        private DualColor tableSelectionPair;
        private DualColor selectionPairOff;
        private DualColor selectionPairOn;
        private DualColor hoverPairOff;
        private DualColor hoverPairOn;

        // Filled at once, as BaseTheme does: TextStyle's tab styles read these colors while ThemeColors loads.
        TablePalette() {
            init();
        }

        @NotNull
        public Color getStripeColor(int row, boolean selected) {
            Color color = colorFor(row, selected, false);
            if (color == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return color;
        }

        @NotNull
        public Color colorFor(int row, boolean selected, boolean above) {
            // selected wins over above, so colorFor(5, true, true) returns selectedRowBackground.
            // For rows neither selected nor above, parity picks the stripe: row 4 gives
            // evenRowBackground and row 3 oddRowBackground. Java's % keeps the sign, so row -1
            // gives -1 and also lands on the odd stripe.
            if (selected) {
                Color color = selectedRowBackground;
                if (color != null) {
                    return color;
                }
            } else if (above) {
                Color color = selectedHighlight;
                if (color != null) {
                    return color;
                }
            } else {
                // rows alternate between two backgrounds
                Color color = row % 2 == 0 ? evenRowBackground : oddRowBackground;
                if (color != null) {
                    return color;
                }
            }

            throw new IllegalStateException("Method must not return null");
        }

        @NotNull
        public DualColor getForegroundColors(boolean selected) {
            // Selected rows get a pair with gray51Pair as bright and white as dark member;
            // unselected rows get textForegroundColor.
            DualColor colors = selected ? tableSelectionPair : tableForegroundPairs;
            if (colors == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return colors;
        }

        @NotNull
        public DualColor getSelectionColors(boolean selected) {
            DualColor colors = selected ? selectionPairOn : selectionPairOff;
            if (colors == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return colors;
        }

        @NotNull
        public DualColor getHoverColors(boolean selected) {
            // getHoverColors(true) returns the same pair as getForegroundColors(true), because
            // init sets hoverPairOn to tableSelectionPair.
            DualColor colors = selected ? hoverPairOn : hoverPairOff;
            if (colors == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return colors;
        }

        @NotNull
        public Color getRowBackground(int row, boolean selected) {
            // The get... methods from here on only forward. Both getRowBackground(row, selected)
            // and getSelectionBackground call getStripeColor; getForeground, getSelectedForeground
            // and getActiveForeground forward to getForegroundColors, getSelectionColors and
            // getHoverColors.
            return getStripeColor(row, selected);
        }

        @NotNull
        public Color getSelectionBackground(int row, boolean selected) {
            return getStripeColor(row, selected);
        }

        @NotNull
        public Color getRowBackground(int row, boolean selected, boolean above) {
            return colorFor(row, selected, above);
        }

        @NotNull
        public DualColor getForeground(boolean selected) {
            return getForegroundColors(selected);
        }

        @NotNull
        public DualColor getSelectedForeground(boolean selected) {
            return getSelectionColors(selected);
        }

        @NotNull
        public DualColor getActiveForeground(boolean selected) {
            return getHoverColors(selected);
        }

        @Override
        public void init() {
            // The odd stripe is white scaled by 0.95, about 242, as bright member, and
            // darkBackground scaled by 1.085 as dark member, a shade lighter than the dark panel.
            oddRowBackground = new DualColor(scale(lightBackground, 0.95d),
                    scale(darkBackground, 1.085d));
            oddRowColor = oddRowBackground;

            evenRowBackground = panelBackgroundColor;
            selectedRowBackground = selectionBackgroundPair;

            tableForegroundPairs = textForegroundColor;
            tableSelectionPair = new DualColor(gray51Pair, whiteColor);

            selectionPairOff = new DualColor(gray120Alt, gray148);
            selectionPairOn = new DualColor(gray128, gray150);

            hoverPairOff = new DualColor(gray62, gray186);
            hoverPairOn = tableSelectionPair;

            // selectedHighlight, which colorFor returns for above, scales the odd stripe again:
            // bright by 0.95, giving about 230, and dark by 1.2. oddRowBackground must be assigned
            // before this point, or reading .bright throws NullPointerException.
            selectedHighlight = new DualColor(scale(oddRowBackground.bright, 0.95d),
                    scale(oddRowBackground.dark, 1.2d));
        }

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Tree and Table share evenRowBackground and the table foreground pair.
            // Table.ancestorInputMap is fetched and cast, so it must already be in defaults.
            // Putting null for Escape and Shift+Enter removes those bindings; Home and End go to
            // selectFirstRow and selectLastRow.
            Assertions.assertNotNull(selectedRowBackground);
            defaults.put("Tree.background", evenRowBackground);
            defaults.put("Tree.foreground", tableForegroundPairs);

            defaults.put("Table.background", evenRowBackground);
            defaults.put("Table.selectionBackground", selectedRowBackground);
            defaults.put("Table.foreground", tableForegroundPairs);

            defaults.put("Table.gridColor", gridColor);

            defaults.put("Table.scrollPaneBorder", new ScrollPaneBorder());

            defaults.put("TableHeader.background", new DualColor(new Color(242, 240, 229), new Color(81, 85, 88)));
            defaults.put("TableHeader.foreground", textForegroundColor);

            // textComponentPalette is declared below. Reading it works only because install runs
            // after class initialization.
            defaults.put("TableHeader.border",
                    new SideLineBorder(textComponentPalette.tableHeaderBorderColor, 0, 0, 1, 0));
            defaults.put("TableHeader.cellBorder", new EdgeLineBorder());

            InputMap last = (InputMap) defaults.get("Table.ancestorInputMap");
            last.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");
            last.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
            last.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
            last.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), null);
        }
    }

    @NotNull
    public static final TextComponentPalette textComponentPalette = new TextComponentPalette();

    public final static class TextComponentPalette extends Palette {
        /**
         * Caret and selection colours are translucent. selectionFade has selectionColor's RGB at
         * alpha 0.
         */
        @NotNull
        public final Color caretColor = new Color(0, 0, 255, 170);

        @NotNull
        public final Color tableHeaderBorderColor = new Color(162, 162, 162, 162);

        @NotNull
        public final Color selectionColor = new Color(184, 219, 253, 185);
        @NotNull
        public final Color selectionFade = withAlpha(selectionColor, 0);

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // The three text component prefixes get the same background, selection and foreground
            // objects. Inactive and disabled backgrounds get separate but equal DualColor
            // instances. Each prefix's focusInputMap is looked up and cast, so it must be present
            // before installClipboardKeys adds bindings to it.
            for (String defaultsPrefix : new String[]{"TextArea.", "TextField.", "TextPane."}) {
                defaults.put(defaultsPrefix + "background", progressBackground);
                defaults.put(defaultsPrefix + "selectionBackground", selectionBackgroundPair);
                defaults.put(defaultsPrefix + "foreground", textForegroundColor);
                defaults.put(defaultsPrefix + "selectionForeground", selectionTextPair);
                defaults.put(defaultsPrefix + "inactiveBackground", new DualColor(gray230, gray68));

                defaults.put(defaultsPrefix + "disabledBackground", new DualColor(gray230, gray68));
                defaults.put(defaultsPrefix + "caretForeground", textForegroundColor);

                final InputMap commonInputMap = (InputMap) defaults.get(defaultsPrefix + "focusInputMap");
                installClipboardKeys(commonInputMap);
            }
            final InputMap commonInputMap = (InputMap) defaults.get("TextPane.focusInputMap");
            installClipboardKeys(commonInputMap);


            defaults.put("TextField.border", new TrackSliderUI());
            defaults.put("TextField.margin", new InsetsUIResource(2, 2, 2, 2));
            // Stored as a boxed Character. Text fields that read TextField.echoChar mask typed
            // characters with it.
            defaults.put("TextField.echoChar", '•');

            defaults.put("TextArea.margin", new InsetsUIResource(2, 2, 2, 2));
        }

        private void installClipboardKeys(@NotNull InputMap commonInputMap) {
            // Maps every key stroke PaintUtils lists for cut, copy and paste to the editor-kit
            // action names cut-to-clipboard, copy-to-clipboard and paste-from-clipboard, so
            // several strokes can trigger one action. On a Mac, Ctrl+A is unbound, since a null
            // put removes it, and Cmd+A (META_DOWN_MASK) becomes select-all.
            PaintUtils.getCutKeyStrokes().forEach(t -> commonInputMap.put(t, "cut-to-clipboard"));
            PaintUtils.getCopyKeyStrokes().forEach(t -> commonInputMap.put(t, "copy-to-clipboard"));
            PaintUtils.getPasteKeyStrokes().forEach(t -> commonInputMap.put(t, "paste-from-clipboard"));

            if (Platform.getInstance().isMac()) {
                commonInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), null);
                commonInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");
            }
        }
    }

    @NotNull
    public static final SelectionPalette selectionPalette = new SelectionPalette();

    /**
     * Several fields hold the constant java.awt.Color objects RED, BLUE, CYAN and MAGENTA
     * directly. pinkHighlight holds gray128, which the terminated and unknown thread states reuse.
     */
    public final static class SelectionPalette extends Palette {
        @NotNull
        public final Color redColor = Color.RED;
        @NotNull
        public final Color blueColor = Color.BLUE;
        @NotNull
        public final Color purpleColor = new DualColor(new Color(138, 7, 138), new Color(165, 49, 201));
        @NotNull
        public final Color mintColor = new Color(135, 211, 124);
        @NotNull
        public final Color cyanColor = Color.CYAN;
        @NotNull
        public final Color pinkHighlight = gray128;
        @NotNull
        public final Color magentaColor = Color.MAGENTA;
        @NotNull
        public final Color yellowColor = new Color(247, 202, 24);
        @NotNull
        public final Color orangeColor = new Color(255, 140, 0);
        @NotNull
        public final Color highlightColor = yellowColor;
        // Thread-state colours (ThreadState) on the palette's named colours; gray for ended and unknown threads.
        public final Color runnableColor = mintColor, blockedColor = redColor, waitingColor = yellowColor;
        public final Color waitingWithTimeoutColor = orangeColor, sleepingColor = purpleColor, parkedColor = blueColor;
        public final Color waitingInNativeColor = cyanColor, newColor = magentaColor;
        public final Color terminatedColor = pinkHighlight, unknownColor = pinkHighlight;
        /**
         * UiScale.toPixels(1.25) is evaluated once at construction; LayoutMetrics reads this value
         * as baseStroke.
         */
        public final int strokeWidth = UiScale.toPixels(1.25);
        @NotNull
        public final Insets selectionInsets = new Insets(3, -1, 3, -1);
        @NotNull
        public final Insets focusInsets = new Insets(2, 3, 2, 3);
        public final int focusGap = 3;
        @NotNull
        public final AlphaComposite highlightComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    }

    @NotNull
    public static final ToolBarPalette toolBarPalette = new ToolBarPalette();
    @NotNull
    public static final ToolBarPalette current = toolBarPalette;

    /**
     * The four styles are pairs of scaled backgrounds. Factors below 1 darken the white light
     * background, and factors above 1 lighten darkBackground (60, 63, 65). The button style's
     * bright member is 255 times 0.58, about 148 per channel, and the pressed style's dark member
     * at 1.6 is about 96, 101, 104. The current field names this same instance.
     */
    public static class ToolBarPalette extends Palette {
        @NotNull
        public final DualColor toolBarButtonStyle = new DualColor(
                scale(lightBackground, 0.58d),
                scale(darkBackground, 1.4d));
        @NotNull
        public final DualColor toolBarHoverStyle = new DualColor(
                scale(lightBackground, 0.8d),
                scale(darkBackground, 1.3d));
        @NotNull
        public final DualColor rolloverColor = toolBarHoverStyle;
        @NotNull
        public final DualColor toolBarPressedStyle = new DualColor(
                scale(lightBackground, 0.8d),
                scale(darkBackground, 1.6d));
        @NotNull
        public final DualColor toolBarSeparatorStyle = new DualColor(
                scale(lightBackground, 0.7d),
                scale(darkBackground, 1.15d));
        @NotNull
        public final DualColor toolBarBorderColor = borderLineColor;
        @NotNull
        public final DualColor toolbarBackground = panelBackgroundColor;
    }

    @NotNull
    private final static ToolTipDefaults toolTipDefaults = new ToolTipDefaults();

    /**
     * Its colours are static fields, initialized when the nested class first initializes. That
     * happens as the private instance is created in ThemeColors' static initializer, after
     * toolTipColors is set. install writes the same colours and border for the active and inactive
     * states; the empty border is top 3, left 5, bottom 5, right 3.
     */
    public final static class ToolTipDefaults extends Palette {
        @NotNull
        public static final DualColor toolTipBackground = toolTipColors.background;
        @NotNull
        public static final DualColor toolTipForeground = textForegroundColor;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("ToolTip.background", toolTipBackground);
            defaults.put("ToolTip.backgroundInactive", toolTipBackground);
            defaults.put("ToolTip.hideAccelerator", true);
            defaults.put("ToolTip.foreground", toolTipForeground);
            defaults.put("ToolTip.foregroundInactive", toolTipForeground);

            Border forLargeFonts = BorderFactory.createEmptyBorder(3, 5, 5, 3);
            defaults.put("ToolTip.border", forLargeFonts);
            defaults.put("ToolTip.borderInactive", forLargeFonts);
        }
    }

    @NotNull
    public static final TreePalette treePalette = new TreePalette();

    public final static class TreePalette extends Palette {
        /**
         * Static pair of gray210 bright and gray128 dark, installed as Tree.hash.
         */
        private static final ColorUIResource hashBackground = new DualColor(gray210, gray128);
        @NotNull
        public final ColorUIResource treeBackground = gray128;
        @NotNull
        public final ColorUIResource treeSelection = gridPair;

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // Tree.focusInputMap must already be in defaults. Enter is bound to the tree's toggle
            // action, and each install creates new PlusIcon and MinusIcon objects.
            final InputMap focusInputMap = (InputMap) defaults.get("Tree.focusInputMap");
            focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "toggle");

            defaults.put("Tree.hash", hashBackground);
            defaults.put("Tree.collapsedIcon", new PlusIcon());
            defaults.put("Tree.expandedIcon", new MinusIcon());
        }
    }

    @NotNull
    private static final ViewportPalette viewportPalette = new ViewportPalette();

    /**
     * Private, and within this class referenced only from allPalettes().
     */
    private final static class ViewportPalette extends Palette {
        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            defaults.put("Viewport.background", panelBackgroundColor);
        }
    }

    @NotNull
    public static final ListPalette listPalette = new ListPalette();

    public final static class ListPalette extends Palette {
        /**
         * Its dark member is darkBackground scaled by 1.3, as in SliderPalette.sliderTrack, but a
         * separate object.
         */
        @NotNull
        public final DualColor listBorderColor = new DualColor(gray223,
                scale(darkBackground, 1.3));

        @Override
        public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
            // focusCellHighlightBorder takes whatever List.noFocusBorder holds at this moment, so
            // a focused list cell draws the same border as an unfocused one. If that key is
            // absent, the value is null and UIDefaults removes the entry.
            defaults.put("List.focusCellHighlightBorder", defaults.get("List.noFocusBorder"));

            // The selected stripe is read once and reused for lists, text areas and text panes.
            // TextComponentPalette.install also writes TextArea.selectionBackground and
            // TextPane.selectionBackground, so the value that remains depends on which install
            // runs last. In allPalettes the list palette comes first.
            Color gappedSelectionBackground = ThemeColors.tablePalette.getStripeColor(0, true);
            defaults.put("List.background", tablePalette.getStripeColor(0, false));
            defaults.put("List.foreground", ThemeColors.tablePalette.getForegroundColors(false));
            defaults.put("List.selectionForeground", ThemeColors.tablePalette.getForegroundColors(true));
            defaults.put("List.selectionBackground", gappedSelectionBackground);

            defaults.put("TextArea.selectionBackground", gappedSelectionBackground);
            defaults.put("TextPane.selectionBackground", gappedSelectionBackground);

            // Some icons are put as the IconSet holds them, others first resolved with
            // IconSet.DEFAULT_VARIANT. The floppy and hard drive entries receive the one resolved
            // drive icon object.
            defaults.put("FileView.computerIcon", icons.computerIcon.resolve(IconSet.DEFAULT_VARIANT));
            defaults.put("FileView.directoryIcon", icons.directoryIcon);
            defaults.put("FileView.fileIcon", icons.fileIcon);
            HiDpiIcon icon1 = icons.driveIcon.resolve(IconSet.DEFAULT_VARIANT);
            defaults.put("FileView.floppyDriveIcon", icon1);
            defaults.put("FileView.hardDriveIcon", icon1);
            defaults.put("FileChooser.listViewBackground", panelBackgroundColor);
            defaults.put("FileChooser.detailsViewIcon", icons.detailsViewIcon.resolve(IconSet.DEFAULT_VARIANT));
            defaults.put("FileChooser.homeFolderIcon", icons.homeFolderIcon.resolve(IconSet.DEFAULT_VARIANT));
            defaults.put("FileChooser.listViewIcon", icons.listViewIcon.resolve(IconSet.DEFAULT_VARIANT));
            defaults.put("FileChooser.newFolderIcon", icons.newFolderIcon);
            defaults.put("FileChooser.upFolderIcon", icons.upFolderIcon);

            // OptionPane
            defaults.put("OptionPane.background", panelBackgroundColor);
            defaults.put("OptionPane.errorIcon", icons.errorIcon);
            defaults.put("OptionPane.informationIcon", icons.informationIcon);
            defaults.put("OptionPane.questionIcon", icons.questionIcon);
            defaults.put("OptionPane.warningIcon", icons.warningIcon);

            defaults.put("IContentPane.helpIcon", icons.helpIcon);

            defaults.put("TreeTableHeader.configureIcon", icons.configureIcon);
            defaults.put("TreeTableHeader.magnifierIcon", icons.magnifierIcon);

            defaults.put("TitledBorder.titleColor", textForegroundColor);
        }
    }

    @NotNull
    public final static TableHeaderPalette tableHeaderPalette = new TableHeaderPalette();

    public final static class TableHeaderPalette extends Palette {
        @NotNull
        public final DualColor headerBackground = new DualColor(gray160, gray110);
        @NotNull
        public final DualColor foreground = textForegroundColor;
    }

    @NotNull
    public static final FramePalette framePalette = new FramePalette();

    public final static class FramePalette extends Palette {
        /**
         * Three pairs for the frame states. The three empty borders below are distinct objects,
         * although all are empty.
         */
        @NotNull
        public final DualColor frameActiveBackground = new DualColor(new Color(250, 250, 250), new Color(65, 68, 70));
        @NotNull
        public final DualColor frameInactiveBackground = new DualColor(new Color(229, 228, 228), new Color(57, 61, 62));
        @NotNull
        public final DualColor frameHoverBackground = new DualColor(new Color(193, 193, 193), new Color(55, 58, 60));
        @NotNull
        public final Border frameBorderA = BorderFactory.createEmptyBorder();
        @NotNull
        public final Border frameBorderB = BorderFactory.createEmptyBorder();
        @NotNull
        public final Border frameBorderC = BorderFactory.createEmptyBorder();
        // Tile states of selectable panels: normal = inactive frame, hover, selected = active frame.
        @NotNull public final DualColor normalBackground = frameInactiveBackground, background = normalBackground, cellBackground = normalBackground;
        @NotNull public final DualColor hoverBackground = frameHoverBackground, cellHoverBackground = hoverBackground;
        @NotNull public final DualColor selectedBackground = frameActiveBackground, cellSelectedBackground = selectedBackground;
        @NotNull public final Border normalBorder = frameBorderA, border = normalBorder, cellBorder = normalBorder;
        @NotNull public final Border hoverBorder = frameBorderB, cellHoverBorder = hoverBorder;
        @NotNull public final Border selectedBorder = frameBorderC, cellSelectedBorder = selectedBorder;
    }

    @NotNull
    public static final InternalFramePalette internalFramePalette = new InternalFramePalette();

    public final static class InternalFramePalette extends Palette {
        /**
         * Black at alpha 100; internalFrameBorder is the outer separatorColor.
         */
        @NotNull
        public final Color internalFrameShadow = new Color(0, 0, 0, 100);
        @NotNull
        public final ColorUIResource internalFrameBorder = separatorColor;
        @NotNull
        public final ColorUIResource internalFrameTitle = new DualColor(gray68, gray186);
        @NotNull
        public final ColorUIResource internalFrameButton = new DualColor(gray230, gray(90));
    }

    @NotNull
    public static final NotificationBasePalette notificationBase = new NotificationBasePalette();

    @NotNull
    public final static NotificationPalette notificationPalette = new NotificationPalette();

    public final static class NotificationPalette extends Palette {
        @NotNull
        public final DualColor notificationAccent = new DualColor(new Color(255, 150, 50), new Color(0x6d6f4b));
        /**
         * The same DualColor instance as the tool tip background, so notifications and tool tips
         * share one value.
         */
        @NotNull
        public final DualColor notificationBackground = toolTipColors.background;
        @NotNull
        public final DualColor notificationBorder = new DualColor(gray160, gray140);
        @NotNull
        public final DualColor notificationText = textForegroundColor;
        @NotNull
        public final DualColor notificationRed = new DualColor(new Color(233, 56, 44));
        @NotNull
        public final DualColor notificationWhite = new DualColor(Color.WHITE);
        @NotNull
        public final DualColor notificationRedAlt = new DualColor(notificationRed);
    }

    @NotNull
    public final static ErrorPalette errorPalette = new ErrorPalette();

    public static final class ErrorPalette extends Palette {
        @NotNull
        public final DualColor errorBackground = new DualColor(new Color(0xe74c3c), new Color(0xc0392b));
        /**
         * errorIcon and text both hold TextStyle.ERROR, read while the palette is constructed.
         */
        @NotNull
        public final TextStyle errorIcon = TextStyle.ERROR;
        @NotNull
        public final TextStyle text = errorIcon;

        @NotNull
        public final DualColor errorText = new DualColor(lightTextColor, gray192);
    }

    @NotNull
    private static final Lazy<LayoutMetrics> metricsHolder = new Lazy() {
        @NotNull
        protected LayoutMetrics createInstance() {
            return new LayoutMetrics();
        }

        @Override
        @NotNull
        protected Object compute() {
            final LayoutMetrics result = createInstance();
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }
    };

    @NotNull
    public static ColorUIResource scale(@NotNull Color color, double factor) {
        // Applies one factor to all three channels through the three-factor overload.
        // scale(accentBlue, 1.25) gives 100, 160, 255, since 216 times 1.25 is 270 and is capped.
        // A null colour throws IllegalArgumentException.
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ColorUIResource result = scale(color, factor, factor, factor);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public static ColorUIResource scale(@NotNull Color color, double double1, double double2, double double3) {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A DualColor is scaled member by member and comes back as a new DualColor. Any other
        // Color goes once through scaleRgb and comes back as a single ColorUIResource. A pair
        // never collapses into one colour here, unlike in withAlpha.
        if (color instanceof DualColor) {
            DualColor pair = (DualColor) color;
            return new DualColor(scaleRgb(pair.bright, double1, double2, double3), scaleRgb(pair.dark, double1, double2, double3));
        } else {
            final ColorUIResource result = scaleRgb(color, double1, double2, double3);
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }
    }

    @NotNull
    private static ColorUIResource scaleRgb(@NotNull Color color, double double1, double double2, double double3) {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Multiplies each channel, rounds with Utils.roundToInt and caps at 255; alpha is copied
        // unchanged. There is no lower bound, so factors must be non-negative: a negative channel
        // makes the Color constructor throw IllegalArgumentException.
        return new ColorUIResource(new Color(Math.min(255, Utils.roundToInt((double) color.getRed() * double1)),
                Math.min(255, Utils.roundToInt((double) color.getGreen() * double2)),
                Math.min(255, Utils.roundToInt((double) color.getBlue() * double3)), color.getAlpha()));
    }

    @NotNull
    public static ColorUIResource withAlpha(@NotNull Color base, int alpha) {
        if (base == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Rebuilds the colour from its own RGB with the given alpha, which must be 0 to 255 or the
        // Color constructor throws. The result is always a single ColorUIResource, so a DualColor
        // argument yields one colour from its own getRed, getGreen and getBlue.
        // withAlpha(accentBlue, 100) is 80, 128, 216 at alpha 100.
        return new ColorUIResource(new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha));
    }

    @NotNull
    public static LayoutMetrics metrics() {
        // allPalettes() calls this method, so building the palette list also obtains the
        // LayoutMetrics.
        final LayoutMetrics result = metricsHolder.get();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Sizes come from UiScale.CURRENT.unit with integer arithmetic. With a unit of 8,
     * paddingInsets is 0, 2, 1, 4, gapSmall 4, gapLarge 88, iconGapWide (int) 10.0 = 10, and
     * cornerRadius 4. A unit of 1 makes unit / 4 and unit / 2 drop to 0.
     */
    public static final class LayoutMetrics extends Palette {
        @NotNull
        public Color getBorderColor() {
            // Reads TextField.foreground through curveConfigPalette, so it throws
            // IllegalStateException whenever UIManager has no such key.
            Color color = curveConfigPalette.textFieldForeground();
            if (color == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return color;
        }

        @NotNull
        public final Insets paddingInsets = new Insets(0, UiScale.CURRENT.unit / 4, 1, UiScale.CURRENT.unit / 2);
        public final int gapSmall = UiScale.CURRENT.unit / 2;
        public final int gapLarge = UiScale.CURRENT.unit * 11;
        public final int baseStroke = selectionPalette.strokeWidth;
        /**
         * baseStroke times 0.382, rounded: a baseStroke of 3 gives 1.146, about 1.
         */
        public final int innerStroke = Utils.roundToInt(baseStroke * 0.382);

        @NotNull
        public final Insets smallInsets = new Insets(1, 2, 1, 2);

        public final int iconGapWide = (int) (UiScale.CURRENT.unit * 1.25d);
        public final int iconSpacing = 3;
        @NotNull
        public final Insets separatorInsets = new Insets(2, 0, 2, 0);
        /**
         * The outer separatorColor, the gray192/gray110 pair.
         */
        @NotNull
        public final DualColor borderColor = separatorColor;
        public final int cornerRadius = UiScale.CURRENT.unit / 2;
    }

    @NotNull
    public static final IconPalette iconBase = new IconPalette();

    @NotNull
    public static final BaseIconPalette baseIconSet = new BaseIconPalette();

    /** Button colors for painted buttons (laf/metal/Theme.buttonTheme's twin). */
    @NotNull
    public static final ButtonTheme buttonTheme = new ButtonTheme();

    /** Tool and close buttons are painted with the same button colors. */
    @NotNull
    public static final ButtonTheme toolButtonTheme = buttonTheme;

    /**
     * buttonTheme, toolButtonTheme and closeButtonPalette are one ButtonTheme object.
     * closeIconColor below is read from its default colours once, during class initialization.
     */
    @NotNull
    public static final ButtonTheme closeButtonPalette = buttonTheme;

    /** The cross of close and remove buttons, as ui/WelcomePanel paints it (closeButtonPalette's default colours). */
    @NotNull
    public static final DualColor closeIconColor = closeButtonPalette.getDefaultColors(), REMOVE_COLOR = closeIconColor;

    /** The close-button cross colour under the name the trends panel reads (a ThemeColor: DualColor is one). */
    public static final ThemeColor CLOSE_BUTTON = closeIconColor;

    /** The clear-selection cross (ae/statistics/ClearSelectionAction): the close-button cross colour of the current theme. */
    public static final ColorSet colors = () -> closeIconColor.getColor();

    /**
     * An alias of accentColor, which is itself greenDual.
     */
    @NotNull
    public static final DualColor ACCENT = accentColor;

    /**
     * Same gray for the light and the dark variant.
     */
    @NotNull
    public static DualColor gray(int brightness) {
        // One Color object serves as both members. brightness must be 0 to 255, or the Color
        // constructor throws IllegalArgumentException; gray(40) is 40, 40, 40 in both members.
        Color gray2 = new Color(brightness, brightness, brightness);
        return new DualColor(gray2, gray2);
    }

    public static Palette[] allPalettes() {
        // Builds a new array in a fixed order on every call. It includes the four private palettes
        // panelPalette, scrollPaneBorderStyle, toolTipDefaults and viewportPalette, which nothing
        // else in this class references. It also calls metrics(), creating LayoutMetrics. Where
        // two palettes write the same UIDefaults key, as listPalette and textComponentPalette do,
        // installing in array order leaves the later palette's value.
        return new Palette[]{
                toolTipColors,
                buttonPalette,
                checkBoxPalette,
                comboBoxPalette,
                extraBase,
                baseIconSet,
                metrics(),
                iconBase,
                notificationPalette,
                buttonLikePalette,
                notificationBase,
                labelPalette,
                menuPalette,
                errorPalette,
                listPalette,
                panelPalette,
                curveConfigPalette,
                separatorPalette,
                progressBarPalette,
                radioButtonPalette,
                scrollPanePalette,
                scrollPaneBorderStyle,
                splitPanePalette,
                sliderPalette,
                spinnerPalette,
                spinnerEditorPalette,
                selectionPalette,
                tabbedPanePalette,
                tablePalette,
                textComponentPalette,
                toolBarPalette,
                toolTipDefaults,
                treePalette,
                viewportPalette,
                tableHeaderPalette,
                internalFramePalette,
                framePalette
        };
    }
}
