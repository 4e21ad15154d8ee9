/*
 * Static helpers for building and inspecting Swing components. Labels, buttons, check boxes and
 * radio buttons take their text from Label.parse and get its mnemonic. Panels are made
 * transparent, or wrap one child in a GridBagLayout. Other methods walk the parent chain, measure
 * where button text starts, read spinner and password input, switch fonts in and out of
 * look-and-feel resources and detach components. The class keeps no state of its own, and two
 * methods just forward to inherited helpers.
 */
package com.alvero.ui;

import com.alvero.support.Platform;
import com.alvero.util2.Label;
import com.alvero.util2.MnemonicInfo;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.InputEvent;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.text.ParseException;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComponentUtils extends SwingUtils2 {
    @NotNull
    public static String getTrimmedText(@NotNull JTextComponent component) {
        final String text = component.getText();
        // A null text gives an empty string; otherwise leading and trailing whitespace is removed.
        return text != null ? text.trim() : "";
    }

    public static boolean hasFocusWithin(@Nullable Component c) {
        if (c == null) {
            return false;
        }

        // Uses the permanent focus owner, so a temporary focus move does not count; the result is
        // also true when the owner is c itself.
        final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return owner != null && SwingUtilities.isDescendingFrom(owner, c);
    }

    public static void requestDefaultFocus(@NotNull JComponent component) {
        component.requestDefaultFocus();
    }

    @NotNull
    public static JLabel createLabel(@NotNull String text) {
        return createLabelFor(text, null);
    }

    @NotNull
    public static JLabel createLabelFor(@NotNull String text, @Nullable Component component) {
        // Label.parse splits the raw text into the shown text and an optional mnemonic.
        return createLabelFromText(Label.parse(text), component);
    }

    @NotNull
    public static JLabel createLabelFromText(@NotNull Label labelText, @Nullable Component component) {
        String text = labelText.getText();
        JLabel label;
        // Text with a line break is shown with WrappedText; other text uses a plain single-line
        // JLabel.
        if (text.indexOf('\n') != -1) {
            label = new WrappedText(text);
        } else {
            label = new JLabel(text);
        }

        MnemonicInfo mnemonic = labelText.getMnemonic();
        // A label mnemonic moves focus to its labelFor component, so the mnemonic is set only when
        // there is such a component.
        if (component != null && mnemonic != null) {
            label.setDisplayedMnemonic(mnemonic.getMnemonicChar());
            label.setDisplayedMnemonicIndex(mnemonic.getIndex());
            label.setLabelFor(component);
        }
        return label;
    }

    @NotNull
    private static <ButtonType extends AbstractButton> ButtonType configureButton(@NotNull Supplier<ButtonType> f, @NotNull String text) {
        // The supplier builds the button, and its text and mnemonic come from the same parsing
        // that labels use.
        AbstractButton button = f.get();
        Label labelText = Label.parse(text);
        button.setText(labelText.getText());

        MnemonicInfo mnemonic = labelText.getMnemonic();
        if (mnemonic != null) {
            button.setMnemonic(mnemonic.getMnemonicChar());
            button.setDisplayedMnemonicIndex(mnemonic.getIndex());
        }
        // The unchecked cast is sound because the object came from the Supplier of ButtonType.
        return (ButtonType)button;
    }

    @NotNull
    public static JRadioButton createRadioButton(@NotNull String text) {
        JRadioButton button = configureButton(JRadioButton::new, text);
        // Radio buttons are made non-focusable and transparent, so the parent's background shows
        // through; check boxes get the same treatment.
        button.setFocusable(false);
        button.setOpaque(false);
        return button;
    }

    @NotNull
    public static JCheckBox createCheckBox(@NotNull String text) {
        JCheckBox checkBox = configureButton(JCheckBox::new, text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    @NotNull
    public static JButton createButton(@NotNull String text) {
        return configureButton(JButton::new, text);
    }

    public static @NotNull JPanel createPanel(@Nullable LayoutManager layout) {
        // A null layout gives a panel with no layout manager.
        return createOpaquePanel(() -> new JPanel(layout));
    }

    public static @NotNull JPanel createOpaquePanel(@NotNull Supplier<JPanel> f) {
        JPanel p = f.get();
        p.setOpaque(false);
        return p;
    }

    public static @NotNull JPanel wrapFilled(@NotNull JComponent c) {
        JPanel p = new JPanel(new GridBagLayout());
        // Weights of 1.0 with Fill.BOTH let the child stretch over the panel, whereas wrapCentered
        // uses zero weights and Fill.NONE.
        p.add(c, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
        return p;
    }

    public static @NotNull JPanel wrapCentered(@NotNull JComponent c) {
        JPanel p = new JPanel(new GridBagLayout());
        p.add(c, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.NONE));
        return p;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T> T findAncestor(@NotNull Class<T> cls, @Nullable Component c) {
        // Returns the nearest ancestor that is an instance of cls, starting above c. It returns
        // null when c is null or no ancestor matches.
        return (T)SwingUtilities.getAncestorOfClass(cls, c);
    }

    @Nullable
    public static <T> T getAncestorOfClass(@NotNull Class<T> cls, @Nullable Component c) {
        // Same result as findAncestor.
        return findAncestor(cls, c);
    }

    @Nullable
    public static <T> T getAncestor(@NotNull Class<T> cls, @Nullable Component c) {
        // Same result as findAncestor.
        return findAncestor(cls, c);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T> T findAncestorOrSelf(@NotNull Class<T> cls, @Nullable Component c) {
        if (c == null) {
            return null;
        }
        // Unlike findAncestor, c itself is returned when it is already a cls.
        if (cls.isInstance(c)) {
            return cls.cast(c);
        }
        return (T)SwingUtilities.getAncestorOfClass(cls, c);
    }

    public static int getLeftInset(@NotNull AbstractButton c) {
        return c.getInsets().left;
    }

    public static int getRadioButtonTextOffset(@NotNull JRadioButton button) {
        Insets insets = button.getInsets();
        int gap = button.getIconTextGap();
        Icon icon = button.getIcon();
        if (icon == null) {
            icon = UIManager.getIcon("RadioButton.icon");
        }
        // Text offset = left inset + icon width + icon-text gap. For example, inset 2, a 13-pixel
        // icon and gap 4 give 19. Without its own icon, the button is measured with the
        // look-and-feel icon, and a missing icon counts as 0.
        return insets.left + (icon != null ? icon.getIconWidth() : 0) + gap;
    }

    public static int getCheckBoxTextOffset(@NotNull JCheckBox button) {
        Insets insets = button.getInsets();
        int gap = button.getIconTextGap();
        Icon icon = button.getIcon();
        if (icon == null) {
            // Same calculation as for radio buttons, using the look-and-feel check box icon.
            icon = UIManager.getIcon("CheckBox.icon");
        }
        return insets.left + (icon != null ? icon.getIconWidth() : 0) + gap;
    }

    public static Object commitAndGetValue(@NotNull JSpinner num) {
        try {
            // commitEdit pushes the typed text into the model. If the text cannot be parsed, the
            // error is dropped and the last valid value is returned.
            num.commitEdit();
        } catch (ParseException ignore) {
            // ignore
        }
        return num.getValue();
    }

    @Nullable
    public static Color findOpaqueBackground(@Nullable Component c) {
        // Checks c itself first, then each parent in turn. Returns null if c is null or nothing on
        // the chain is opaque.
        while (c != null) {
            if (c.isOpaque()) {
                return c.getBackground();
            }
            c = c.getParent();
        }
        return null;
    }

    @NotNull
    public static FontUIResource toUiFont(@NotNull Font f) {
        // A font already marked UIResource is returned as it is; any other font is wrapped, so the
        // look and feel treats it as one of its defaults.
        return f instanceof UIResource ? (FontUIResource)f : new FontUIResource(f);
    }

    @NotNull
    public static Font unwrapUiFont(@NotNull Font f) {
        // The reverse of toUiFont: a UIResource font is rebuilt from its attributes as a plain
        // Font, and a plain font is returned unchanged.
        return f instanceof UIResource ? new Font(f.getAttributes()) : f;
    }

    public static void validateWithRetries(@NotNull JComponent c) {
        // validate runs at most five times. If the component still needs a sixth pass, that is
        // logged and the loop stops.
        int attempts = 0;
        while (!c.isValid()) {
            if (++attempts > 5) {
                Log.logMessage("Cannot validate in 5 attempts; component=" + c);
                break;
            }
            c.validate();
        }
        // next time we might be invalid again, but at least this does not introduce endless relayout loop
    }

    @NotNull
    public static byte[] getPasswordBytes(@NotNull JPasswordField passwordTextField) {
        char[] password = passwordTextField.getPassword();
        // Only the range from position to limit is copied, because the backing array of the
        // encoded buffer can be longer than the encoded bytes.
        CharBuffer cb = CharBuffer.wrap(password);
        ByteBuffer bb = StringUtils.CHARSET.encode(cb);
        byte[] bytes = Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
        // prevent password stalling in memory
        Arrays.fill(cb.array(), '\0');
        Arrays.fill(bb.array(), (byte)0);
        return bytes;
    }

    public static boolean isShortcutDown(@NotNull InputEvent e) {
        final boolean isMac = Platform.getInstance().isMac();
        // On Mac the meta (Command) key is the shortcut modifier, elsewhere Control; the other key
        // is ignored on each platform.
        return !isMac && e.isControlDown() || isMac && e.isMetaDown();
    }

    public static void removeFromParent(@Nullable JComponent c) {
        if (c == null) {
            return;
        }

        Container parent = c.getParent();
        if (parent != null) {
            // Revalidate and repaint so the parent lays out its remaining children and clears the
            // area; a component without a parent is left alone.
            parent.remove(c);
            parent.revalidate();
            parent.repaint();
        }
    }

    /** A one-dimensional Gaussian blur kernel of the given size, as SwingUtils2.createGaussianKernel. */
    @NotNull
    public static java.awt.image.Kernel blurKernel(int size, boolean horizontal) {
        return createGaussianKernel(size, horizontal);
    }

    /** The component that should take the focus inside root, as SwingUtils2.findFocusTarget. */
    @Nullable
    public static JComponent findFocusableComponent(@NotNull Component root) {
        return findFocusTarget(root);
    }
}
