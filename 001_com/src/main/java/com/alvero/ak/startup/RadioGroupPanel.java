package com.alvero.ak.startup;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.Fill.NONE;
import static com.alvero.ui.Position.WEST;

/**
 * An auxiliary component which simplifies the creation of a collection of radio buttons
 * that come with a description and a little gap between them.
 */
public class RadioGroupPanel<T> extends JPanel {
    /**
     * Keyed by ButtonModel because ButtonGroup.getSelection returns the model, not the button.
     */
    @NotNull
    private final HashMap<ButtonModel, T> optionsByModel = new HashMap<>(); // to retrieve value by ButtonModel
    @NotNull
    private final ButtonGroup group = new ButtonGroup();
    /**
     * Next free grid row. Row 0 holds the title, and each added option takes the next row.
     */
    private int rowCount = 0;
    @NotNull
    final JLabel titleLabel;

    public RadioGroupPanel(@NotNull String title) {
        super(new GridBagLayout());

        titleLabel = SwingUtils.createCaptionLabel(title);
        add(titleLabel, new GridConstraints(
                0, rowCount ++, 1, 1, 1, 0,
                WEST, NONE,
                new Insets(0, 0, 10, 0)));
    }

    /**
     * @param label primary label of the radio button
     * @param value value to associate with radio button; can be retrieved via {@link #getSelectedValue()}
     * @param descriptionLines description lines shown with the radio button
     */
    public void addOption(String label, T value, @NotNull String... descriptionLines) {
        GridBuilder text = new GridBuilder(1);

        JRadioButton button = ComponentUtils.createRadioButton(label);
        text.addWide(button);
        SwingUtils.addToggleButtons(text, button, descriptionLines);

        int gap;
        // leave gap if it is not the first option
        gap = group.getButtonCount() == 0 ? 0 : Dimens.scaled(1.0);
        group.add(button);
        // Equal values on different buttons stay separate entries. select then picks whichever one
        // the HashMap iterates first.
        optionsByModel.put(button.getModel(), value);

        add(text.build(), new GridConstraints(
                0, rowCount ++, 1, 1, 1, 0,
                WEST, NONE,
                new Insets(gap, 0, 0, 0)
        ));
    }

    /**
     * @return indent of the first caption within the group; zero if there are no options
     */
    public int getFirstValue() {
        // Uses the first button added to the group.
        Enumeration<AbstractButton> elements = group.getElements();
        return elements.hasMoreElements() ? ComponentUtils.getRadioButtonTextOffset((JRadioButton) elements.nextElement()) : 0;
    }

    /**
     * Only options added before this call receive the listener.
     */
    public void addActionListener(@NotNull ActionListener actionListener) {
        for (ButtonModel model : optionsByModel.keySet()) {
            model.addActionListener(actionListener);
        }
    }

    /**
     * @return value associated with the selected radio button in the group or null if none is selected
     */
    @Nullable
    public T getSelectedValue() {
        ButtonModel model = group.getSelection();
        return model == null ? null : optionsByModel.get(model);
    }

    public void select(@NotNull T value) {
        // Matches with equals. If no option holds an equal value, the current selection is left
        // unchanged.
        for (Map.Entry<ButtonModel, T> entry : optionsByModel.entrySet()) {
            if (value.equals(entry.getValue())) {
                group.setSelected(entry.getKey(), true);
                return;
            }
        }
    }
}
