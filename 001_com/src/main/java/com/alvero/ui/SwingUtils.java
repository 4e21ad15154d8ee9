package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Mnemonic;
import com.alvero.support.MnemonicText;
import com.alvero.support.Platform;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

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

public final class SwingUtils {
  @NotNull public static final String APP_TITLE = "Example App 2026.3.171";
  @NotNull public static final String ERROR_TITLE = "Error - Example App 2026.3.171";
  @NotNull public static final String WARNING_TITLE = "Warning - Example App 2026.3.171";
  @NotNull public static final String INTERNAL_ERROR_TITLE = "Internal Error - Example App 2026.3.171";

  @NotNull
  public static String getTrimmedText(@NotNull JTextComponent component) {
    String text = component.getText();
    // Falls back to an empty string so callers never get null, even if the document yields no
    // text.
    return text != null ? text.trim() : "";
  }

  /** Similar to {@link JComponent#hasFocus()} */
  public static boolean hasFocusWithin(@Nullable2 Component component) {
    if (component == null) return false;
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    // Uses the permanent focus owner, so a temporary focus change such as an open popup still
    // counts as focus inside the component.
    return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, component);
  }

  /** Requests focus for the component's default focus owner. */
  public static void requestInitialFocus(@NotNull JComponent component) {
    component.requestDefaultFocus();
  }

  public static void requestDefaultFocus(@NotNull JComponent component) {
    requestInitialFocus(component);
  }

  @NotNull
  public static JLabel createLabel(@NotNull String text) {
    return createLabelFor(text, null);
  }

  @NotNull
  public static JLabel createLabelFor(@NotNull String text, @Nullable2 Component labelFor) {
    return createLabelFromSpec(MnemonicText.parse(text), labelFor);
  }

  @NotNull
  public static JLabel createLabelFromSpec(@NotNull MnemonicText mnemonicText, @Nullable2 Component labelFor) {
    String plainText = mnemonicText.getText();
    // Text containing a newline goes to a WrappedText instead of a plain JLabel, which would show
    // it on one line.
    final JLabel label = plainText.indexOf('\n') != -1 ? new WrappedText(plainText) : new JLabel(plainText);
    Mnemonic mnemonic = mnemonicText.getMnemonic();
    // The mnemonic is applied only when there is a target, since a label mnemonic without labelFor
    // has nothing to move focus to.
    if (labelFor != null && mnemonic != null) {
      label.setDisplayedMnemonic(mnemonic.getKey());
      label.setDisplayedMnemonicIndex(mnemonic.getIndex());
      label.setLabelFor(labelFor);
    }
    return label;
  }

  @NotNull
  private static <ButtonType extends AbstractButton> ButtonType createButton(
      @NotNull Supplier<ButtonType> buttonSupplier, @NotNull String text) {
    // The text is parsed here, so a mnemonic marker in the text is stripped and becomes the button
    // mnemonic and its underline index.
    ButtonType button = buttonSupplier.get();
    MnemonicText mnemonicText = MnemonicText.parse(text);
    button.setText(mnemonicText.getText());
    Mnemonic mnemonic = mnemonicText.getMnemonic();
    if (mnemonic != null) {
      button.setMnemonic(mnemonic.getKey());
      button.setDisplayedMnemonicIndex(mnemonic.getIndex());
    }
    return button;
  }

  @NotNull
  public static JRadioButton createRadioButton(@NotNull String text) {
    JRadioButton radioButton = createButton(JRadioButton::new, text);
    // Radio buttons and check boxes made here are never focusable and are transparent so the
    // parent background shows through.
    radioButton.setFocusable(false);
    radioButton.setOpaque(false);
    return radioButton;
  }

  @NotNull
  public static JCheckBox createCheckBox(@NotNull String text) {
    JCheckBox checkBox = createButton(JCheckBox::new, text);
    checkBox.setFocusable(false);
    checkBox.setOpaque(false);
    return checkBox;
  }

  @NotNull
  public static JButton createPushButton(@NotNull String text) {
    return createButton(JButton::new, text);
  }

  @NotNull
  public static JPanel createPanel(@Nullable2 LayoutManager layoutManager) {
    return createPanelFrom(() -> new JPanel(layoutManager));
  }

  @NotNull
  public static JPanel createPanelFrom(@NotNull Supplier<JPanel> panelSupplier) {
    JPanel panel = panelSupplier.get();
    panel.setOpaque(false);
    return panel;
  }

  @NotNull
  public static JPanel wrapInPanel(@NotNull JComponent component) {
    JPanel wrapperPanel = new JPanel(new GridBagLayout());
    wrapperPanel.add(
        component, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    return wrapperPanel;
  }

  /** Similar to {@link SwingUtils#wrapInPanel(JComponent)} but does not stretch nested component */
  @NotNull
  public static JPanel wrapInPanelUnstretched(@NotNull JComponent component) {
    JPanel wrapperPanel = new JPanel(new GridBagLayout());
    wrapperPanel.add(
        component, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE));
    return wrapperPanel;
  }

  /** See {@link SwingUtilities#getAncestorOfClass} */
  @Nullable2
  public static <T> T getAncestorOfClass(@NotNull Class<T> clazz, @Nullable2 Component c) {
    return (T) SwingUtilities.getAncestorOfClass(clazz, c);
  }

  /**
   * Same as {@link SwingUtilities#getAncestorOfClass} but in addition returns {@code c} object
   * itself if it's an instance of the given class
   */
  @Nullable2
  public static <T> T getSelfOrAncestorOfClass(@NotNull Class<T> clazz, @Nullable2 Component c) {
    if (c == null) {
      return null;
    }
    if (clazz.isInstance(c)) {
      return clazz.cast(c);
    }
    // Reached only when c itself is not an instance, so the search starts at its parent.
    return (T) SwingUtilities.getAncestorOfClass(clazz, c);
  }

  public static int getLeftInset(@NotNull AbstractButton button) {
    return button.getInsets().left;
  }

  public static int getRadioButtonTextOffset(@NotNull JRadioButton button) {
    Insets insets = button.getInsets();
    int iconTextGap = button.getIconTextGap();
    Icon radioButtonIcon = button.getIcon();
    if (radioButtonIcon == null) {
      // With no icon of its own the button paints the look-and-feel icon, so that width is
      // measured instead.
      radioButtonIcon = UIManager.getIcon("RadioButton.icon");
    }
    int iconWidth = radioButtonIcon != null ? radioButtonIcon.getIconWidth() : 0;
    // Example: left inset 2, icon 13, gap 4 gives a text offset of 19 pixels.
    return insets.left + iconWidth + iconTextGap;
  }

  public static int getCheckBoxTextOffset(@NotNull JCheckBox checkbox) {
    Insets insets = checkbox.getInsets();
    int iconTextGap = checkbox.getIconTextGap();
    Icon checkBoxIcon = checkbox.getIcon();
    if (checkBoxIcon == null) {
      checkBoxIcon = UIManager.getIcon("CheckBox.icon");
    }
    int iconWidth = checkBoxIcon != null ? checkBoxIcon.getIconWidth() : 0;
    // Same sum as the radio button: left inset plus icon width plus icon-text gap.
    return insets.left + iconWidth + iconTextGap;
  }

  /**
   * Pushes typed text into the model first, so a value typed but not yet committed is not lost.
   */
  public static Object commitAndGetValue(@NotNull JSpinner rangeSpinner) {
    try {
      rangeSpinner.commitEdit();
    } catch (ParseException ignored) {
      // invalid input: the last valid value is returned
    }
    return rangeSpinner.getValue();
  }

  /**
   * Returns the effective background color of the component, i.e. not necessarily the {@link
   * Component#getBackground()} value, if the component is not opaque.
   *
   * @param component Component. Can be null
   * @return the background color. May be null
   */
  @Nullable2
  public static Color getEffectiveBackground(@Nullable2 Component component) {
    while (component != null) {
      if (component.isOpaque()) {
        // The first opaque component from this one upward paints the visible background; null if
        // none is opaque.
        return component.getBackground();
      }
      component = component.getParent();
    }
    return null;
  }

  /** Converts the {@link Font} to the {@link FontUIResource} */
  @NotNull
  public static FontUIResource toFontUIResource(@NotNull Font font) {
    // A UIResource font is cast directly, so a UIResource font of any other class would fail the
    // cast.
    return font instanceof UIResource ? (FontUIResource) font : new FontUIResource(font);
  }

  /**
   * Returns the font itself unless it is a {@link UIResource}, in which case a plain copy is
   * returned.
   */
  @NotNull
  public static Font toNonUIResourceFont(@NotNull Font font) {
    // A plain copy is made so a look-and-feel change does not replace a font set on purpose.
    return !(font instanceof UIResource) ? font : new Font(font.getAttributes());
  }

  public static void ensureValid(@NotNull JComponent component) {
    int iter = 0;

    while (!component.isValid()) {
      // At most 5 validate passes, so a layout that keeps invalidating itself cannot loop forever.
      if (++iter > 5) {
        Logger2.warn("Cannot validate in 5 attempts; component=" + component);
        return;
      }
      component.validate();
    }
  }

  /**
   * Method returns raw bytes from password editor, it is up to the caller to clear the returned
   * array
   */
  @NotNull
  public static byte[] getPasswordBytes(@NotNull JPasswordField passwordField) {
    final CharBuffer charBuffer = CharBuffer.wrap(passwordField.getPassword());
    final ByteBuffer byteBuffer = Strings.CHARSET.encode(charBuffer);
    byte[] passwordBytes =
        Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
    // We zeroize both internal buffers.
    Arrays.fill(charBuffer.array(), (char) 0);
    Arrays.fill(byteBuffer.array(), (byte) 0);
    return passwordBytes;
  }

  /** @return true if either control on win/linux or command key on mac is down */
  public static boolean isPrimaryModifierDown(@NotNull InputEvent e) {
    final Platform platform = Platform.getInstance();
    final boolean macOs = platform.isMacOs();
    // On macOS only Meta (Command) counts, elsewhere only Control.
    return !macOs && e.isControlDown() || macOs && e.isMetaDown();
  }

  public static void removeFromParent(@Nullable2 JComponent component) {
    if (component == null) return;

    Container parent = component.getParent();
    if (parent != null) {
      parent.remove(component);
      // Revalidate and repaint so the parent lays out and clears the area the child held.
      parent.revalidate();
      parent.repaint();
    }
  }
}
