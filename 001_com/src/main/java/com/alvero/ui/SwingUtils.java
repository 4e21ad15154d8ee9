package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Mnemonic;
import com.alvero.support.MnemonicText;
import com.alvero.support.Platform;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.datatransfer.StringSelection;
import java.awt.EventQueue;
import java.util.function.Consumer;
import java.awt.event.KeyEvent;
import java.awt.datatransfer.DataFlavor;
import java.awt.Toolkit;
import java.awt.Rectangle;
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
import javax.swing.border.Border;
import javax.swing.event.DocumentListener;
import javax.swing.event.DocumentEvent;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.JTree;
import javax.swing.JTextField;
import javax.swing.JTextArea;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JScrollPane;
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

  /** Lays the component out at once: ensureValid under the name its callers use. */
  public static void layoutNow(@NotNull JComponent component) {
    ensureValid(component);
  }

  /** Asks focus for the component, in its window first; null is ignored. */
  public static void requestFocusSafely(@Nullable2 Component component) {
    if (component == null) return;
    if (!component.requestFocusInWindow()) {
      component.requestFocus();
    }
  }

  /**
   * The component that should get focus in the tree under root: the first enabled, focusable text
   * field or area, else the first tree or table; only the shown tab of a tabbed pane is searched.
   */
  public static @Nullable2 JComponent findFocusableComponent(@Nullable2 Component root) {
    if (root == null) return null;
    JComponent editable = findFocusableIn(root, true);
    return editable != null ? editable : findFocusableIn(root, false);
  }

  private static @Nullable2 JComponent findFocusableIn(@NotNull Component c, boolean editableOnly) {
    if (!c.isVisible()) return null;
    if (c instanceof JTextField || c instanceof JTextArea) {
      return c.isEnabled() && c.isFocusable() ? (JComponent) c : null;
    }
    if (!editableOnly && (c instanceof JTree || c instanceof JTable)) return (JComponent) c;
    if (c instanceof JScrollPane) {
      Component view = ((JScrollPane) c).getViewport().getView();
      return view != null ? findFocusableIn(view, editableOnly) : null;
    }
    if (c instanceof JTabbedPane) {
      Component selected = ((JTabbedPane) c).getSelectedComponent();
      return selected != null ? findFocusableIn(selected, editableOnly) : null;
    }
    if (c instanceof Container) {
      Container container = (Container) c;
      for (int i = 0, n = container.getComponentCount(); i < n; i++) {
        JComponent found = findFocusableIn(container.getComponent(i), editableOnly);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Scrolls the table so that its lead selected row and up to two rows around it are shown. */
  public static void ensureLeadRowVisible(@NotNull JTable table) {
    int lead = table.getSelectionModel().getLeadSelectionIndex();
    int count = table.getRowCount();
    if (lead < 0 || lead >= count) return;
    Rectangle first = table.getCellRect(Math.max(0, lead - 2), 0, true);
    Rectangle last = table.getCellRect(Math.min(count - 1, lead + 2), 0, true);
    Rectangle visible = table.getVisibleRect();
    table.scrollRectToVisible(new Rectangle(visible.x, first.y, visible.width, last.y + last.height - first.y));
  }

  /** Calls the acceptor for the parent, if it is a JComponent, and every JComponent under it. */
  public static void forEachJComponent(@NotNull Component parent, @NotNull Consumer<JComponent> acceptor) {
    if (parent instanceof JComponent) acceptor.accept((JComponent) parent);
    if (parent instanceof Container) {
      for (Component child : ((Container) parent).getComponents()) {
        forEachJComponent(child, acceptor);
      }
    }
  }

  /** The text on the system clipboard, or null when it holds none or cannot be read. */
  public static @Nullable2 String getClipboardText() {
    try {
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      return null;
    }
  }

  /** The modifiers and the key, as menus show an accelerator. */
  @NotNull
  public static String keyStrokeToText(@NotNull KeyStroke stroke) {
    StringBuilder text = new StringBuilder();
    if (stroke.getModifiers() > 0) {
      text.append(InputEvent.getModifiersExText(stroke.getModifiers()));
      text.append(UIManager.getString("MenuItem.acceleratorDelimiter"));
    }
    int code = stroke.getKeyCode();
    text.append(code == KeyEvent.VK_OPEN_BRACKET ? "[" : code == KeyEvent.VK_CLOSE_BRACKET ? "]" : KeyEvent.getKeyText(code));
    return text.toString();
  }

  /** A bold label that heads a group of fields. */
  @NotNull
  public static JLabel createCaptionLabel(@NotNull String text) {
    JLabel label = createLabel(text);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    return label;
  }

  /** A bold label, a quarter larger than the caption, that titles a page or a panel. */
  @NotNull
  public static JLabel createSubLabel(@NotNull String text) {
    JLabel label = createLabel(text);
    Font font = label.getFont();
    label.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * 1.25f));
    return label;
  }

  // The other names callers use for ancestor and focus lookups.

  @Nullable2
  public static <T> T getAncestor(@NotNull Class<T> clazz, @Nullable2 Component c) {
    return getAncestorOfClass(clazz, c);
  }

  @Nullable2
  public static <T> T findAncestor(@NotNull Class<T> clazz, @Nullable2 Component c) {
    return getAncestorOfClass(clazz, c);
  }

  @Nullable2
  public static <T> T findAncestorOfType(@NotNull Class<T> clazz, @Nullable2 Component c) {
    return getAncestorOfClass(clazz, c);
  }

  public static boolean hasFocusInside(@Nullable2 Component component) {
    return hasFocusWithin(component);
  }

  /** Puts the text on the system clipboard, with NUL characters shown as '.'. */
  public static void copyToClipboard(@NotNull String text) {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.replace('\0', '.')), null);
  }

  /** Sets the text and shows its start once it is laid out; the caret moves only when editable. */
  public static void setTextAndScrollTop(@NotNull JTextComponent component, @Nullable2 String text) {
    component.setText(text);
    if (component.isEditable()) {
      component.setCaretPosition(0);
    }
    EventQueue.invokeLater(() -> component.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
  }

  /** Runs the handler on every change of the text of the component. */
  public static void onTextChanged(@NotNull JTextComponent component, @NotNull Runnable handler) {
    component.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        handler.run();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        handler.run();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        handler.run();
      }
    });
  }

  /** Runs the handler each time the button is toggled or pressed. */
  public static void onToggle(@NotNull AbstractButton button, @NotNull Runnable handler) {
    button.addActionListener(e -> handler.run());
  }

  /** Runs the handler each time another item of the combo box is chosen. */
  public static void onComboSelectionChanged(@NotNull JComboBox<?> comboBox, @NotNull Runnable handler) {
    comboBox.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) handler.run();
    });
  }

  /** A label in a font two points smaller than the default, for secondary text. */
  @NotNull
  public static JLabel createSmallLabel(@NotNull String text) {
    JLabel label = createLabel(text);
    Font font = label.getFont();
    label.setFont(font.deriveFont(Math.max(1f, font.getSize2D() - 2f)));
    return label;
  }

  /** A label in a font one point smaller than the default. */
  @NotNull
  public static JLabel createMediumLabel(@NotNull String text) {
    JLabel label = createLabel(text);
    Font font = label.getFont();
    label.setFont(font.deriveFont(Math.max(1f, font.getSize2D() - 1f)));
    return label;
  }

  /** A label in a font half as large again as the default, for headings. */
  @NotNull
  public static JLabel createHeadingLabel(@NotNull String text) {
    JLabel label = createLabel(text);
    Font font = label.getFont();
    label.setFont(font.deriveFont((float) Math.round(font.getSize2D() * 1.5f)));
    return label;
  }

  /** A panel with the layout and the border. */
  @NotNull
  public static JPanel createPanelWithBorder(@NotNull LayoutManager layout, @NotNull Border border) {
    JPanel panel = new JPanel(layout);
    panel.setBorder(border);
    return panel;
  }

  /** The table's cells as text, as shown: tab between columns, one line per row, the header line first when asked. */
  @NotNull
  public static String tableToText(@NotNull javax.swing.JTable table, boolean withHeader) {
    StringBuilder sb = new StringBuilder();
    int columns = table.getColumnCount();
    if (withHeader) {
      for (int c = 0; c < columns; c++) {
        if (c > 0) sb.append('\t');
        sb.append(table.getColumnName(c));
      }
      sb.append('\n');
    }
    for (int r = 0; r < table.getRowCount(); r++) {
      for (int c = 0; c < columns; c++) {
        if (c > 0) sb.append('\t');
        Object value = table.getValueAt(r, c);
        sb.append(value == null ? "" : value.toString());
      }
      sb.append('\n');
    }
    return sb.toString();
  }
}
