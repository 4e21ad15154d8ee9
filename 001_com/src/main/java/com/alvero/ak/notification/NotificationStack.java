/*
 * Lays out notification cards as a column that builds upward from the bottom of its area, newest
 * highest, and slides each new card in from the right edge. addItem gives each card a higher layer
 * than the last and runs a half-second animation that stores a 0-to-1 fraction per card in a
 * shared pool, which doLayout reads to set the card's x. MessageSink sizes and places the stack
 * from getPreferredSize.
 */
package com.alvero.ak.notification;

import com.alvero.ak.ag.animation.Animator;
import com.alvero.ak.ag.animation.Easings;
import com.alvero.ui.Dimens;
import com.alvero.ui.InternPool;
import com.alvero.util2.MathUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import org.jetbrains.annotations.NotNull;

final class NotificationStack extends JLayeredPane {

    /**
     * Built with a supplier of 0; a fraction of 0 puts a card at the container's right edge, out
     * of view.
     */
    @NotNull
    private static final InternPool<Double> widthFractions = new InternPool<>(
            () -> 0d
    );

    public static final int GAP = Dimens.scaled(0.5);

    @NotNull
    private final ArrayList<JComponent> items = new ArrayList<>();
    private int zOrder;

    public NotificationStack() {
    }

    @Override
    public boolean isValidateRoot() {
        return true;
    }

    public void addItem(@NotNull JComponent item) {
        // Поднимаем наверх
        items.remove(item);
        items.add(item);

        add(item, Integer.valueOf(zOrder));

        zOrder++;

        Animator.create()
                .addListener(
                        fraction -> {
                            // Each animation frame stores the fraction, lays out all cards again
                            // and at once repaints only the new card's row.
                            widthFractions.setValue(item, fraction);

                            doLayout();

                            paintImmediately(
                                    0,
                                    item.getY(),
                                    getWidth(),
                                    item.getHeight()
                            );
                        }
                ).setEasing(
                        Easings.identity()
                )
                .setDuration(500L)
                .start();
    }

    public void removeItem(@NotNull JComponent item) {
        remove(item);
        items.remove(item);
    }

    @Override
    public boolean contains(int x, int y) {
        // Only points inside a card count as inside the stack, so the transparent space around the
        // cards lets mouse hits reach what lies beneath.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getBounds().contains(x, y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = new Dimension();
        final int itemsSize = items.size();
        for (int i = 0; i < itemsSize; i++) {
            JComponent item = items.get(i);

            Dimension d = item.getPreferredSize();

            preferredSize.width = Math.max(preferredSize.width, d.width);
            preferredSize.height += d.height;
        }

        // Gap between items
        if (itemsSize > 0) {
            // Example: cards 40 and 60 high with a GAP of 4 give a height of 104, and an empty
            // stack gives only its insets.
            preferredSize.height += GAP * (itemsSize - 1);
        }


        Insets insets = getInsets();
        preferredSize.width += insets.left + insets.right;
        preferredSize.height += insets.top + insets.bottom;

        return preferredSize;
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        int y = getHeight() - insets.bottom;
        int containerWidth = getWidth();
        final int itemsSize = items.size();
        for (int i = 0; i < itemsSize; i++) {
            JComponent item = items.get(i);

            Dimension d = item.getPreferredSize();

            int topY = y - d.height;

            // Example: a container 300 wide, a card 280 wide, a right inset of 0 and a fraction of
            // 0.5 put x at 160; at 1.0 x is 20, so the card is flush with the right edge.
            item.setBounds(
                    containerWidth - MathUtils.roundToInt(
                            (d.width + insets.right) * widthFractions.getNonNull(item)
                    ),
                    topY,
                    d.width,
                    d.height
            );

            y -= d.height + GAP;
        }
    }

}
