/*
 * Builds a panel that holds dialog content with a row of buttons along its bottom edge, and passes
 * the dialog's result from its actions to whoever shows it. Each button list is kept as a pair: a
 * flattened action list and the ButtonBar built for it. Every change to the buttons or the help
 * topic rebuilds the bottom row and points the root pane's default button at the current default
 * action again. When the panel joins a window, addNotify sets that default button and moves focus,
 * and removeNotify undoes the default. Closing goes through setResult, which tells the callback,
 * the popup last built by the show methods, and the result listener's window state, in that order.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ButtonBar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.MenuHelper;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ui.frame.MainFrame;
import com.alvero.ui.frame.ModalResult;
import com.alvero.util2.LabelPair;
import com.alvero.support.SystemProperties;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialogPanel extends JPanel {
  /**
   * Shared by every instance: text components registered here through installSelectAll are skipped
   * by the select-all step in addNotify.
   */
  private static final @NotNull ComponentRegistry textHelper = new ComponentRegistry();

  enum Buttons {OK_CANCEL, OTHER}

  public static final int RESULT_OK = 0;

  public static final int RESULT_CANCEL = -1;

  public static final int RESULT_CUSTOM = 1;

  public static final @NotNull String OK_LABEL = "OK";

  /**
   * Its window state gets onDialogResult each time setResult runs; when it is null, setResult
   * stops after the popup.
   */
  private @Nullable MainFrame resultListener;

  private boolean okEnabled = true;

  /**
   * Starts as RESULT_CANCEL, so getResult reports cancel until setResult runs.
   */
  private int result = RESULT_CANCEL;

  private final @NotNull MenuAction okAction = new OkAction();

  private final @NotNull MenuAction cancelAction = new CancelAction();

  /**
   * The action whose button becomes the root pane's default, and which takes focus when no
   * displayable focus component is set.
   */
  private @Nullable MenuAction defaultAction;

  private @Nullable JComponent focusComponent;

  /**
   * First is the flattened action list that getButtons returns, second the bar that is laid out;
   * the bar stays null until setButtonList runs, and rebuildLayout and updateDefaultButton skip a
   * null bar.
   */
  private @NotNull LabelPair<List<? extends MenuAction>, ButtonBar> buttons = new LabelPair<List<? extends MenuAction>, ButtonBar>(List.of(), null);

  private @NotNull LabelPair<List<? extends MenuAction>, ButtonBar> extraButtons = new LabelPair<List<? extends MenuAction>, ButtonBar>(List.of(), null);

  private boolean equalWidth;

  private final @NotNull JPanel buttonPanel = new JPanel(new GridBagLayout());

  private @Nullable HelpTopic helpAction;

  private @Nullable DialogCallback callback;

  private boolean modal;

  private @Nullable JComponent ownerComponent;

  public DialogPanel() {
    this(Buttons.OK_CANCEL);
  }

  DialogPanel(@NotNull Buttons mode) {
    super(new BorderLayout(0, Dimens.scaled(1.0)));

    add(buttonPanel, BorderLayout.SOUTH);
    // OTHER adds no buttons here, which leaves the row hidden until buttons are set.
    if (mode == Buttons.OK_CANCEL) {
      setButtons(new ActionGroup(getOkAction(), getCancelAction()));
    }
    // Runs after setButtons, whose updateDefaultButton returned early because the panel is not yet
    // displayable; addNotify applies the default later.
    setDefaultAction(okAction);
  }

  private void rebuildLayout() {
    buttonPanel.removeAll();
    // The row is built left to right: the extra buttons with a leading gap, a filler, the main
    // buttons, and then the help button with a trailing gap.
    final GridBuilder builder = new GridBuilder(4);
    final ButtonBar leftBar = extraButtons.getSecond();
    if (leftBar != null) {
      builder.add(leftBar).withLeadingGap(Dimens.scaled(1.0));
    }
    builder.addFiller();
    final ButtonBar rightBar = buttons.getSecond();
    if (rightBar != null) {
      builder.add(rightBar);
    }
    final HelpTopic helpTopic = getHelpAction();
    if (helpTopic != null) {
      builder.add(HelpAction.createHelpButton(helpTopic, UIManager.getIcon("IContentPane.helpIcon"), ""))
        .withTrailingGap(Dimens.scaled(1.0));
    }
    builder.layoutInto(buttonPanel);
    // The row is shown only when at least one of the two action lists is non-empty, so a help
    // topic alone leaves it hidden.
    buttonPanel.setVisible(!getExtraButtons().isEmpty() || !getButtons().isEmpty());

    // The main bar may just have been replaced, so its button for the default action is looked up
    // again.
    updateDefaultButton();

    revalidate();
    repaint();
  }

  public final boolean isOkEnabled() {
    return okEnabled;
  }

  protected final void setOkEnabled(boolean enable) {
    okEnabled = enable;
  }

  public final @Nullable MenuAction getDefaultAction() {
    return defaultAction;
  }

  public final void setDefaultAction(@Nullable MenuAction action) {
    if (Objects.equals(defaultAction, action)) {
      return;
    }
    defaultAction = action;
    updateDefaultButton();
  }

  public final @Nullable ButtonBar getButtonBar() {
    return buttons.getSecond();
  }

  public final @NotNull List<? extends MenuAction> getButtons() {
    return buttons.getFirst();
  }

  public final void setButtons(MenuAction @NotNull ... actions) {
    setButtonList(List.of(actions));
  }

  public final void setButtonList(@NotNull List<? extends MenuAction> actions) {
    // The stored list comes from MenuHelper.flatten over the group, while the bar is built from
    // the group itself.
    List<? extends MenuAction> flatActions = MenuHelper.flatten(new ActionGroup(actions));
    ButtonBar buttonBar = new ButtonBar(new ActionGroup(actions), 0);
    // equalWidth is applied to each new bar here because setEqualWidth only reaches the bar that
    // exists when it is called.
    buttonBar.setCentered(equalWidth);
    buttons = new LabelPair<List<? extends MenuAction>, ButtonBar>(flatActions, buttonBar);
    rebuildLayout();
  }

  public final @NotNull List<? extends MenuAction> getExtraButtons() {
    return extraButtons.getFirst();
  }

  public final void setExtraButtons(MenuAction @NotNull ... actions) {
    setExtraButtonList(List.of(actions));
  }

  public final void setExtraButtonList(@NotNull List<? extends MenuAction> actions) {
    List<? extends MenuAction> flatActions = MenuHelper.flatten(new ActionGroup(actions));
    ButtonBar buttonBar = new ButtonBar(new ActionGroup(actions), 0);
    extraButtons = new LabelPair<List<? extends MenuAction>, ButtonBar>(flatActions, buttonBar);
    rebuildLayout();
  }

  public final void disposeButtonBars() {
    ButtonBar buttonBar = buttons.getSecond();
    if (buttonBar != null) {
      buttonBar.updateItems();
    }
    ButtonBar extraBar = extraButtons.getSecond();
    if (extraBar != null) {
      extraBar.updateItems();
    }
  }

  private void updateDefaultButton() {
    ButtonBar buttonBar = buttons.getSecond();
    // Skipped until the bar is displayable, that is, part of a window; addNotify calls this again
    // once the panel is added.
    if (buttonBar == null || !buttonBar.isDisplayable()) {
      return;
    }

    JRootPane rootPane = buttonBar.getRootPane();
    rootPane.setDefaultButton(buttonBar.getButton(defaultAction));
  }

  @Override
  public void addNotify() {
    super.addNotify();
    updateDefaultButton();

    // When there is no displayable focus component, focus goes to the default action's button;
    // nothing is focused when there is no main bar or no default action.
    if (focusComponent == null || !focusComponent.isDisplayable()) {
      ButtonBar buttonBar = getButtonBar();
      if (buttonBar == null || defaultAction == null) {
        return;
      }
      SwingUtils.requestFocusSafely(buttonBar.getButton(defaultAction));
      return;
    }

    SwingUtils.requestFocusSafely(focusComponent);
    JTextComponent textComponent = null;
    if (focusComponent instanceof JTextComponent) {
      textComponent = (JTextComponent) focusComponent;
    }
    else if (focusComponent instanceof FilterField) {
      textComponent = ((FilterField) focusComponent).getEditorField();
    }
    // Text components registered through installSelectAll keep their selection; any other one has
    // all its text selected, so typing replaces it. For example, a FilterField focus component
    // gets its editor field's text selected.
    if (textComponent != null && !textHelper.isRegistered(textComponent)) {
      textComponent.selectAll();
    }
  }

  @Override
  public void removeNotify() {
    ButtonBar buttonBar = getButtonBar();
    if (buttonBar != null) {
      JButton button = buttonBar.getButton(defaultAction);
      JRootPane rootPane = buttonBar.getRootPane();
      // The default is cleared only while it is still this panel's button, so a default set by
      // other content of the same root pane stays in place.
      if (button == rootPane.getDefaultButton()) {
        rootPane.setDefaultButton(null);
      }
    }
    super.removeNotify();
  }

  public boolean isEqualWidth() {
    return equalWidth;
  }

  public final void setEqualWidth(boolean b) {
    this.equalWidth = b;
    ButtonBar buttonBar = buttons.getSecond();
    if (buttonBar != null) {
      buttonBar.setCentered(b);
    }
  }

  /**
   * The result is stored first, so the window state, which receives this panel, can read it
   * through getResult. The callback comes next, then the popup, then the listener; each step is
   * skipped when its target is null.
   */
  public void setResult(int result) {
    this.result = result;
    if (callback != null) callback.dialogClosed(result);
    if (popup != null) popup.setResult(result);
    MainFrame listener = resultListener;
    if (listener == null) {
      return;
    }

    listener.getWindowState().onDialogResult(this);
  }

  public final void closeWithResult(int result) { setResult(result); }

  public final void setActions(MenuAction @NotNull ... actions) { setButtons(actions); }

  public final void setCallback(@Nullable DialogCallback callback) { this.callback = callback; }

  public final void setModal(boolean modal) { this.modal = modal; }

  public final void setOwnerComponent(@Nullable JComponent owner) { ownerComponent = owner; }

  public final int getResult() {
    return result;
  }

  /**
   * Can be overridden; OkAction routes here, so an override also changes what the OK button does.
   */
  public void ok() {
    setResult(RESULT_OK);
  }

  public void cancel() {
    setResult(RESULT_CANCEL);
  }

  public final @NotNull MenuAction getOkAction() {
    MenuAction action = okAction;

    return action;
  }

  public final @NotNull MenuAction getCancelAction() {
    MenuAction action = cancelAction;

    return action;
  }

  public final @Nullable HelpTopic getHelpAction() {
    return helpAction;
  }

  public final void setHelpAction(@Nullable HelpTopic action) {
    if (Objects.equals(action, helpAction)) {
      return;
    }
    this.helpAction = action;
    rebuildLayout();
  }

  /** The help page as the topic lists name it (a HelpText): the same page and anchor as a HelpTopic of the product whose docs hold it. */
  public final void setHelpTopic(@NotNull HelpText topic) {
    String url = topic.toUrl();
    // The product is the first HelpProduct whose path appears as a whole path segment of the
    // topic's URL; for example, a URL containing /p/ matches a product with path p. With no match,
    // the default product is used.
    HelpProduct product = java.util.Arrays.stream(HelpProduct.values())
      .filter(p -> url.contains("/" + p.getPath() + "/")).findFirst().orElse(HelpProduct.getDefault());
    setHelpAction(new HelpTopic(topic.getPage(), topic.getAnchor(), product));
  }

  public final void setHelpTopic(@Nullable HelpTopic topic) { setHelpAction(topic); }

  /** The help page behind the dialog's help button (shown as the help icon), under the names the quick-info panel and wizards use. */
  public final void setTitleIcon(@NotNull HelpText topic) { setHelpTopic(topic); }

  public final void setIcon(@NotNull HelpText topic) { setHelpTopic(topic); }

  public final void setFocusComponent(@Nullable JComponent fc) {
    // A non-focusable component throws a RuntimeException unless the system property read here is
    // false; null clears the focus component, so addNotify falls back to the default button.
    if (fc != null && SystemProperties.getBoolean("yjp.check.focusable", true) && !fc.isFocusable()) {
      throw new RuntimeException("Try to focus non-focusable; component=" + fc);
    }
    focusComponent = fc;
  }

  public static void installSelectAll(@NotNull JTextComponent target) {
    textHelper.register(target);
  }

  public final @Nullable MainFrame getResultListener() {
    return resultListener;
  }

  public final void setResultListener(@Nullable MainFrame listener) {
    this.resultListener = listener;
  }

  /**
   * An inner class so that performAction reaches this panel's ok(), which subclasses may override.
   */
  private final class OkAction extends MenuAction {
    {
      setText(OK_LABEL);
      enabled = false;
    }

    @Override
    public void performAction(@NotNull ActionContext ctx) {
      ok();
    }
  }

  private final class CancelAction extends MenuAction {
    {
      setText("Cancel");
      enabled = false;
    }

    @Override
    public void performAction(@NotNull ActionContext ctx) {
      cancel();
    }
  }

  /**
   * The popup that shows this panel on the main frame, a PopupHost (ui.MainFrame) whose PopupStack
   * shows PopupContents: a button-less one that holds this panel, closed by this panel's result.
   */
  private @Nullable PopupContent popup;

  /** The popup a subclass shows the panel in (ActivationWizard: a Popup.Standard); null makes a fresh Popup.Standard each time. */
  private @Nullable PopupContent holder;

  public final void setPopup(@NotNull PopupContent holder) { this.holder = holder; }

  private @NotNull PopupContent popupOf() {
    // Without a holder, a new Popup.Standard is made on each call; whichever popup is returned is
    // stored in popup, so setResult forwards to the one shown most recently.
    PopupContent content = holder != null ? holder : new Popup.Standard();
    content.setContent(this);
    return popup = content;
  }

  public final ModalResult addButton(@NotNull String text) {
    PopupHost frame = MainFrameManager.getInstance().getFrame();
    // The int index returned by the window state's show is wrapped as the ModalResult.
    int index = frame.getWindowState().show(popupOf(), text);
    return new ModalResult(index);
  }

  /** addButton under the names the dialogs' callers use: shows the dialog titled so, the result is the button pressed. */
  public final ModalResult showDialog(@NotNull String title) { return addButton(title); }

  public final ModalResult showModal(@NotNull String title) { return addButton(title); }

  public final ModalResult showTitled(@NotNull String title) { return addButton(title); }

  public final ModalResult show(@NotNull String title) { return addButton(title); }

  public final ModalResult findHandle(@NotNull String title) { return show(title); }

  public final int findButtonIndex(@NotNull String text, int defaultVal, boolean isHtml) {
    PopupHost frame = MainFrameManager.getInstance().getFrame();
    // Returns the int from showAnchored directly, with defaultVal and isHtml passed through
    // unchanged.
    return frame.getWindowState().showAnchored(popupOf(), text, defaultVal, isHtml);
  }

  public final void showAt(@NotNull String text, @NotNull Point point, int maxWidth) { showPopupAt(text, point, maxWidth); }

  public final void showPopupAt(@NotNull String text, @NotNull Point point, int maxWidth) {
    PopupHost frame = MainFrameManager.getInstance().getFrame();
    frame.getWindowState().showAtPoint(popupOf(), text, point, maxWidth);
  }
}
