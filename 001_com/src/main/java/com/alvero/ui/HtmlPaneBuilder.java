/*
 * Builds read-only, non-focusable, transparent JTextPane instances that render HTML with colors
 * and fonts taken from builder settings or, where unset, from the current look and feel. Setters
 * return the builder for chaining, and build and createPane produce the pane. The pane's anonymous
 * subclass reads the builder's fields each time it rebuilds its styles, so later setter calls on
 * the same builder reach panes already created when their UI next updates. Each updateUI copies a
 * default style sheet, cached once in a static field, into a fresh StyleSheet, adds body, code,
 * highlight, margin and link rules plus any extra rules, and then reinstalls the editor kit and
 * the text.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.ColorHex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.EditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * This builder covers common properties of HTML panes, see the matching pane creation methods.
 */
public final class HtmlPaneBuilder {
  @NotNull
  public static final String HTTP_PREFIX = "http://";
  @NotNull
  public static final String HTTPS_PREFIX = "https://";
  @NotNull
  public static final String HELP_PREFIX = "help://";
  @NotNull
  public static final String ACTION_PREFIX = "action://";

  private @Nullable Color foreground;
  private @Nullable Font font;
  private @Nullable String text;
  /**
   * Zero or negative leaves the pane at its natural preferred size; a positive value fixes the
   * width and makes the height follow the wrapped content.
   */
  private int width;
  private @Nullable Color linkColor;
  /**
   * Added after the built-in rules on each UI update, in insertion order, and shared by every pane
   * this builder created.
   */
  @NotNull
  private final ArrayList<String> extraRules = new ArrayList<>(2);
  /**
   * Shared by all builders and panes; it is filled from the first editor kit passed to
   * getDefaultStyleSheet and is never replaced.
   */
  private static @Nullable StyleSheet cachedStyleSheet;


  public static @NotNull HtmlPaneBuilder create() {
    return new HtmlPaneBuilder();
  }

  private HtmlPaneBuilder() {
  }

  @NotNull
  public HtmlPaneBuilder addRule(@NotNull String rule) {
    extraRules.add(rule);
    return this;
  }

  @NotNull
  public HtmlPaneBuilder css(@NotNull String rule) {
    return addRule(rule);
  }

  @NotNull
  public HtmlPaneBuilder setForeground(@Nullable Color foreground) {
    this.foreground = foreground;
    return this;
  }

  @NotNull
  public HtmlPaneBuilder setFont(@Nullable Font font) {
    this.font = font;
    return this;
  }

  @NotNull
  public HtmlPaneBuilder setLinkColor(@Nullable Color linkColor) {
    this.linkColor = linkColor;
    return this;
  }

  @Nullable
  public String getText() {
    return text;
  }

  @NotNull
  public HtmlPaneBuilder setText(@Nullable String text) {
    this.text = text;
    return this;
  }


  @NotNull
  public HtmlPaneBuilder text(@Nullable String text) {
    return setText(text);
  }


  /**
   * If positive, set maximum (and preferred) width of the pane; then pane preferred height is calculated
   * for that width.
   */
  @NotNull
  public HtmlPaneBuilder setWidth(int width) {
    this.width = width;
    return this;
  }

  @NotNull
  public JTextPane build() {
    return createPane();
  }

  /**
   * Creates the pane; colors and fonts are re-applied on LAF change.
   */
  @NotNull
  public JTextPane createPane() {
    //noinspection serial
    JTextPane textPane = new JTextPane() {
      @Override
      protected EditorKit createDefaultEditorKit() {
        return new HTMLEditorKit();
      }

      @Override
      public Dimension getPreferredSize() {
        Dimension textPanePrefSize = super.getPreferredSize();

        if (width <= 0) {
          // Don't need to calculate pane height
          return textPanePrefSize;
        }

        // The width is fixed to the requested value, then the root view is laid out at that width
        // with unbounded height, so its preferred Y span is the height of the wrapped HTML; for
        // example, width 300 gives 300 by whatever height the content needs when wrapped at 300
        // pixels.
        Dimension size = super.getPreferredSize();
        size.width = width;

        final javax.swing.plaf.TextUI ui = getUI();
        final View rootView = ui.getRootView(this);
        rootView.setSize(width, Integer.MAX_VALUE);
        size.height = (int) rootView.getPreferredSpan(View.Y_AXIS);
        return size;
      }


      @Override
      public void updateUI() {
        super.updateUI();

        // super.updateUI runs first. The kit comes from createDefaultEditorKit, so the cast to
        // HTMLEditorKit holds.
        HTMLEditorKit editorKit = (HTMLEditorKit) getEditorKit();
        StyleSheet styleSheet = getDefaultStyleSheet(editorKit);
        StyleSheet newStyleSheet = new StyleSheet();

        // To create a new style, we can use the current stylesheet for HTMLEditorKit, we won't modify it -
        // otherwise we get cumulative changes in styles
        newStyleSheet.addStyleSheet(styleSheet);

        // Each unset builder value falls back to a look-and-feel or theme default, so the fallback
        // colors and font follow a LAF change on the next update.
        Color foregroundColor = foreground != null ? foreground : UIManager.getColor("TextArea.foreground");
        Color linkColor1 = linkColor != null ? linkColor : ThemeColors.notificationBase.getColor(false);
        Font fontForText = font != null ? font : DefaultFonts.getLabelFont();

        newStyleSheet.addRule("body {color: #" + ColorHex.toHex(foregroundColor) + ";}");
        newStyleSheet.addRule("body {font-family: " + fontForText.getFamily() + ";}");
        newStyleSheet.addRule("body {font-size: " + fontForText.getSize() + ";}");
        newStyleSheet.addRule("code {font-family: monospaced;}");
        newStyleSheet.addRule("code {font-size: " + fontForText.getSize() + ";}");
        newStyleSheet.addRule(".highlight {background: #" + ColorHex.toHex(ThemeColors.selectionPalette.highlightColor) + ";}");
        newStyleSheet.addRule("body {margin: 0 0 0 0;}");
        newStyleSheet.addRule("html {margin: 0 0 0 0;}");
        newStyleSheet.addRule("a {color: #" + ColorHex.toHex(linkColor1) + ";}");

        for (String rule : extraRules) {
          newStyleSheet.addRule(rule);
        }
        // Setting the kit again makes JEditorPane create a new document from the kit, and that
        // document picks up the new style sheet; the old document and its text are dropped.
        editorKit.setStyleSheet(newStyleSheet);
        setEditorKit(editorKit);

        // Restores the builder's text into the new document created by setEditorKit, which would
        // otherwise leave the pane empty.
        setText(text);
      }
    };
    // Display-only defaults: not focusable, not editable, transparent and with zero margin.
    textPane.setFocusable(false);
    textPane.setEditable(false);
    textPane.setText(text);
    textPane.setOpaque(false);
    textPane.setMargin(new Insets(0, 0, 0, 0));

    return textPane;
  }

  /**
   * Remembers the editor kit's default style sheet on first use and returns it afterwards.
   */
  private static synchronized StyleSheet getDefaultStyleSheet(@NotNull HTMLEditorKit editorKit) {
    // Synchronized so concurrent first calls store a single sheet. The cached sheet is never
    // modified here, because each pane wraps it in its own new StyleSheet.
    if (cachedStyleSheet == null) {
      cachedStyleSheet = editorKit.getStyleSheet();
    }
    return cachedStyleSheet;
  }
}
