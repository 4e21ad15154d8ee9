/*
 * Pairs a text colour with a small set of bit flags in an immutable object, and defines shared
 * instances for styled text and tab titles. Many public names are aliases of the same few
 * instances, so reference comparison matches across names. The StateStyle variant returns a second
 * style when asked for the focused state and may report a separate display colour; plain instances
 * return themselves from forState. of() builds plain styles on demand and caches one instance per
 * colour and flag combination.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Color;
import java.util.HashMap;

public class TextStyle {
  /**
   * Each flag is a single bit and flags are combined with |. of() accepts only values from 0 to
   * 15, i.e. these four bits. STYLE_COMBINED is PRIMARY | SECONDARY | HIDDEN, so PINNED is left
   * out.
   */
  public static final int

      STYLE_DEFAULT = 0b0000_0000,
      STYLE_PRIMARY = 0b0000_0001,
      STYLE_SECONDARY = 0b0000_0010,
      STYLE_PINNED = 0b0000_0100,
      STYLE_HIDDEN = 0b0000_1000,

      STYLE_COMBINED = 0b0000_1011;

  /**
   * The default text colour with no style flags.
   */
  @NotNull
  public static final TextStyle PLAIN = new TextStyle(ThemeColors.textForegroundColor, STYLE_DEFAULT);

  /**
   * Same instance as PLAIN, as is DEFAULT below.
   */
  @NotNull
  public static final TextStyle plain = PLAIN;

  @NotNull
  public static final TextStyle DEFAULT = PLAIN;

  /**
   * Error text, in the theme's error red.
   */
  @NotNull
  public static final TextStyle ERROR = new TextStyle(ThemeColors.errorRedPair, STYLE_DEFAULT);

  /**
   * StateStyle without a highlight colour: getDisplayColor returns the unfocused colour, and
   * forState(true) returns a plain style in the focused colour with the same flags.
   */
  @NotNull
  public static final TextStyle plainTab = new StateStyle(
      ThemeColors.tablePalette.getForeground(false),
      ThemeColors.tablePalette.getForeground(true),
      null,
      STYLE_DEFAULT
  );

  @NotNull
  public static final TextStyle accentTab = new StateStyle(
      ThemeColors.tablePalette.getForeground(false),
      ThemeColors.tablePalette.getForeground(true),
      null,
      STYLE_HIDDEN
  );

  @NotNull
  public static final TextStyle activeTab = new StateStyle(
      ThemeColors.tablePalette.getActiveForeground(false),
      ThemeColors.tablePalette.getActiveForeground(true),
      null,
      STYLE_PRIMARY
  );

  /**
   * inactiveTab and disabledTab share a colour and differ only in the PRIMARY bit. Both are plain
   * styles, so forState returns them unchanged.
   */
  @NotNull
  public static final TextStyle inactiveTab = new TextStyle(ThemeColors.inactiveForeground, STYLE_DEFAULT);

  @NotNull
  public static final TextStyle disabledTab = new TextStyle(ThemeColors.inactiveForeground, STYLE_PRIMARY);

  @NotNull
  public static final TextStyle focusedTab = new StateStyle(
      ThemeColors.tablePalette.getSelectedForeground(false),
      ThemeColors.tablePalette.getSelectedForeground(true),
      null,
      STYLE_DEFAULT
  );

  @NotNull
  public static final TextStyle dirtyTab = new StateStyle(
      ThemeColors.tablePalette.getSelectedForeground(false),
      ThemeColors.tablePalette.getSelectedForeground(true),
      null,
      STYLE_SECONDARY
  );

  @NotNull
  public static final TextStyle selectedTab = new StateStyle(
      ThemeColors.tablePalette.getSelectedForeground(false),
      ThemeColors.tablePalette.getSelectedForeground(true),
      null,
      STYLE_PRIMARY
  );

  /**
   * Having a highlight colour, this style reports that colour from getDisplayColor instead of the
   * unfocused one. The PINNED bit makes isClickable true. errorTab and warningTab use the same
   * colours and differ only in flags.
   */
  @NotNull
  public static final TextStyle pinnedTab = new StateStyle(
      ThemeColors.notificationBase.getColor(false),
      ThemeColors.notificationBase.getColor(true),
      ThemeColors.notificationBase.getFocusColor(),
      STYLE_PINNED
  );

  @NotNull
  public static final TextStyle errorTab = new StateStyle(
      ThemeColors.notificationBase.getColor(false),
      ThemeColors.notificationBase.getColor(true),
      ThemeColors.notificationBase.getFocusColor(),
      
      STYLE_PINNED | STYLE_PRIMARY
  );


  @NotNull
  public static final TextStyle warningTab = new StateStyle(
      ThemeColors.notificationBase.getColor(false),
      ThemeColors.notificationBase.getColor(true),
      ThemeColors.notificationBase.getFocusColor(),
      
      STYLE_PINNED | STYLE_HIDDEN
  );
  // The same styles under the names their callers use (the Style twins of these callers show which).
  @NotNull public static final TextStyle NORMAL = plainTab, REGULAR = plainTab, VALUE = plainTab;
  @NotNull public static final TextStyle EMPHASIS = activeTab, TYPE = activeTab, ARGUMENT = activeTab;
  @NotNull public static final TextStyle META = selectedTab, SELECTED = selectedTab;
  @NotNull public static final TextStyle SECONDARY = focusedTab, MUTED = focusedTab, GRAYED = focusedTab,
      UNAVAILABLE = focusedTab, DIMMED = focusedTab;
  @NotNull public static final TextStyle ACCENT = pinnedTab;
  // Query and probe names (QueryKind is the Style twin): bold name, muted bold prefix, muted list prefix.
  @NotNull public static final TextStyle NAME = activeTab, GROUP_NAME = activeTab;
  @NotNull public static final TextStyle PREFIX = selectedTab, GROUP_PREFIX = selectedTab;
  @NotNull public static final TextStyle LIST_PREFIX = focusedTab, OWNER_STYLE = focusedTab;
  @NotNull public static final TextStyle WARNING = inactiveTab;
  // More caller names, by their Style twins where one stands: "[Opened]" = muted bold (SnapshotModel:273), a hash
  // code = accent (ak ObjectRenderer:17), group and method names = bold; the HIDDEN bit is the monospaced font
  // (FontMetricsCache), so MONO = accentTab; COUNT, NO_PROBLEMS (muted), STOPPED (= WARNING), FIELD_NAME (bold).
  @NotNull public static final TextStyle HIGHLIGHT = selectedTab, HIGHLIGHTED = selectedTab;
  @NotNull public static final TextStyle HASH_CODE = pinnedTab, MONO = accentTab;
  @NotNull public static final TextStyle PRIMARY = activeTab, NAME_STYLE = activeTab, METHOD = activeTab, FIELD_NAME = activeTab;
  @NotNull public static final TextStyle COUNT = focusedTab, NO_PROBLEMS = focusedTab, STOPPED = inactiveTab;
  @NotNull public static final TextStyle SELF_REFERENCE = selectedTab; // as roots/view/ValueTextRenderer:61
  @NotNull public static final TextStyle LOCATION_SHORT = focusedTab; // muted, as the location text beside it

  @NotNull
  private final Color color;

  /**
   * The flag bits, also exposed as attributes and fontStyle, which the constructor sets to the
   * same value.
   */
  public final int style;
  /** style under the names ListItemRenderer and RowCellRenderer read. */
  public final int attributes, fontStyle;

  public TextStyle(@NotNull final Color aColor, final int aStyle) {
    color = aColor;
    style = aStyle;
    attributes = fontStyle = aStyle;
  }

  @NotNull
  public final Color getColor() {
    return color;
  }

  /**
   * Returns the stored colour here; StateStyle overrides it to prefer its highlight colour.
   */
  @NotNull
  public Color getDisplayColor() {
    return color;
  }

  /**
   * Tests the PINNED bit; e.g. errorTab has flags 4 | 1 = 5, and 5 & 4 = 4, so it is pinned.
   */
  public final boolean isPinned() {
    return 0 != (style & STYLE_PINNED);
  }

  /**
   * A segment in this style is a link: underlined under the mouse, and it can run a click action.
   */
  public final boolean isClickable() {
    return isPinned();
  }

  /**
   * Plain styles ignore the flag and return themselves, so resolve, forSelected and select all
   * return the same instance for them.
   */
  @NotNull
  public TextStyle forState(@SuppressWarnings("unused") boolean aFocused) {
    return this;
  }

  @NotNull
  public final TextStyle resolve(boolean aFocused) {
    return forState(aFocused);
  }

  // forState under the names other callers use.
  public final @NotNull TextStyle forSelected(boolean selected) { return forState(selected); }
  public final @NotNull TextStyle select(boolean selected) { return forState(selected); }

  /**
   * Goes through getDisplayColor, so for a StateStyle with a highlight it can differ from
   * getColor.
   */
  @NotNull
  public final Color toColor() {
    return getDisplayColor();
  }


  /**
   * One array of 16 slots per colour, indexed by the flag value. Colours are keyed by
   * Color.equals, which compares RGBA values. The map is a plain HashMap with no synchronization.
   */
  @NotNull
  private static final HashMap<Color, TextStyle[]> stylesByColor = new HashMap<>();

  @NotNull
  public static TextStyle of(@NotNull Color aColor, int aStyle) {
    // Rejects any bit above the low four; e.g. 16 gives ~0xf & 16 = 16 and throws, and every
    // negative value throws as well.
    if ((~0xf & aStyle) != 0) {
      throw new IllegalArgumentException("wrong style: " + aStyle);
    }

    // Creates the style lazily, so repeated calls with an equal colour and the same flags return
    // one instance. The constants above are not entered in this cache.
    final TextStyle[] styles = stylesByColor.computeIfAbsent(aColor, cc -> new TextStyle[16]);
    if (null == styles[aStyle]) {
      styles[aStyle] = new TextStyle(aColor, aStyle);
    }
    return styles[aStyle];
  }


  /**
   * Builds two plain styles with the same flags: altStyle in the focused colour and, if a
   * highlight colour is given, highlightStyle. Because altStyle is a plain TextStyle, calling
   * forState on it again returns altStyle itself.
   */
  private static final class StateStyle extends TextStyle {
    @NotNull
    private final TextStyle altStyle;
    @Nullable2
    private final TextStyle highlightStyle;

    StateStyle(@NotNull Color aUnfocusedColor, @NotNull Color aFocusedColor, @Nullable2 Color aHighlightFocusedColor, int aStyle) {
      super(aUnfocusedColor, aStyle);
      this.altStyle = new TextStyle(aFocusedColor, aStyle);
      this.highlightStyle = null != aHighlightFocusedColor
          ? new TextStyle(aHighlightFocusedColor, aStyle)
          : null;
    }

    @Override
    @NotNull
    public Color getDisplayColor() {
      return (null != highlightStyle) ? highlightStyle.color : super.getDisplayColor();
    }

    @Override
    @NotNull
    public TextStyle forState(boolean foc) {
      return foc ? altStyle : this;
    }
  }
}
