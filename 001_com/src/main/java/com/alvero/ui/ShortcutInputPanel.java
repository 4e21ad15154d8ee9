/*
 * Combines a text field with a button sized from it, and binds a keystroke on the text field that
 * clicks the button; by default this is Ctrl+Space while the field has focus. setShortcut and
 * setDescription both rebuild the button's tooltip from the current description and keystroke, so
 * they may be called in either order.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class ShortcutInputPanel extends JPanel {
    public final @NotNull JTextField textField;
    public final @NotNull JButton button;
    private @Nullable2 KeyStroke shortcut;
    private @Nullable2 String description;

    public ShortcutInputPanel() {
        super(new BorderLayout());

        this.textField = SwingUtils2.createTextField();
        add(textField, BorderLayout.CENTER);

        this.button = new HeightSizedButton(textField);
        add(button, BorderLayout.EAST);

        setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), WHEN_FOCUSED);
    }

    public @NotNull String getText() {
        String text = SwingUtils.getTrimmedText(textField);
        return text;
    }

    /** getText under the name the repository setup step uses. */
    public @NotNull String getInputText() {
        return getText();
    }

    public void setText(@Nullable2 String text) {
        textField.setText(text);
    }

    public void setShortcut(@Nullable2 KeyStroke keyStroke, int condition) {
        // The previous binding is removed first so only one keystroke triggers the button; passing
        // null removes it without adding a new one.
        if (shortcut != null) {
            textField.unregisterKeyboardAction(shortcut);
        }
        if (keyStroke != null) {
            textField.registerKeyboardAction(event -> button.doClick(), keyStroke, condition);
        }
        // Stored before updateTooltip runs, so the tooltip shows the new keystroke.
        shortcut = keyStroke;
        updateTooltip();
    }

    public void setDescription(@Nullable2 String description) {
        this.description = description;
        updateTooltip();
    }

    private void updateTooltip() {
        StringBuilder sb = new StringBuilder();
        if (description != null) {
            sb.append(description);
        }
        if (shortcut != null) {
            // The keystroke text is put in parentheses only when a description precedes it. With
            // description Run it reads Run (key text); without a description it is the key text
            // alone; with neither, the tooltip is set to an empty string.
            boolean hasDescription = !sb.isEmpty();
            if (hasDescription) {
                sb.append(" (");
            }
            sb.append(SwingUtils2.describeKeyStroke(shortcut));
            if (hasDescription) {
                sb.append(")");
            }
        }
        TooltipManager manager = TooltipManager.getInstance();
        manager.setText(button, sb.toString());
        manager.setAnchor(button, LabelPosition.RIGHT);
    }

    public void setColumnWidth(int columns) {
        // Width is the pixel width of that many W characters in the text field's font; for
        // example, 10 measures WWWWWWWWWW. Height stays the current preferred height.
        char[] array = new char[Preconditions2.requirePositive(columns)];
        Arrays.fill(array, 'W');

        Dimension s = getPreferredSize();
         Dimension newSize = new Dimension(getFontMetrics(textField.getFont()).charsWidth(array, 0, array.length), s.height);
         setMinimumSize(newSize);
         setPreferredSize(newSize);
    }
}
