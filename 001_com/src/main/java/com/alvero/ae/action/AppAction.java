/*
 * Base for the application's Swing actions: it keeps name, mnemonic, accelerator, icon and state
 * flags in the AbstractAction value map under standard and custom keys, and fixes a type (plain,
 * check, radio, separator) at construction. Labels go through MnemonicText, so a name and its
 * mnemonic are set together, with the old mnemonic cleared first. When Swing fires
 * actionPerformed, or a registered accelerator forwards to it, the action builds an ActionContext
 * from the event source and lets prepare refresh its state. Only if it is still enabled does it
 * report itself to ActionDispatcher and call perform. Adding a property listener also drops
 * menu-item listeners whose item has gone.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Mnemonic;
import com.alvero.support.MnemonicText;
import com.alvero.support.Platform;
import com.alvero.support.Strings;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AppAction extends AbstractAction {
    /**
     * Key for Boolean property
     */
    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public static final String PRESSED_KEY = "ykPressed";

    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public static final String FOCUSABLE_KEY = "ykFocusable";

    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public static final String OWN_SIZED_KEY = "ykOwnSized";

    /** Should be of Boolean type */
    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public static final String CHECKED_KEY = "ykChecked";

    /** Should be of {@link Dimension} type */
    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    public static final String ICON_SIZE_KEY = "ykIconSize";

    @SuppressWarnings("HardCodedStringLiteral")
    @NotNull
    private static final String PEER_KEY = "ykPeer";

    public static final String DO_NOT_CANCEL_POPUP_KEY = "ykDoNotCancelPopupOnClick";
    public static final String TOOLTIP_POSITION_KEY = "ykTooltipPosition";
    @NotNull
    public static final ComponentProperty<String> registry = new ComponentProperty<>();

    @NotNull
    private final ActionType type;

    public boolean active = true;

    /**
     * False for actions that serve only as dialog buttons; set by the dialogs that make them.
     */
    public boolean visibleInMenu = true;

    /**
     * The enabled state, readable from other packages (AbstractAction keeps its own field
     * protected); setEnabled keeps both the same.
     */
    public boolean enabled = true;

    @Nullable2
    private JComponent peerComponent;

    public AppAction() {
        this(ActionType.PLAIN);
    }

    public AppAction(@NotNull ActionType type) {
        this.type = type;
        // Every action starts focusable, stored as an explicit value in the map.
        setFocusable(true);
    }

    @Nullable2
    public JComponent getPeerComponent() {
        return peerComponent;
    }

    public void setPeer(@Nullable2 JComponent peerComponent) {
        this.peerComponent = peerComponent;
    }

    @NotNull
    public final ActionType getType() {
        return type;
    }

    @Nullable2
    public final String getName() {
        return (String)getValue(NAME);
    }

    @NotNull
    public final String getCleanName() {
        // Same as getName, but passed through Preconditions2.requireNonNull for callers that need
        // a name present.
        return Preconditions2.requireNonNull(getName());
    }

    public final void setName(@Nullable2 String name) {
        // A null name clears both the label and the mnemonic; otherwise MnemonicText.parse splits
        // the text into the shown label and its mnemonic.
        applyMnemonicLabel(name != null? MnemonicText.parse(name) : null);
    }

    public final void setText(@Nullable2 String text) {
        setName(text);
    }

    /** A dialog's Cancel button reads "Close" where its other buttons already close the dialog. */
    public final void setCloseLabel(boolean close) { setName(close ? "Close" : "Cancel"); }

    public final void applyMnemonicLabel(@Nullable2 MnemonicText text) {
        if (text != null) {
            // Resetting first keeps a mnemonic from an earlier label from sticking to a new label
            // that has none.
            setNameAndResetMnemonic(text.getText());

            Mnemonic mnemonic = text.getMnemonic();
            if (mnemonic != null) {
                setMnemonicKey(mnemonic.getKey());
                setSwingMnemonicIndex(mnemonic.getSwingIndex());
            }
        } else {
            setNameAndResetMnemonic(null);
        }
    }

    private void setNameAndResetMnemonic(@Nullable2 String name) {
        putValue(NAME, name);

        // The key is removed (stored as null), while the displayed index is stored as -1, which
        // Swing reads as no underlined character.
        setMnemonicKey(-1);
        setSwingMnemonicIndex(-1);
    }

    public final int getMnemonicKey() {
        Integer value = (Integer)getValue(MNEMONIC_KEY);
        // An absent value reads as -1, the same "no mnemonic" value that setMnemonicKey accepts.
        return value != null? value : -1;
    }

    public final void setMnemonicKey(int key) {
        // Any negative key removes the entry; e.g. setMnemonicKey(-1) followed by getMnemonicKey()
        // gives -1 again.
        putValue(MNEMONIC_KEY, key < 0? null : key);
    }

    public final int getSwingMnemonicIndex() {
        Integer value = (Integer)getValue(DISPLAYED_MNEMONIC_INDEX_KEY);
        return value != null? value : -1;
    }

    private void setSwingMnemonicIndex(int index) {
        putValue(DISPLAYED_MNEMONIC_INDEX_KEY, index);
    }

    @Nullable2
    public final KeyStroke getAccelerator() {
        return (KeyStroke)getValue(ACCELERATOR_KEY);
    }

    public final void setAcceleratorFromText(@Nullable2 String text) {
        // On macOS the Control modifier maps to Command, so "control S" becomes "meta S" before
        // parsing.
        if (Platform.current().isMacOs() && text != null) {
            text = Strings.replace(text, "control", "meta");
        }

        // KeyStroke.getKeyStroke returns null for null or malformed text, which clears the
        // accelerator.
        setAccelerator(KeyStroke.getKeyStroke(text));
    }

    public final void setAccelerator(@Nullable2 KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }

    public void registerAccelerator(@NotNull JComponent component, int condition) {
        KeyStroke stroke = getAccelerator();
        if (stroke != null) {
            // A new forwarder per call routes the key binding back into actionPerformed, so
            // accelerators pass through the same prepare and enabled checks as clicks; with no
            // accelerator nothing is registered.
            component.registerKeyboardAction(new ActionForwarder(), stroke, condition);
        }
    }

    /** The component the action works on, as setPeer. */
    public final void attachTo(@Nullable2 JComponent component) {
        setPeer(component);
    }

    public void registerAcceleratorAncestor(@NotNull JComponent component) {
        registerAccelerator(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public void registerAcceleratorInWindow(@NotNull JComponent component) {
        registerAccelerator(component, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void setEnabled(boolean newValue) {
        // The public field is updated before the superclass fires its "enabled" change event, so
        // listeners that read the field see the new value.
        this.enabled = newValue;
        super.setEnabled(newValue);
    }

    @Nullable2
    public final String getDescription() {
        return (String)getValue(SHORT_DESCRIPTION);
    }

    public final void setDescription(@Nullable2 String description) {
        putValue(SHORT_DESCRIPTION, description);
    }

    @Nullable2
    public final Icon getSmallIcon() {
        return (Icon)getValue(SMALL_ICON);
    }

    public void setIcon(@Nullable2 Icon icon) { setSmallIcon(icon); }

    public final void setSmallIcon(@Nullable2 Icon icon) {
        putValue(SMALL_ICON, icon);
    }

    @Nullable2
    public final Dimension getIconSize() {
        return (Dimension)getValue(ICON_SIZE_KEY);
    }

    public final void setIconSize(Dimension dimension) {
        putValue(ICON_SIZE_KEY, dimension);
    }

    public final boolean isPressed() {
        // Only PLAIN actions carry a pressed state, checked through Preconditions2 before reading;
        // an unset value reads as false.
        Preconditions2.requireEqual(type, ActionType.PLAIN);
        Boolean value = (Boolean)getValue(PRESSED_KEY);
        return value != null? value : false;
    }

    public final void setPressed(boolean pressed) {
        Preconditions2.requireEqual(type, ActionType.PLAIN);
        putValue(PRESSED_KEY, pressed);
    }

    public final boolean isFocusable() {
        Boolean value = (Boolean)getValue(FOCUSABLE_KEY);
        return value != null? value : false;
    }

    public final void setFocusable(boolean focusable) {
        putValue(FOCUSABLE_KEY, focusable);
    }

    public final boolean isOwnSized() {
        Boolean value = (Boolean)getValue(OWN_SIZED_KEY);
        return value != null? value : false;
    }

    public final void setOwnSized(boolean ownSized) {
        putValue(OWN_SIZED_KEY, ownSized);
    }

    public final boolean isChecked() {
        // Checked state belongs to CHECK and RADIO actions only; an unset value reads as false.
        Preconditions2.requireTrue(type == ActionType.CHECK || type == ActionType.RADIO);
        Boolean value = (Boolean)getValue(CHECKED_KEY);
        return value != null? value : false;
    }

    public final void setChecked(boolean checked) {
        Preconditions2.requireTrue(type == ActionType.CHECK || type == ActionType.RADIO);
        putValue(CHECKED_KEY, checked);
    }

    @Nullable2
    public final JComponent getPeer() {
        // Reads the PEER_KEY value written by setPeer2, not the field behind getPeerComponent.
        return (JComponent)getValue(PEER_KEY);
    }

    public final void setPeer2(@Nullable2 JComponent peer) {
        putValue(PEER_KEY, peer);
    }

    /**
     * Hook called before the enabled check in actionPerformed, so subclasses can update enabled or
     * other state from the context; it does nothing by default.
     */
    public void prepare(@NotNull ActionContext context) {
    }

    public abstract void perform(@NotNull ActionContext context);

    @Override
    public final void actionPerformed(@NotNull ActionEvent e) {
        // The cast assumes the event source is a Component.
        ActionContext context = ActionContexts.fromComponent((Component)e.getSource());
        prepare(context);
        // prepare has already run, so this check sees its result; a disabled action is neither
        // dispatched nor performed.
        if (isEnabled()) {
            ActionDispatcher.getInstance().dispatch(this);

            perform(context);
        }
    }

    public boolean isSelectable() {
        return false;
    }

    /** The action types under the name callers use: AppAction(Style.RADIO). */
    public static final class Style {
        public static final ActionType PLAIN = ActionType.PLAIN, CHECK = ActionType.CHECK, RADIO = ActionType.RADIO,
                SEPARATOR = ActionType.SEPARATOR;

        private Style() {}
    }

    public enum ActionType {
        PLAIN,
        CHECK,
        RADIO,
        SEPARATOR
    }

    /**
     * Copies label, tooltip, mnemonic and accelerator, but not the icon, type or state flags.
     * setName resets the mnemonic, so the explicit copies after it restore the source's values
     * exactly, including -1 for none.
     */
    public final void copyFrom(@NotNull AppAction action) {
        setName(action.getName());
        setDescription(action.getDescription());
        setMnemonicKey(action.getMnemonicKey());
        setSwingMnemonicIndex(action.getSwingMnemonicIndex());
        setAccelerator(action.getAccelerator());
    }

    @Override
    public synchronized void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);

        // Calling super first guarantees changeSupport exists, since AbstractAction creates it on
        // the first listener; the pass below also sees the listener just added.
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();

        // drop listeners whose menu item is already gone
        for (PropertyChangeListener l : listeners) {
            if (l instanceof PlainMenuItem.ItemPropertyListener) {
                PlainMenuItem.ItemPropertyListener itemPropertyListener = (PlainMenuItem.ItemPropertyListener)l;
                // A null item means the menu item this listener served is gone, so the listener is
                // removed rather than kept on the action.
                if (itemPropertyListener.item.get() == null) {
                    changeSupport.removePropertyChangeListener(l);
                }
            }
        }
    }

    private final class ActionForwarder extends AbstractAction {
        /**
         * Bound to the enclosing action, so every event this forwarder receives runs that action's
         * actionPerformed.
         */
        final AppAction owner;

        private ActionForwarder() {
            owner = AppAction.this;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.actionPerformed(e);
        }
    }
}
