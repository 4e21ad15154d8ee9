/*
 * A label whose UI lays out and paints text broken into several lines. setUI always installs the
 * nested WrappingLabelUI, which replaces BasicLabelUI's layout. That layout splits the text,
 * measures the widest line and the stacked height, places the text against the icon, and aligns
 * the pair in the view. Painting draws each line one font height below the last. A single line too
 * wide for the space is cut and ended with an ellipsis, while multi-line text is never clipped
 * here.
 */
package com.alvero.ui;

import com.alvero.annotations.Nullable2;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Strings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * JLabel rendering multi-line text.
 * Lines are separated by LF('\n') or CR('\r').
 */
public final class WrappedText extends JLabel {

    public WrappedText() {
    }

    public WrappedText(@Nullable2 String text) {
        super(text);
    }

    @Override
    public void setUI(LabelUI ui) {
        // Because the argument is ignored, look-and-feel updates still end up with the multi-line
        // UI.
        super.setUI(new WrappingLabelUI());
    }

    private static final class WrappingLabelUI extends BasicLabelUI {

        private String lastText;
        private String[] lastLines;

        /**
         * BasicLabelUI paints the string this returns, so returning the full text when nothing was
         * clipped keeps all of its line breaks for paintLines.
         */
        @Override
        protected String layoutCL(JLabel label,
                                  FontMetrics metrics, String text, Icon icon, Rectangle viewR, Rectangle iconR,
                                  Rectangle textR) {

            String[] lines = splitLines(text);
            String result = layoutWithOrientation(label, metrics, lines, icon, label.getVerticalAlignment(),
                label.getHorizontalAlignment(), label.getVerticalTextPosition(), label
                    .getHorizontalTextPosition(), viewR, iconR, textR, label.getIconTextGap());

            return "".equals(result) ? text : result;
        }

        public static String layoutWithOrientation(JComponent c, FontMetrics fm, String[] lines, Icon icon,
                                                   int verticalAlignment, int horizontalAlignment,
                                                   int verticalTextPosition, int horizontalTextPosition,
                                                   Rectangle viewR, Rectangle iconR, Rectangle textR, int iconTextGap) {

            // A null component counts as left-to-right, and that direction decides whether LEADING
            // and TRAILING become LEFT or RIGHT.
            boolean ltr = c == null || c.getComponentOrientation().isLeftToRight();
            int realHorizontalAlignment = horizontalAlignment;
            int realHorizontalTextPosition = horizontalTextPosition;

            switch (horizontalAlignment) {
                case LEADING:
                    realHorizontalAlignment = ltr ? LEFT : RIGHT;
                    break;
                case TRAILING:
                    realHorizontalAlignment = ltr ? RIGHT : LEFT;
                    break;
            }

            switch (horizontalTextPosition) {
                case LEADING:
                    realHorizontalTextPosition = ltr ? LEFT : RIGHT;
                    break;
                case TRAILING:
                    realHorizontalTextPosition = ltr ? RIGHT : LEFT;
                    break;
            }

            return layoutLines(fm, lines, icon, verticalAlignment, realHorizontalAlignment,
                verticalTextPosition, realHorizontalTextPosition, viewR, iconR, textR, iconTextGap);
        }
        
        static final int LEADING = 10;
        static final int RIGHT = 4;
        static final int TRAILING = 11;
        static final int LEFT = 2;
        static final int CENTER = 0;
        static final int TOP = 1;

        /**
         * Works in two stages. It first places textR relative to iconR's current position, then
         * shifts both by the offset that aligns their union inside viewR. It returns the clipped
         * single line, or an empty string when nothing was clipped.
         */
        public static String layoutLines(FontMetrics fm, String[] lines, Icon icon,
                                         int verticalAlignment, int horizontalAlignment,
                                         int verticalTextPosition, int horizontalTextPosition,
                                         Rectangle viewR, Rectangle iconR, Rectangle textR,
                                         int iconTextGap) {

            String clipString = "";

            if (icon != null) {
                iconR.width = icon.getIconWidth();
                iconR.height = icon.getIconHeight();
            } else {
                iconR.width = iconR.height = 0;
            }

            // layout the text and clip
            boolean noText = (lines == null) || (lines.length == 0) || (lines.length == 1 && (lines[0] == null
                || "".equals(lines[0])));

            // noText covers a null or empty array and a single null or empty line, giving a
            // zero-size text box and no icon gap.
            if (noText) {
                textR.width = textR.height = 0;
            } else {
                // Width is the widest line and height is one font height per line; for example,
                // three lines at 16 pixels give 48.
                Dimension textSize = measureLines(fm, lines);
                textR.width = textSize.width;
                textR.height = textSize.height;
            }

            int textIconGap = (noText || icon == null) ? 0 : iconTextGap;

            if (!noText) {
                // CLIP SECTION

                int availTextWidth = (horizontalTextPosition == CENTER) ? viewR.width : viewR.width - (iconR.width
                    + textIconGap);

                // the text ellipsizing goes here...
                if (textR.width > availTextWidth && lines.length == 1) {
                    // Only single-line text is ellipsized; with more lines, textR keeps its full
                    // measured size even if it overflows the view.
                    clipString = "...";
                    int totalWidth = SwingUtilities.computeStringWidth(fm, clipString);

                    // nChars stops at the first character that would push past the available
                    // width, so that character is left out. Example: with width 50, an ellipsis of
                    // 9 and 8-pixel characters, the running totals are 17, 25, 33, 41, 49, then
                    // 57, so five characters are kept before the ellipsis.
                    int nChars = 0;
                    for (; nChars < lines[0].length(); nChars++) {
                        totalWidth += fm.charWidth(lines[0].charAt(nChars));
                        if (totalWidth > availTextWidth) {
                            break;
                        }

                    }

                    clipString = lines[0].substring(0, nChars) + clipString;
                    textR.width = SwingUtilities.computeStringWidth(fm, clipString);

                }
            }

            // With the text beside the icon, TOP aligns the top edges and BOTTOM aligns the bottom
            // edges. With the text centred horizontally, TOP and BOTTOM put it wholly above or
            // below the icon, separated by the gap.
            if (verticalTextPosition == TOP) {
                if (horizontalTextPosition != CENTER) {
                    textR.y = 0;
                } else {
                    textR.y = -(textR.height + textIconGap);
                }
            } else if (verticalTextPosition == CENTER) {
                textR.y = iconR.height / 2 - textR.height / 2;
            } else {
                // BOTTOM
                if (horizontalTextPosition != CENTER) {
                    textR.y = iconR.height - textR.height;
                } else {
                    textR.y = iconR.height + textIconGap;
                }
            }

            // LEFT puts the text's right edge one gap before the icon, CENTER centres the text on
            // the icon, and any other value puts it one gap after the icon.
            if (horizontalTextPosition == LEFT) {
                textR.x = -(textR.width + textIconGap);
            } else if (horizontalTextPosition == CENTER) {
                textR.x = iconR.width / 2 - textR.width / 2;
            } else {
                // RIGHT

                textR.x = iconR.width + textIconGap;
            }

            // Positions text/icon within the view according to the alignment
            int labelLeft = Math.min(iconR.x, textR.x);
            int labelRight = Math.max(iconR.x + iconR.width, textR.x + textR.width);
            int labelWidth = labelRight - labelLeft;
            int labelTop = Math.min(iconR.y, textR.y);
            int labelBottom = Math.max(iconR.y + iconR.height, textR.y + textR.height);
            int labelHeight = labelBottom - labelTop;
            // dy and dx move the bounding box of icon plus text as one unit. Example: with viewR.x
            // 0, width 100, the box spanning 0 to 40 and centre alignment, dx = 0 + (50 - 20) =
            // 30.
            int dy;
            if (verticalAlignment == TOP) {
                // TOP
                dy = viewR.y - labelTop;
            } else if (verticalAlignment == CENTER) {
                dy = viewR.y + (viewR.height / 2 - (labelTop + labelHeight / 2));
            } else {
                // BOTTOM
                dy = viewR.y + viewR.height - (labelTop + labelHeight);
            }

            int dx;
            if (horizontalAlignment == LEFT) {
                dx = viewR.x - labelLeft;
            } else if (horizontalAlignment == RIGHT) {
                dx = (viewR.x + viewR.width) - (labelLeft + labelWidth);
            } else {
                dx = viewR.x + (viewR.width / 2 - (labelLeft + labelWidth / 2));
            }

            textR.x += dx;
            textR.y += dy;
            iconR.x += dx;
            iconR.y += dy;

            return clipString;
        }

        @Override
        protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            g.setColor(l.getForeground());
            paintLines(l, g, s, l.getDisplayedMnemonicIndex(), textX, textY);
        }

        @Override
        protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            // The text is painted twice: first in a brighter background shade offset by one pixel,
            // then in a darker shade at the true position, which gives disabled text an etched
            // look.
            int accChar = l.getDisplayedMnemonicIndex();
            Color background = l.getBackground();
            g.setColor(background.brighter());
            paintLines(l, g, s, accChar, textX + 1, textY + 1);
            g.setColor(background.darker());
            paintLines(l, g, s, accChar, textX, textY);
        }

        protected void paintLines(JComponent c, Graphics g, String s, int accChar, int textX, int textY) {

            // Text without an LF is drawn in one call. Otherwise each line goes one font height
            // lower, and the mnemonic index is passed only with the first line, so only that line
            // can show the underline.
            if (s.indexOf('\n') == -1) {

                PaintUtils.drawText(c, g, s, accChar, textX, textY);
            } else {
                String[] lines = splitLines(s);
                int fontHeight = g.getFontMetrics().getHeight();

                PaintUtils.drawText(c, g, lines[0], accChar, textX, textY);
                for (int i = 1; i < lines.length; i++) {
                    PaintUtils.drawText(c, g, lines[i], -1, textX, textY + fontHeight * i);
                }
            }
        }

        public static Dimension measureLines(FontMetrics fm, String[] lines) {
            int w = 0;
            for (String line : lines) {
                w = Math.max(w, SwingUtilities.computeStringWidth(fm, line));
            }
            return new Dimension(w, fm.getHeight() * lines.length);
        }

        public String[] splitLines(String text) {
            if (text == null) {
                return new String[0];
            }
            if (text.equals(lastText)) {
                return lastLines;
            }

            lastText = expandTabs(text, 2);

            // Turning two LFs in a row into LF, space, LF keeps the blank line, because
            // StringTokenizer drops empty tokens between adjacent delimiters. For example, a, LF,
            // LF, b yields "a", " ", "b" instead of just "a" and "b".
            ArrayList<String> ar = new ArrayList<>();
            // minor hack to split paragraphs
            StringTokenizer st = new StringTokenizer(text.replaceAll("\n\n","\n \n"), "\n\r");

            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }

            return lastLines = ArrayUtil.toStringArray(ar);
        }

        /**
         * Replaces each tab with exactly tabWidth spaces rather than padding to a tab stop, so a,
         * tab, b with width 2 becomes a followed by two spaces and b.
         */
        public static String expandTabs(String text, int tabWidth) {

            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0, n = text.length(); i < n; i++) {
                char ch = text.charAt(i);
                if (ch == '\t') {
                    Strings.appendRepeated(sb, ' ', tabWidth);
                } else {
                    sb.append(ch);
                }
            }

            return sb.toString();
        }
    }
}
