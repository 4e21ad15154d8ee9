/*
 * A Swing panel forming a dialog's body, with a button row at the bottom: secondary buttons, a
 * filler, primary buttons and an optional help button. Changing the actions or the help topic
 * rebuilds that row and points the root pane's default button at the default action, which starts
 * as OK. Dialogs are shown through the main frame's window state. OK runs accept2, accept, onOk,
 * onSubmit, apply and save, ending in result 0, while Cancel sets -1. setResult then asks the
 * host, when one is set, to dismiss this content. Many short methods just forward to these under
 * other names.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Pair;
import com.alvero.support.SystemProperties;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ae.action.MenuUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ui.frame.ModalResult;
import com.alvero.ae.popup.PopupHost;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class PopupContent
extends JPanel {
    // text components registered here keep their text unselected when they get the initial focus
    @NotNull
    private static final ComponentRegistry textHelper = new ComponentRegistry();
    /**
     * Result codes held in result; findHandle wraps the shown dialog's int in a ModalResult.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = -1;
    public static final int RESULT_OTHER = 1;
    @NotNull
    public static final String OK_LABEL = "OK";
    /**
     * Host set through setManager or setHost; when null, setResult only records the code.
     */
    @Nullable2
    private PopupHost manager;
    /**
     * Only setConfirmable changes it; isConfirmable and isCancelable both read it.
     */
    private boolean confirmable = true;
    /**
     * Stays RESULT_CANCEL until setResult is called.
     */
    private int result = RESULT_CANCEL;
    @NotNull
    private final AppAction okAction = new OkAction();
    @NotNull
    private final AppAction cancelAction = new CancelAction();
    @Nullable2
    private AppAction defaultAction;
    @Nullable2
    private JComponent focusComponent;
    /**
     * Each pair holds the action list the getters return and its ButtonBar; the bar is null until
     * the first set call, so rebuildButtons skips that side.
     */
    @NotNull
    private Pair<List<? extends AppAction>, ButtonBar> primaryButtons = new Pair<>(List.of(), null);
    @NotNull
    private Pair<List<? extends AppAction>, ButtonBar> secondaryButtons = new Pair<>(List.of(), null);
    /**
     * Applied to the primary bar when it is built and by setLargeButtons; the secondary bar never
     * uses it.
     */
    private boolean largeButtons;
    @NotNull
    private final JPanel buttonPanel = new JPanel(new GridBagLayout());
    @Nullable2
    private HelpText helpTopic;

    /**
     * OK_CANCEL installs OK and Cancel in the constructor; OTHER leaves the primary row empty for
     * the subclass to fill.
     */
    enum ButtonMode {
        OK_CANCEL,
        OTHER
    }

    public PopupContent() {
        this(ButtonMode.OK_CANCEL);
    }

    PopupContent(@NotNull ButtonMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The vertical gap between body and buttons is one DPI-scaled cell width.
        super(new BorderLayout(0, DpiScale.scaleToCellWidth(1.0)));
        // The button panel sits in SOUTH, leaving CENTER for setContent.
        this.add(this.buttonPanel, "South");
        if (mode == ButtonMode.OK_CANCEL) {
            this.setPrimaryActions(new ActionGroup(this.getOkAction(), this.getCancelAction()));
        }
        // OK is the default action in both modes; updateDefaultButton does nothing here and runs
        // again in addNotify.
        this.setDefaultAction(this.okAction);
    }

    /**
     * Rebuilds the single button row from scratch, because any change to actions or the help topic
     * can move items.
     */
    private void rebuildButtons() {
        this.buttonPanel.removeAll();
        GridBuilder gridBuilder = new GridBuilder(4);
        ButtonBar buttonBar = this.secondaryButtons.getSecondNullable();
        if (buttonBar != null) {
            gridBuilder.addComponent(buttonBar).withRightGap(DpiScale.scaleToCellWidth(1.0));
        }
        // The filler separates the secondary bar from the primary bar and the help button.
        gridBuilder.addFiller();
        ButtonBar buttonBar2 = this.primaryButtons.getSecondNullable();
        if (buttonBar2 != null) {
            gridBuilder.addComponent(buttonBar2);
        }
        HelpText helpText = this.getHelpTopic();
        if (helpText != null) {
            gridBuilder.addComponent(HelpAction.createHelpButton(helpText, UIManager.getIcon("IContentPane.helpIcon"), "")).withLeftGap(DpiScale.scaleToCellWidth(1.0));
        }
        gridBuilder.addTo(this.buttonPanel);
        JPanel jPanel = this.buttonPanel;
        // The row is hidden when both action lists are empty, even with a help topic set; for
        // example, setHelpTopic with no actions leaves the help button invisible.
        boolean bl = !this.getSecondaryActions().isEmpty() || !this.getPrimaryActions().isEmpty();
        jPanel.setVisible(bl);
        this.updateDefaultButton();
        this.revalidate();
        this.repaint();
    }

    public final boolean isConfirmable() {
        return this.confirmable;
    }

    public final boolean isCancelable() {
        return isConfirmable();
    }

    protected final void setConfirmable(boolean bl) {
        this.confirmable = bl;
    }

    @Nullable2
    public final AppAction getDefaultAction() {
        return this.defaultAction;
    }

    /**
     * An equal action returns early, skipping a needless default-button update.
     */
    public final void setDefaultAction(@Nullable2 AppAction appAction) {
        if (Objects.equals(this.defaultAction, appAction)) {
            return;
        }
        this.defaultAction = appAction;
        this.updateDefaultButton();
    }

    @Nullable2
    public final ButtonBar getButtonBar() {
        return this.primaryButtons.getSecondNullable();
    }

    @NotNull
    public final List<? extends AppAction> getPrimaryActions() {
        List<? extends AppAction> list = this.primaryButtons.getFirst();
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return list;
    }

    /**
     * List.of rejects null elements, so a null action fails here with an exception.
     */
    public final void setPrimaryActions(@NotNull AppAction ... appActionArray) {
        if (appActionArray == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setPrimaryActionList(List.of(appActionArray));
    }

    public final void setPrimaryActionList(@NotNull List<? extends AppAction> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The list kept for getPrimaryActions comes from MenuUtils.collectAll over the group,
        // while the bar is built from the group itself.
        List<? extends AppAction> list2 = MenuUtils.collectAll(new ActionGroup(list));
        ButtonBar buttonBar = new ButtonBar(new ActionGroup(list), 0);
        // Centering follows largeButtons at creation time, so a setLargeButtons call made before
        // this still applies to the new bar.
        buttonBar.setCentered(this.largeButtons);
        this.primaryButtons = new Pair<>(list2, buttonBar);
        this.rebuildButtons();
    }

    @NotNull
    public final List<? extends AppAction> getSecondaryActions() {
        List<? extends AppAction> list = this.secondaryButtons.getFirst();
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return list;
    }

    public final void setSecondaryActions(@NotNull AppAction ... appActionArray) {
        if (appActionArray == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setSecondaryActionList(List.of(appActionArray));
    }

    public final void setSecondaryActionList(@NotNull List<? extends AppAction> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        List<? extends AppAction> list2 = MenuUtils.collectAll(new ActionGroup(list));
        ButtonBar buttonBar = new ButtonBar(new ActionGroup(list), 0);
        this.secondaryButtons = new Pair<>(list2, buttonBar);
        this.rebuildButtons();
    }

    /**
     * Refreshes the items of whichever bars exist without rebuilding the row.
     */
    public final void updateButtonBars() {
        ButtonBar buttonBar = this.primaryButtons.getSecondNullable();
        if (buttonBar != null) {
            buttonBar.refreshItems();
        }
        if ((buttonBar = this.secondaryButtons.getSecondNullable()) != null) {
            buttonBar.refreshItems();
        }
    }

    /**
     * Does nothing until the primary bar is displayable; addNotify calls it again once the content
     * is in a window.
     */
    private void updateDefaultButton() {
        ButtonBar buttonBar = this.primaryButtons.getSecondNullable();
        if (buttonBar == null || !buttonBar.isDisplayable()) {
            return;
        }
        JRootPane jRootPane = buttonBar.getRootPane();
        jRootPane.setDefaultButton(buttonBar.findButton(this.defaultAction));
    }

    @Override
    public void addNotify() {
        // The superclass runs first so the bar is displayable before the default button is set.
        super.addNotify();
        this.updateDefaultButton();
        // Focus goes to the chosen component when it is displayable; otherwise the default
        // action's button gets it.
        if (this.focusComponent != null && this.focusComponent.isDisplayable()) {
            SwingUtils2.focusComponent(this.focusComponent);
            JTextComponent jTextComponent;
            if (this.focusComponent instanceof JTextComponent) {
                jTextComponent = (JTextComponent)this.focusComponent;
            } else if (this.focusComponent instanceof TextField) {
                jTextComponent = ((TextField)this.focusComponent).getTextComponent();
            } else {
                jTextComponent = null;
            }
            // Text components registered through registerTextComponent keep their text unselected;
            // others get all text selected.
            if (jTextComponent != null && !textHelper.isRegistered(jTextComponent)) {
                jTextComponent.selectAll();
            }
        } else {
            ButtonBar buttonBar = this.getButtonBar();
            if (buttonBar != null && this.defaultAction != null) {
                SwingUtils2.focusComponent(buttonBar.findButton(this.defaultAction));
            }
        }
    }

    @Override
    public void removeNotify() {
        ButtonBar buttonBar = this.getButtonBar();
        if (buttonBar != null) {
            JButton button = buttonBar.findButton(this.defaultAction);
            JRootPane jRootPane = buttonBar.getRootPane();
            // Clears the root pane's default only while it is still this content's default button,
            // leaving another dialog's setting alone.
            if (button == jRootPane.getDefaultButton()) {
                jRootPane.setDefaultButton(null);
            }
        }
        super.removeNotify();
    }

    public boolean isLargeButtons() {
        return this.largeButtons;
    }

    /**
     * Only the primary bar changes; an unset bar picks up the flag in setPrimaryActionList.
     */
    public final void setLargeButtons(boolean bl) {
        this.largeButtons = bl;
        ButtonBar buttonBar = this.primaryButtons.getSecondNullable();
        if (buttonBar != null) {
            buttonBar.setCentered(bl);
        }
    }

    public void setResult(int n) {
        // The code is stored before dismissal, so getResult already holds it when the host closes
        // the dialog.
        this.result = n;
        PopupHost popupHost = this.manager;
        if (popupHost == null) {
            return;
        }
        popupHost.getWindowState().dismiss(this);
    }

    public final int getResult() {
        return this.result;
    }

    /**
     * Head of the OK chain; OkAction.perform enters here.
     */
    public void accept2() {
        accept();
    }

    public void accept() {
        onOk();
    }

    public void cancel() {
        onCancel();
    }

    /**
     * What OK does: subclasses check and apply their input under one of these names, then call
     * the super method; the last sets result 0.
     */
    public void onOk() {
        onSubmit();
    }

    public void onSubmit() {
        apply();
    }

    /** The OK chain's link under the name the rename dialog overrides (it validates, then calls super.apply()). */
    public void apply() {
        save();
    }

    /**
     * End of the OK chain; setResult records 0 and dismisses through the host.
     */
    public void save() {
        this.setResult(RESULT_OK);
    }

    /** What Cancel does: result -1. */
    public void onCancel() {
        this.setResult(RESULT_CANCEL);
    }

    /** The dialog's body, above the buttons. */
    public void setContent(@NotNull JComponent content) {
        // Placed in CENTER, above the button panel in SOUTH.
        add(content, BorderLayout.CENTER);
    }

    @NotNull
    public final AppAction getOkAction() {
        AppAction appAction = this.okAction;
        if (appAction == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return appAction;
    }

    // The names the about dialog uses to keep OK as its only button (setHeader(createHeader())
    // = setPrimaryActions(getOkAction())) and to show itself (setTitle = show).
    @NotNull
    public final AppAction createHeader() {
        return getOkAction();
    }

    public final void setHeader(@NotNull AppAction... actions) {
        setPrimaryActions(actions);
    }

    /**
     * Shows the dialog through show and drops the returned code.
     */
    public void setTitle(@NotNull String title) {
        show(title);
    }

    /** The OK action under the name the comparison options dialog uses to relabel its button. */
    @NotNull
    public final AppAction getTitleItem() {
        return getOkAction();
    }

    @NotNull
    public final AppAction getCancelAction() {
        AppAction appAction = this.cancelAction;
        if (appAction == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return appAction;
    }

    @Nullable2
    public final HelpText getHelpTopic() {
        return this.helpTopic;
    }

    public final void setHelpTopic(@Nullable2 HelpText helpText) {
        // An equal topic returns early; otherwise the row is rebuilt so the help button appears or
        // goes away.
        if (Objects.equals(helpText, this.helpTopic)) {
            return;
        }
        this.helpTopic = helpText;
        this.rebuildButtons();
    }

    public final void setFocusComponent(@Nullable2 JComponent jComponent) {
        // A non-focusable component throws unless the system property yjp.check.focusable is
        // false, and the check defaults to on; null clears the focus target.
        if (jComponent != null && SystemProperties.getBoolean("yjp.check.focusable", true) && !jComponent.isFocusable()) {
            throw new RuntimeException("Try to focus non-focusable; component=" + jComponent);
        }
        this.focusComponent = jComponent;
    }

    /**
     * The registry is static, so a registration applies to every instance.
     */
    public static void registerTextComponent(@NotNull JTextComponent jTextComponent) {
        if (jTextComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        textHelper.register(jTextComponent);
    }

    @Nullable2
    public final PopupHost getManager() {
        return this.manager;
    }

    public final void setManager(@Nullable2 PopupHost popupHost) {
        this.manager = popupHost;
    }

    /**
     * Returns the raw int from the window state, where findHandle wraps the same call in a
     * ModalResult.
     */
    public final int show(@NotNull String title) {
        return MainFrameManager.getInstance().requireFrame().getWindowState().show(this, title);
    }

    /**
     * Shows this content as a modal dialog with the given title.
     */
    public final void setCaption(@NotNull String title) {
        show(title);
    }

    @Nullable2
    private String title;

    /** The title showModal() shows the dialog with. */
    @NotNull
    public final PopupContent withTitle(@NotNull String title) {
        this.title = title;
        return this;
    }

    /** Shows this content as a modal dialog with the title given to withTitle; true when OK was pressed. */
    public final boolean showModal() {
        // An empty title is used when withTitle was never called; true only when the ModalResult
        // reports OK.
        return findHandle(title != null ? title : "").isOk();
    }

    /** Shows this content as a modal dialog with the given title; the result is the button pressed. */
    public final ModalResult showDialog(@NotNull String title) {
        return findHandle(title);
    }

    public final ModalResult open(@NotNull String title) {
        return findHandle(title);
    }

    public final void setHost(@Nullable2 PopupHost popupHost) {
        setManager(popupHost);
    }

    public final int getResultCode() {
        return getResult();
    }

    public final ModalResult findHandle(@NotNull String string) {
        if (string == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Shows the dialog through the frame that requireFrame returns, and wraps the int it
        // returns.
        int n = MainFrameManager.getInstance().requireFrame().getWindowState().show(this, string);
        return new ModalResult(n);
    }

    /**
     * Shows anchored through the window state, passing the int and boolean on unchanged;
     * open(title, width, anchored) forwards here.
     */
    public final int readInt(@NotNull String string, int n, boolean bl) {
        if (string == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return MainFrameManager.getInstance().requireFrame().getWindowState().showAnchored(this, string, n, bl);
    }

    // The names the progress dialog uses: no buttons yet, closable, close with a result, the Cancel
    // button to focus, and open anchored at a width.
    protected final void setupButtons() { setPrimaryActions(); }
    /**
     * Calling setupButtons passes no actions, so the primary list becomes empty, and with no
     * secondary actions the row is hidden.
     */
    protected final void setActions(@NotNull AppAction... actions) { setPrimaryActions(actions); }
    /** OK and Cancel as the primary buttons. */
    protected final void layoutDialog() { setPrimaryActions(getOkAction(), getCancelAction()); }
    /** layoutDialog under the name the rename dialog calls after its extra actions. */
    protected final void finishLayout() { layoutDialog(); }
    /** The field that gets the focus; Enter in it presses the default (OK) button. */
    protected final void installEnterKey(@NotNull JComponent field) { setFocusComponent(field); }
    /**
     * Secondary actions go on the left side of the row, before the filler.
     */
    protected final void addActions(@NotNull AppAction... actions) { setSecondaryActions(actions); }
    protected final void setActionResource(@Nullable2 HelpText helpText) { setHelpTopic(helpText); }
    /** The help page behind the dialog's help button (shown as the help icon). */
    protected final void setIcon(@Nullable2 HelpText helpText) { setHelpTopic(helpText); }
    protected final void setClosable(boolean closable) { setConfirmable(closable); }
    /**
     * Same as setResult: records the code and dismisses through the host when one is set.
     */
    public void close(int result) { setResult(result); }
    protected final void setCancelButton(@Nullable2 JComponent button) { setFocusComponent(button); }
    public final int open(@NotNull String title, int width, boolean anchored) { return readInt(title, width, anchored); }
    // The names the .NET profiling dialogs use: their primary buttons, the revert button in the left (secondary) bar,
    // OK and Cancel laid out, close with a result, and show titled.
    protected final void insertAction(@NotNull AppAction... actions) { setPrimaryActions(actions); }
    protected final void setLeftActions(@NotNull AppAction... actions) { setSecondaryActions(actions); }
    protected final void layoutButtons() { layoutDialog(); }
    public final void closeDialog(int result) { close(result); }
    public final ModalResult showModal(@NotNull String title) { return findHandle(title); }

    /**
     * Passes the title, point and int through to the window state's showAtPoint.
     */
    public final void showAt(@NotNull String string, @NotNull Point point, int n) {
        if (string == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (point == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        MainFrameManager.getInstance().requireFrame().getWindowState().showAtPoint(this, string, point, n);
    }

    /**
     * Named "Cancel" and built with enabled set to false; perform goes through cancel and onCancel
     * to result -1.
     */
    private final class CancelAction
    extends AppAction {
        public CancelAction() {
            this.setName("Cancel");
            this.enabled = false;
        }

        @Override
        public void perform(@NotNull ActionContext actionContext) {
            if (actionContext == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            PopupContent.this.cancel();
        }
    }

    /**
     * Named by OK_LABEL and built with enabled set to false; perform runs accept2, so overrides
     * anywhere along the OK chain take effect.
     */
    private final class OkAction
    extends AppAction {
        public OkAction() {
            this.setName(OK_LABEL);
            this.enabled = false;
        }

        @Override
        public void perform(@NotNull ActionContext actionContext) {
            if (actionContext == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            PopupContent.this.accept2();
        }
    }
}
