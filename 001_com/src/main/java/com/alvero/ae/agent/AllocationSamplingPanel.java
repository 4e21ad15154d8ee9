/*
 * Lays out one row with a label, a right-aligned seven-column field for the allocation sampling
 * interval and a " bytes" suffix. A help tooltip sits below the row and spans its three cells. The
 * field is package-visible, so code in this package reads and sets the interval text directly.
 * setDescription replaces the tooltip's contents with one styled label per line of the given text.
 * The constructor leaves the tooltip empty until setDescription is called, for example with
 * DESCRIPTION.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Scale;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabStyle;
import com.alvero.ui.Tooltip;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class AllocationSamplingPanel extends JPanel {
    /**
     * Package-private with no getter; callers in this package read and write the interval text on
     * it directly.
     */
    @NotNull
    final JTextField intervalField;

    @NotNull
    private final Tooltip helpText;

    /**
     * Each newline-ended sentence becomes one tooltip line in setDescription. String.split drops
     * the trailing empty piece, so the final newline adds no blank line.
     */
    @NotNull
    public static final String DESCRIPTION =
            "The profiler maintains a per-thread counter of allocated memory.\n"
                    + "When the counter exceeds the interval, the allocation is recorded.\n"
                    + "Larger intervals reduce overhead but capture fewer allocations.\n";

    public AllocationSamplingPanel() {
        super(new GridBagLayout());
        this.helpText = new Tooltip();

        this.intervalField = ComponentUtils.createTextField(7);
        // Right alignment lines up the digits of the number next to the " bytes" suffix.
        this.intervalField.setHorizontalAlignment(SwingConstants.RIGHT);

        this.add(
                SwingUtils.createLabel("Sampling interval: ", this.intervalField),
                new GridConstraints(
                        0,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        Anchor.WEST,
                        Fill.NONE));

        this.add(
                this.intervalField,
                new GridConstraints(
                        1,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        Anchor.WEST,
                        Fill.HORIZONTAL));

        this.add(
                new JLabel(" bytes"),
                new GridConstraints(
                        2,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        Anchor.WEST,
                        Fill.NONE));

        // Spans the three cells of the row above; the top inset of half a scale unit separates the
        // help text from the input row.
        this.add(
                this.helpText,
                new GridConstraints(
                        0,
                        2,
                        3,
                        1,
                        0.0,
                        0.0,
                        Anchor.NORTHWEST,
                        Fill.NONE,
                        new Insets(Scale.toPixels(0.5), 0, 0, 0)));
    }

    public void setDescription(String description) {
        // Clearing first makes repeated calls replace the text instead of appending to it.
        this.helpText.clear();

        Font font = DefaultFonts.getDefaultFont();

        // Splits on newlines, so DESCRIPTION yields three labels. An empty string yields one empty
        // label, because split returns a single empty element.
        for (String line : description.split("\n")) {
            StyledLabel label = new StyledLabel();
            label.setFont(font);
            label.append(line, TabStyle.HOVER_STYLE);

            this.helpText.addLine(label);
        }
    }
}
