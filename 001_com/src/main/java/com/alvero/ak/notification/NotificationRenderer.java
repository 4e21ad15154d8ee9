/*
 * Turns a Notification into a rounded, shadowed, padded card whose background comes from the
 * notification's level. build4 fixes the border settings, picks one of two GridBagLayout
 * arrangements depending on whether the title is empty, sets the filled panel as content and
 * returns the builder's result. In both arrangements an optional close button goes on the left or
 * the right, following the icon placement, and lines up with the first line of text. The
 * notification's body takes the remaining space with the fill given to setFill, or BOTH when none
 * was set.
 */
package com.alvero.ak.notification;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ak.border.BorderedBuilder;
import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.Side;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.ColorStrip;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationRenderer extends BorderedBuilder<JComponent> {

    @NotNull
    private final Notification notification;
    @Nullable
    private Fill fill;
    private final double weight = 1.0;

    public NotificationRenderer(
            @NotNull Notification notification
    ) {
        this.notification = notification;
    }

    /**
     * Null restores the default Fill.BOTH for the body area in both layouts.
     */
    @NotNull
    public NotificationRenderer setFill(@Nullable Fill fill) {
        this.fill = fill;
        return this;
    }

    @NotNull
    public BorderedPanel<JComponent> build4() {
        setSide(Side.NONE);
        setArcRadius(Dimens.scaled(1.5));
        setShadowSize(Dimens.scaled(0.25));
        // Keeps any padding already set on the builder; otherwise uses one scaled unit on every
        // side.
        setPadding(
                padding != null
                        ? padding :
                        new Insets(
                                Dimens.scaled(1.0),
                                Dimens.scaled(1.0),
                                Dimens.scaled(1.0),
                                Dimens.scaled(1.0)
                        )
        );

        setBackground(notification.getLevel().getColors());

        JPanel panel = ComponentUtils.createPanel(
                new GridBagLayout()
        );

        if (notification.getTitle().isEmpty()) {
            layoutWithoutTitle(notification, panel);
        }
        else {
            layoutWithTitle(notification, panel);
        }

        setContent(panel);

        return build();
    }

    @Nullable
    private JComponent createCloseButton(@NotNull Notification notification) {
        // NONE gives no button, and the layout methods then add no button on either side.
        if (notification.getIconPlacement() == IconPlacement.NONE) {
            return null;
        }

        // Clicking the button fires the notification's dismiss listeners, which is how MessageSink
        // hides the card.
        MenuAction closeAction = new MenuAction() {
            @Override
            public void performAction(@NotNull ActionContext context) {
                notification.fireDismiss();
            }
        };
        closeAction.setSmallIcon(
                new CrossIcon(8, Theme.plainTheme.getHoverColors())
        );
        closeAction.setIconSize(
                new Dimension(16, 16)
        );
        closeAction.setText("Close");

        ToolbarButton closeButton = new ToolbarButton(closeAction);

        return closeButton;
    }

    // Top inset that lines the component up with the first line of text in its font
    private int getBaselineOffset(@NotNull JComponent c) {
        // Example: leading 2 plus ascent 12 is 14, so a button 10 high gets a top inset of 4,
        // while one 16 high gets 0 because the result is clamped.
        FontMetrics metrics = c.getFontMetrics(c.getFont());

        return Math.max(
                0,
                metrics.getLeading() + metrics.getAscent() - c.getPreferredSize().height
        );
    }

    private void layoutWithTitle(@NotNull Notification notification, @NotNull JPanel panel) {
        @Nullable
        JComponent closeButton = createCloseButton(notification);
        IconPlacement iconPlacement = notification.getIconPlacement();
        JComponent notificationTitle = SwingUtils.createCaptionLabel(notification.getTitle());

        // The button takes the caption font so that its offset is measured against the title's
        // line.
        if (closeButton != null) {
            closeButton.setFont(
                    notificationTitle.getFont()
            );
        }

        if (iconPlacement == IconPlacement.LEFT) {
            if (closeButton == null) {
                Checks.fail();
            }

            panel.add(
                    closeButton,
                    new GridConstraints(
                            0, 0, 1, 1, 0.0, 0.0, Position.NORTH, Fill.NONE,
                            new Insets(getBaselineOffset(closeButton), 0, 0, Dimens.scaled(1.0))
                    )
            );
        }

        // The title takes the middle cell with weight 1.0, so it absorbs the spare width between
        // the optional buttons on either side.
        panel.add(
                notificationTitle,
                new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Position.CENTER, Fill.NONE)
        );

        if (iconPlacement == IconPlacement.RIGHT) {
            if (closeButton == null) {
                Checks.fail();
            }

            panel.add(
                    closeButton,
                    new GridConstraints(
                            2, 0, 1, 1, 0.0, 0.0, Position.NORTH, Fill.NONE,
                            new Insets(getBaselineOffset(closeButton), Dimens.scaled(1.0), 0, 0)
                    )
            );
        }

        Fill areaFill = fill != null ? fill : Fill.BOTH;

        // The body sits on the next row across all three cells, with weight in both directions and
        // one unit of space above it.
        panel.add(
                notification.getPanel(),
                new GridConstraints(
                        0, 1, 3, 1, 1.0, 1.0, Position.WEST, areaFill,
                        new Insets(Dimens.scaled(1.0), 0, 0, 0)
                )
        );
    }

    private void layoutWithoutTitle(@NotNull Notification notification, @NotNull JPanel panel) {
        @Nullable
        JComponent closeButton = createCloseButton(notification);
        IconPlacement iconPlacement = notification.getIconPlacement();

        // Without a title the button's offset is measured against the label font.
        if (closeButton != null) {
            closeButton.setFont(
                    FontDerivation.getLabelFont()
            );
        }

        // Cells are added in the order left button, marker column, body, right button.
        GridBuilder gridBuilder = new GridBuilder(Integer.MAX_VALUE);

        if (iconPlacement == IconPlacement.LEFT) {
            if (closeButton == null) {
                Checks.fail();
            }

            gridBuilder.add(closeButton)
                    .setAnchor(Position.NORTH)
                    .setTopInset(getBaselineOffset(closeButton))
                    .setRightInset(Dimens.scaled(1.0));
        }

        // A dismissable notification gets an extra column, built as its own grid and filled
        // vertically: a large bold italic "i" beside a vertical color strip.
        if (notification.isDismissable()) {
            GridBuilder iconBuilder = new GridBuilder(Integer.MAX_VALUE);

            JLabel label = new JLabel("i") {
                @Override
                protected void paintComponent(Graphics g) {
                    g.setFont(getFont());
                    g.setColor(getForeground());

                    // Puts the baseline at the glyph's bounding height plus half the leftover
                    // space, centering the visible ink; e.g. ink 20 high in a label 30 high puts
                    // the baseline at 25.
                    int height = MathUtils.roundToInt(
                            new TextLayout(getText(), getFont(), new FontRenderContext() {
                            }).getBounds().getHeight());
                    g.drawString(getText(), 0, height + (getHeight() - height) / 2);
                }

                @Override
                public Dimension getPreferredSize() {
                    // Height is the tight glyph bounds plus 2 pixels above and 2 below rather than
                    // the font's full line height, so the marker takes little vertical room.
                    TextLayout textLayout = new TextLayout(getText(), getFont(), new FontRenderContext() {
                    });

                    Dimension size = super.getPreferredSize();
                    size.height = MathUtils.roundToInt(
                            textLayout.getBounds().getHeight()
                    ) + 2 + 2;

                    return size;
                }
            };
            Font font = label.getFont();
            // Three times the current font size, rounded; a 12-point font becomes 36.
            label.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, MathUtils.roundToInt(font.getSize() * 3)));
            iconBuilder.add(label).setTopInset(Dimens.scaled(0.1)).setRightInset(Dimens.scaled(1.4));
            iconBuilder.add(ColorStrip.create().setColor(Theme.gridPair)).setSpan(1).setFill(Fill.VERTICAL);
            gridBuilder.add(iconBuilder.buildOpaque()).setFill(Fill.VERTICAL).setRightInset(Dimens.scaled(1.0));
        }


        Fill areaFill = fill != null ? fill : Fill.BOTH;

        gridBuilder.addWide(notification.getPanel())
                .setAnchor(Position.WEST)
                .setFill(areaFill);

        if (iconPlacement == IconPlacement.RIGHT) {
            if (closeButton == null) {
                Checks.fail();
            }

            // The right-hand button mirrors the left one, with the gap on its left side instead.
            gridBuilder.add(closeButton)
                    .setAnchor(Position.NORTH)
                    .setTopInset(getBaselineOffset(closeButton))
                    .setLeftInset(Dimens.scaled(1.0));
        }

        gridBuilder.layoutInto(panel);
    }

}
