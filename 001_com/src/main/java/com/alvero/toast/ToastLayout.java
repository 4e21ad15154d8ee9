/*
 * Builds the callout component for one toast from its ToastModel. build sets the callout's shape
 * and takes its border color from the severity, then fills a grid-bag panel as the content. With a
 * title, a header row holds the title between optional close buttons, and the model's content sits
 * below. Without a title, a single row holds the left button, an optional info icon block, the
 * content and the right button. The close button runs the model's close actions.
 */
package com.alvero.toast;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.VerticalSeparator;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutBuilder;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ToastLayout extends CalloutBuilder<JComponent>{
  private final @NotNull ToastModel model;
  /**
   * Fill for the content cell; null means Fill.BOTH.
   */
  private @Nullable2 Fill fill;
  private final double weight = 1.0;

  public ToastLayout(final @NotNull ToastModel model) {
    this.model = model;
  }

  public @NotNull ToastLayout setFill(final @Nullable2 Fill fill) {
    this.fill = fill;
    return this;
  }

  public @NotNull CalloutPanel<JComponent> build() {
    withArrowSide(ArrowSide.NONE);
    withCornerRadius(DpiScale.scale(1.5));
    withShadowSize(DpiScale.scale(0.25));
    // A padding already set on the builder is kept; otherwise one scaled unit goes on every side.
    withPadding(padding != null ? padding : new Insets(DpiScale.scale(1), DpiScale.scale(1), DpiScale.scale(1), DpiScale.scale(1)));
    withBorderColor(model.getSeverity().getStyle());

    final JPanel panel = SwingUtils.createPanel(new GridBagLayout());
    if (model.getTitle().isEmpty()) {
      layoutWithoutTitle(model, panel);
    } else{
      layoutWithTitle(model, panel);
    }

    withContent(panel);
    return createCallout();
  }

  /**
   * Null only for NONE, so a LEFT or RIGHT placement guarantees a button, as the requireNonNull
   * checks below rely on.
   */
  private @Nullable2 JComponent createCloseButton(final @NotNull ToastModel model) {
    if (model.getCloseButton() == CloseButtonPlacement.NONE) {
      return null;
    }
    AppAction action = new AppAction(){
      @Override
      public void perform(final @NotNull ActionContext context) {
        model.runCloseActions();
      }
    };
    action.setSmallIcon(new CrossIcon(8, ThemeColors.closeIconColor.get()));
    action.setIconSize(new Dimension(16, 16));
    action.setName("Close");
    return new ToolButton(action);
  }

  /**
   * Top inset that lowers a component toward the first text line: leading plus ascent minus its
   * preferred height, floored at 0. Leading 3, ascent 15 and height 16 give 2; height 20 gives 0.
   */
  private int baselineGap(final @NotNull JComponent component) {
    final FontMetrics metrics = component.getFontMetrics(component.getFont());
    return Math.max(0, metrics.getLeading() + metrics.getAscent() - component.getPreferredSize().height);
  }

  private void layoutWithTitle(final @NotNull ToastModel model, final @NotNull JPanel panel) {
    final JComponent closeButton = createCloseButton(model);
    final CloseButtonPlacement closeButtonPlacement = model.getCloseButton();
    final JComponent titleLabel = SwingUtils2.createMediumLabel(model.getTitle());
    // Set before baselineGap reads the button's metrics, so the gap is measured against the title
    // font.
    if (closeButton != null) {
      closeButton.setFont(titleLabel.getFont());
    }
    if (closeButtonPlacement == CloseButtonPlacement.LEFT) {
      Preconditions2.requireNonNull(closeButton);
      panel.add(closeButton, new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.NONE, new Insets(baselineGap(closeButton), 0, 0, DpiScale.scale(1))));
    }
    // The title sits between the two button columns and carries the row's horizontal weight.
    panel.add(titleLabel, new GridConstraints(1, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
    if (closeButtonPlacement == CloseButtonPlacement.RIGHT) {
      Preconditions2.requireNonNull(closeButton);
      panel.add(closeButton, new GridConstraints(2, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.NONE, new Insets(baselineGap(closeButton), DpiScale.scale(1), 0, 0)));
    }

    final Fill fillToUse;
    if (fill != null) {
      fillToUse = fill;
    } else{
      fillToUse = Fill.BOTH;
    }
    // Row 1 spans the three header columns with both weights 1, so the content takes the remaining
    // space below the title.
    panel.add(model.getContent(), new GridConstraints(0, 1, 3, 1, 1, 1, Anchor.WEST, fillToUse, new Insets(DpiScale.scale(1), 0, 0, 0)));
  }

  private void layoutWithoutTitle(final @NotNull ToastModel model, final @NotNull JPanel panel) {
    final JComponent closeButton = createCloseButton(model);
    final CloseButtonPlacement closeButtonPlacement = model.getCloseButton();
    if (closeButton != null) {
      // Without a title, the button aligns to the default label font instead.
      closeButton.setFont(DefaultFonts.getLabelFont());
    }
    final GridBuilder builder = new GridBuilder(Integer.MAX_VALUE);
    if (closeButtonPlacement == CloseButtonPlacement.LEFT) {
      Preconditions2.requireNonNull(closeButton);
      builder.add(closeButton).anchor(Anchor.NORTH).insetTop(baselineGap(closeButton)).insetRight(DpiScale.scale(1));
    }
    if (model.getShowInfoIcon()) {
      final GridBuilder iconBuilder = new GridBuilder(Integer.MAX_VALUE);
      // Paints "i" itself, centering the glyph's measured bounds rather than relying on the
      // label's text placement.
      final JLabel iconLabel = new JLabel("i"){
        @Override
        protected void paintComponent(Graphics g) {
          g.setFont(getFont());
          g.setColor(getForeground());
          TextLayout layout = new TextLayout(getText(), getFont(), new FontRenderContext(){});
          int y = Utils.roundToInt(layout.getBounds().getHeight());
          // For a glyph 20 high in a label 24 high, the baseline is 20 + (24 − 20) / 2 = 22,
          // leaving 2 pixels above and below.
          g.drawString(getText(), 0, y + (getHeight() - y) / 2);
        }

        @Override
        public Dimension getPreferredSize() {
          TextLayout layout = new TextLayout(getText(), getFont(), new FontRenderContext(){});
          Dimension result = super.getPreferredSize();
          // Glyph height plus 2 pixels above and below, matching the centering in paintComponent.
          result.height = Utils.roundToInt(layout.getBounds().getHeight()) + 2 + 2;
          return result;
        }
      };
      Font font = iconLabel.getFont();
      // Bold italic at three times the label's font size.
      iconLabel.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, Utils.roundToInt(font.getSize() * 3)));
      iconBuilder.add(iconLabel).insetTop(DpiScale.scale(0.1)).insetRight(DpiScale.scale(1.4));
      iconBuilder.add(VerticalSeparator.create().withColor(ThemeColors.gridColor)).span(1).fill(Fill.VERTICAL);
      builder.add(iconBuilder.build()).fill(Fill.VERTICAL).insetRight(DpiScale.scale(1));
    }

    final Fill fillToUse;
    if (fill != null) {
      fillToUse = fill;
    } else{
      fillToUse = Fill.BOTH;
    }
    // The content is the one stretched cell; its fill defaults to BOTH, as in the titled layout.
    builder.addStretched(model.getContent()).anchor(Anchor.WEST).fill(fillToUse);
    if (closeButtonPlacement == CloseButtonPlacement.RIGHT) {
      Preconditions2.requireNonNull(closeButton);
      builder.add(closeButton).anchor(Anchor.NORTH).insetTop(baselineGap(closeButton)).insetLeft(DpiScale.scale(1));
    }
    builder.buildInto(panel);
  }
}
