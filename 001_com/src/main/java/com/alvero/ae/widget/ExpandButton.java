/*
 * A hand-cursor tool button that paints a three-stroke chevron, choosing one of two icon objects
 * from the expanded flag set through setActive. updateUI derives an odd pixel size from the symbol
 * font and then builds both icons, whose constructors compute their stroke endpoints from that
 * size. So iconSize must be set before either icon is created, and getPreferredSize needs the
 * icons to exist. Each stroke is a DualListener of two PointTweens, and setProgress forwards one
 * progress value to all three strokes.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DefaultFonts;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.ai.button.AnimationListener;
import com.alvero.ae.ai.button.DualListener;
import com.alvero.ae.ai.button.PointTween;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;

public final class ExpandButton
        extends ToolButton
        implements Activatable
{
    @NotNull
    private static final Insets PADDING = new Insets(2, 2, 2, 2);

    /**
     * Chooses which of the two icons paintComponent draws.
     */
    private boolean expanded;

    private int iconSize;

    private ExpandedIcon expandedIcon;

    private CollapsedIcon collapsedIcon;

    public ExpandButton()
    {
        applyCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /** Runs the action when the chevron is clicked. */
    public void addAction(@NotNull AppAction action)
    {
        setAction(action);
    }

    private abstract class ChevronIcon
            implements AnimationListener, Icon
    {
        @NotNull
        private static final BasicStroke STROKE = new BasicStroke(1.25F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        protected DualListener upperArm;

        protected DualListener middleArm;

        protected DualListener lowerArm;

        public ChevronIcon()
        {
            super();
            // Calling the abstract updateSegments from this constructor works because the
            // subclasses declare no fields of their own. It reads iconSize from the enclosing
            // button, which must already be set.
            updateSegments();
        }

        protected abstract void updateSegments();

        public void setProgress(double progress)
        {
            upperArm.setProgress(progress);
            middleArm.setProgress(progress);
            lowerArm.setProgress(progress);
        }

        public void paintIcon(Component c, Graphics grRaw, int x, int y)
        {
            // The origin is shifted to the icon's corner for the three lines and shifted back
            // before the block ends, so the caller's graphics origin is left as it was.
            try (RestoringGraphics2D gr = RestoringGraphics2D.wrap(grRaw))
            {
                gr.setStroke(STROKE);
                gr.setColor(ThemeColors.baseIconSet.iconColor);
                gr.enableAntialiasing();
                grRaw.translate(x, y);
                grRaw.drawLine(upperArm.first.getX(), upperArm.first.getY(), upperArm.second.getX(), upperArm.second.getY());
                grRaw.drawLine(lowerArm.first.getX(), lowerArm.first.getY(), lowerArm.second.getX(), lowerArm.second.getY());
                grRaw.drawLine(middleArm.first.getX(), middleArm.first.getY(), middleArm.second.getX(), middleArm.second.getY());
                grRaw.translate(-x, -y);
            }
        }

        public int getIconWidth()
        {
            return iconSize;
        }

        public int getIconHeight()
        {
            return iconSize;
        }
    }

    public final class CollapsedIcon
            extends ChevronIcon
    {
        protected void updateSegments()
        {
            // With size 13 this gives centerY 6, inset 1, keyY1 2, keyY0 1 (clamped up from 0),
            // keyY2 10, keyY3 11 (clamped down from 12), endX 12, leftX 2 and rightX 11.
            int size = getIconHeight();
            int centerY = size / 2;
            int inset = size / 8;
            int padding = 2;
            int h = 4;
            int keyY1 = centerY - h;
            int keyY0 = Math.max(1, keyY1 - padding);
            int keyY2 = centerY + h;
            int keyY3 = Math.min(size - padding, keyY2 + padding);
            int startX = 0;
            int endX = getIconWidth() - 1;
            int leftX = startX + inset + 1;
            int rightX = endX - inset;
            upperArm = new DualListener(
                    new PointTween(startX, keyY1, leftX, centerY),
                    new PointTween(endX, keyY1, centerY, keyY0)
            );
            middleArm = new DualListener(
                    new PointTween(startX, centerY, leftX, centerY),
                    new PointTween(endX, centerY, rightX, centerY)
            );
            lowerArm = new DualListener(
                    new PointTween(startX, keyY2, leftX, centerY),
                    new PointTween(endX, keyY2, centerY, keyY3)
            );
        }
    }

    public final class ExpandedIcon
            extends ChevronIcon
    {
        /**
         * The values match CollapsedIcon except that leftX and rightX sit one pixel further left
         * (size 13 gives leftX 1, rightX 10). The upper and lower strokes also take their
         * endpoints from the opposite ends.
         */
        protected void updateSegments()
        {
            int size = getIconHeight();
            int centerY = size / 2;
            int inset = size / 8;
            int padding = 2;
            int h = 4;
            int keyY1 = centerY - h;
            int keyY0 = Math.max(1, keyY1 - padding);
            int keyY2 = centerY + h;
            int keyY3 = Math.min(size - padding, keyY2 + padding);
            int startX = 0;
            int endX = getIconWidth() - 1;
            int leftX = startX + inset;
            int rightX = endX - inset - 1;
            upperArm = new DualListener(
                    new PointTween(endX, keyY1, rightX, centerY),
                    new PointTween(startX, keyY1, centerY, keyY0)
            );
            middleArm = new DualListener(
                    new PointTween(startX, centerY, leftX, centerY),
                    new PointTween(endX, centerY, rightX, centerY)
            );
            lowerArm = new DualListener(
                    new PointTween(startX, keyY2, centerY, keyY3),
                    new PointTween(endX, keyY2, rightX, centerY)
            );
        }
    }

    public void setActive(boolean active)
    {
        // The state change runs inside hoverState.runSuppressed. Hover is then set again if the
        // pointer is still over the button, since getMousePosition returns a point only while the
        // pointer is inside it.
        hoverState.runSuppressed(false, ()-> {
            this.expanded = active;
            if (getMousePosition() != null)
            {
                hoverState.setHover(true);
            }
        });
    }

    public void updateUI()
    {
        super.updateUI();
        FontMetrics fm = getFontMetrics(DefaultFonts.symbolFont());
        int width = fm.getAscent();
        // The size is rounded up to an odd number so the icon has a middle pixel: an ascent of 12
        // gives 13, and centerY 6 has six pixels on either side.
        if (width % 2 == 0)
        {
            width++;
        }
        iconSize = width;
        // Both icons are rebuilt on every look-and-feel change so their strokes follow the new
        // size.
        collapsedIcon = new CollapsedIcon();
        expandedIcon = new ExpandedIcon();
        hoverState.setIcon(collapsedIcon).setIcon(expandedIcon);
    }

    public Dimension getPreferredSize()
    {
        // The icon plus 2 pixels of padding on each side, so a 13-pixel icon gives 17×17. Both
        // icons share iconSize, so measuring either one gives the same answer.
        return new Dimension(PADDING.left + expandedIcon.getIconWidth() + PADDING.right, PADDING.top + expandedIcon.getIconHeight() + PADDING.bottom);
    }

    protected void paintComponent(@NotNull Graphics gr)
    {
        if (gr == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.paintComponent(gr);
        (expanded ? expandedIcon : collapsedIcon).paintIcon(this, gr, PADDING.left, PADDING.top);
    }
}
