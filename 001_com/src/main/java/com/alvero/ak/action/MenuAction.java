/*
 * Base for Swing actions shown as menu items, buttons and separators. Most properties, including
 * custom flags such as pressed, checked, focusable and default, are stored in the AbstractAction
 * key/value table, so each change fires a property change event. Label text can carry a mnemonic
 * that is split into MNEMONIC_KEY and DISPLAYED_MNEMONIC_INDEX_KEY, and each label change clears
 * both first. actionPerformed builds an ActionContext from the event source and always runs
 * beforeAction. Only when the action is enabled does it record the event and call the subclass's
 * performAction. Registered accelerators feed back into the same path.
 */
package com.alvero.ak.action;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.InternPool;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.Checks;
import com.alvero.util2.MnemonicInfo;
import com.alvero.support.MnemonicText;
import com.alvero.support.Platform;
import com.alvero.support.StringUtils;
import com.alvero.util2.Label;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuAction extends AbstractAction {

  /**
   * Fixed per instance by the constructor: pressed state is valid only for PLAIN, checked state
   * only for CHECK and RADIO.
   */
  public enum Kind {
    PLAIN, CHECK, RADIO, SEPARATOR
  }

  public final static @NotNull String PRESSED_KEY = "ykPressed";

  public final static @NotNull String FOCUSABLE_KEY = "ykFocusable";
  public final static @NotNull String OWN_SIZED_KEY = "ykOwnSized";
  /** Marks the action whose button is drawn as the dialog's default button. */
  public final static @NotNull String DEFAULT_KEY = "ykDefault";
  public final static @NotNull String CHECKED_KEY = "ykChecked";
  public final static @NotNull String ICON_SIZE_KEY = "ykIconSize";
  private final static @NotNull String PEER_KEY = "ykPeer";

  public final static String DO_NOT_CANCEL_POPUP_KEY = "ykDoNotCancelPopupOnClick";
  public final static String TOOLTIP_POSITION_KEY = "ykTooltipPosition";

  public final static @NotNull InternPool<String> POOL = new InternPool<>();

  private final @NotNull Kind kind;

  private @Nullable JComponent component;

  public boolean enabled = true;

  public MenuAction() {
    this(Kind.PLAIN);
  }

  public MenuAction(@NotNull Kind kind) {
    this.kind = kind;
    // Each action starts focusable. The flag lives in the value table like the other flags, not in
    // a field.
    setFocusable(true);
  }

  public @Nullable JComponent getComponent() {
    return component;
  }

  public void setComponent(@Nullable JComponent component) {
    this.component = component;
  }

  public final @NotNull Kind getKind() {
    return kind;
  }

  /**
   * Only casts the NAME value; it is null when no label has been set.
   */
  public final @Nullable String getName() {
    return (String) getValue(NAME);
  }

  /**
   * Calls Checks.assertionFailed when no label has been set.
   */
  public final @NotNull String requireName() {
    String n = getName();
    if (n == null) {
      Checks.assertionFailed();
    }
    return n;
  }

  public final void setDescription(@Nullable String description) { setShortDescription(description); }

  public final void setName(@Nullable String text) { setText(text); }

  /** setLabel for a {@link MnemonicText} (the licence wizard's labels, as "&lt; Back{B}"). */
  public final void applyMnemonicLabel(@Nullable MnemonicText text) {
    resetLabel(text != null ? text.getText() : null);
    if (text != null && text.getMnemonic() != null) {
      setMnemonicKey(text.getMnemonic().getMnemonicKey());
      setDisplayedMnemonicIndex(text.getMnemonic().getMnemonicIndex());
    }
  }

  public final void setText(@Nullable String text) {
    // The string is parsed by Label.parse, and its text and optional mnemonic are then applied
    // through setLabel.
    setLabel(text != null ? Label.parse(text) : null);
  }

  public final void setLabel(@Nullable Label label) {
    if (label != null) {
      resetLabel(label.getText());
      MnemonicInfo mnemonic = label.getMnemonic();
      if (mnemonic != null) {
        setMnemonicKey(mnemonic.getMnemonicKey());
        setDisplayedMnemonicIndex(mnemonic.getMnemonicIndex());
      }
    } else {
      resetLabel(null);
    }
  }

  /**
   * Clears both mnemonic values before any new ones are applied, so a label without a mnemonic
   * never keeps the previous label's mnemonic key.
   */
  private void resetLabel(@Nullable String name) {
    putValue(NAME, name);
    setMnemonicKey(-1);
    setDisplayedMnemonicIndex(-1);
  }

  public final int getMnemonicKey() {
    // An unset or cleared key reads back as -1, mirroring setMnemonicKey, which stores null for
    // any negative key.
    Integer value = (Integer) getValue(MNEMONIC_KEY);
    return value != null ? value : -1;
  }

  public final void setMnemonicKey(int key) {
    putValue(MNEMONIC_KEY, key < 0 ? null : key);
  }

  public final int getDisplayedMnemonicIndex() {
    Integer value = (Integer) getValue(DISPLAYED_MNEMONIC_INDEX_KEY);
    return value != null ? value : -1;
  }

  /**
   * Unlike setMnemonicKey, -1 is stored as a real value rather than removed.
   */
  private void setDisplayedMnemonicIndex(int index) {
    putValue(DISPLAYED_MNEMONIC_INDEX_KEY, index);
  }

  public final @Nullable KeyStroke getAccelerator() {
    return (KeyStroke) getValue(ACCELERATOR_KEY);
  }

  public final void setAcceleratorText(@Nullable String text) {
    // On Mac, "control" becomes "meta", so "control S" turns into "meta S". KeyStroke.getKeyStroke
    // returns null for a null or unparsable string, which clears the accelerator.
    if (Platform.getInstance().isMac() && text != null) {
      text = StringUtils.replace(text, "control", "meta");
    }
    setAccelerator(KeyStroke.getKeyStroke(text));
  }

  public final void setAccelerator(@Nullable KeyStroke accelerator) {
    putValue(ACCELERATOR_KEY, accelerator);
  }

  public void registerAccelerator(@NotNull JComponent c) {
    KeyStroke a = getAccelerator();
    if (a != null) {
      // The binding fires while focus is anywhere inside c. The forwarder routes the event through
      // actionPerformed, so beforeAction and the enabled check apply just as for a click.
      c.registerKeyboardAction(new ActionForwarder(), a, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
  }

  public final @Nullable String getShortDescription() {
    return (String) getValue(SHORT_DESCRIPTION);
  }

  public final void setShortDescription(@Nullable String description) {
    putValue(SHORT_DESCRIPTION, description);
  }

  public final @Nullable Icon getSmallIcon() {
    return (Icon) getValue(SMALL_ICON);
  }

  public final void setSmallIcon(@Nullable Icon icon) {
    putValue(SMALL_ICON, icon);
  }

  public final @Nullable Dimension getIconSize() {
    return (Dimension) getValue(ICON_SIZE_KEY);
  }

  public final void setIconSize(Dimension d) {
    putValue(ICON_SIZE_KEY, d);
  }

  public final boolean isPressed() {
    // Calls Checks.assertionFailed for kinds other than PLAIN. An unset value reads as false.
    if (kind != Kind.PLAIN) {
      Checks.assertionFailed();
    }
    Boolean p = (Boolean) getValue(PRESSED_KEY);
    return p != null && p;
  }

  public final void setPressed(boolean pressed) {
    if (kind != Kind.PLAIN) {
      Checks.assertionFailed();
    }
    putValue(PRESSED_KEY, pressed);
  }

  public final boolean isFocusable() {
    Boolean b = (Boolean) getValue(FOCUSABLE_KEY);
    return b != null && b;
  }

  public final void setFocusable(boolean focusable) {
    putValue(FOCUSABLE_KEY, focusable);
  }

  public final boolean isOwnSized() {
    Boolean b = (Boolean) getValue(OWN_SIZED_KEY);
    return b != null && b;
  }

  public final void setOwnSized(boolean b) {
    putValue(OWN_SIZED_KEY, b);
  }

  public final boolean isDefault() {
    Boolean b = (Boolean) getValue(DEFAULT_KEY);
    return b != null && b;
  }

  public final void setDefault(boolean b) {
    putValue(DEFAULT_KEY, b);
  }

  /*
   * Check and Radio actions only.
   */

  public final boolean isChecked() {
    // Same pattern as isPressed, but only CHECK and RADIO kinds pass the check. An unset value
    // reads as false.
    if (kind != Kind.CHECK && kind != Kind.RADIO) {
      Checks.assertionFailed();
    }
    Boolean p = (Boolean) getValue(CHECKED_KEY);
    return p != null && p;
  }

  public final void setChecked(boolean checked) {
    if (kind != Kind.CHECK && kind != Kind.RADIO) {
      Checks.assertionFailed();
    }
    putValue(CHECKED_KEY, checked);
  }

  /** Component bound to this action, see {@link #setPeer(JComponent)} */
  public final @Nullable JComponent getPeer() {
    return (JComponent) getValue(PEER_KEY);
  }

  public final void setPeer(@Nullable JComponent peer) {
    putValue(PEER_KEY, peer);
  }

  public void beforeAction(@NotNull ActionContext c) {}

  public abstract void performAction(@NotNull ActionContext c);

  private final class ActionForwarder extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
      MenuAction.this.actionPerformed(e);
    }
  }

  @Override
  public final void actionPerformed(@NotNull ActionEvent e) {
    Object component = e.getSource();

    // The source is cast to Component, so the event must come from an AWT component for the
    // context to be built.
    ActionContext c = ComponentContextFactory.fromComponent((Component) component);
    // Runs before the enabled check, so it is called even for disabled actions.
    beforeAction(c);

    if (isEnabled()) {
      // Only actions that actually run are recorded.
      ActionDispatcher.getInstance().recordEvent(this);
      performAction(c);
    }
  }

  public boolean isSelectable() {
    return false;
  }

  /**
   * Icon, kind and flags are not copied. Mnemonic values are set after setText because setText
   * resets them.
   */
  public final void copyFrom(@NotNull MenuAction from) {
    setText(from.getName());
    setShortDescription(from.getShortDescription());
    setMnemonicKey(from.getMnemonicKey());
    setDisplayedMnemonicIndex(from.getDisplayedMnemonicIndex());
    setAccelerator(from.getAccelerator());
  }

  @Override
  public synchronized void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);

    // getPropertyChangeListeners returns an array, so removing from changeSupport inside the loop
    // does not disturb the iteration. Stale listeners are pruned only when another listener is
    // added.
    for (PropertyChangeListener l : changeSupport.getPropertyChangeListeners()) {
      // drop listeners whose menu item is already gone
      if (l instanceof ActionMenuItem.ActionPropertyListener) {
        ActionMenuItem.ActionPropertyListener pl = (ActionMenuItem.ActionPropertyListener) l;
        if (pl.itemRef.get() == null) {
          changeSupport.removePropertyChangeListener(l);
        }
      }
    }
  }
}
