/*
 * Shows modal choice dialogs and returns the index of the chosen option. The many overloads each
 * fill in a default (no icon, no help, not own-sized, no owner) and pass on to the next, ending in
 * showComponentDialog. showComponentDialog builds a ChoiceDialog, attaches it to the owner's host
 * and returns what show yields. ChoiceDialog turns each option string into a button action that
 * closes the dialog with that option's index as its result. The message helpers at the end show a
 * single OK button with the matching look-and-feel icon and ignore the result.
 */
package com.alvero.support;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.HelpText;
import com.alvero.ui.LabelBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Dialogs {
  /**
   * Reads the current look and feel's standard option-pane icon; the next three methods do the
   * same for their own keys.
   */
  @NotNull
  public static Icon errorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  @NotNull
  public static Icon informationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  @NotNull
  public static Icon warningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  @NotNull
  public static Icon questionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  /**
   * Same as showDialog with the look-and-feel question icon; the result is an index into options.
   */
  public static int showQuestionDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex)
  {
    return showDialog(msg, title, options, defaultButtonIndex, questionIcon());
  }

  /** A question with the caller's icon. */
  public static int showQuestionDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex, @Nullable2 Icon icon)
  {
    return showDialog(msg, title, options, defaultButtonIndex, icon);
  }

  /** Without an icon. */
  public static int showDialog(@NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex) { return showDialog(msg, title, options, defaultButtonIndex, (Icon) null); }

  public static int showDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Icon icon)
  {
    return showDialog(msg, title, options, defaultButtonIndex, icon, null);
  }

  public static int showDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Icon icon, @Nullable2 HelpText help)
  {
    return showDialog(msg, title, options, defaultButtonIndex, icon, help, false);
  }

  /**
   * Only text that starts exactly with "<html>" goes through LabelBuilder, since startsWith is
   * case-sensitive and allows no leading whitespace; any other text becomes a plain label from
   * SwingUtils.createLabel. This path gives no owner, so the dialog keeps whatever host it picks
   * itself.
   */
  public static int showDialog(
    @NotNull String msg0, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Icon icon, @Nullable2 HelpText help, boolean ownSized)
  {
    JComponent component;
    if (msg0.startsWith("<html>")) {
      component = LabelBuilder.create().text(msg0).build();
    }
    else {
      component = SwingUtils.createLabel(msg0);
    }
    return showComponentDialog(component, title, options, defaultButtonIndex, icon, help, ownSized);
  }

  /** As above, for the window that owns the dialog. */
  public static int showDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Component parent, @Nullable2 Icon icon)
  {
    return showDialog(msg, title, options, defaultButtonIndex, parent, icon, false);
  }

  /**
   * Takes an owner but no help text, so help is passed as null below.
   */
  public static int showDialog(
    @NotNull String msg, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Component parent, @Nullable2 Icon icon, boolean ownSized)
  {
    JComponent component = msg.startsWith("<html>") ? LabelBuilder.create().text(msg).build() : SwingUtils.createLabel(msg);
    // A window owner is given by its root pane, from which the dialog finds its frame.
    JComponent parentComponent = parent instanceof JComponent c ? c : parent instanceof RootPaneContainer w ? w.getRootPane() : null;
    // Any other owner, such as a plain AWT window, or a null owner leaves parentComponent null, so
    // no host is set.
    return showComponentDialog(component, title, options, defaultButtonIndex, icon, null, ownSized, parentComponent);
  }

  public static int showComponentDialog(
    @NotNull JComponent component, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Icon icon, @Nullable2 HelpText help, boolean ownSized)
  {
    return showComponentDialog(component, title, options, defaultButtonIndex, icon, help, ownSized, null);
  }

  public static int showComponentDialog(
    @NotNull JComponent component, @NotNull String title, @NotNull String[] options, int defaultButtonIndex,
    @Nullable2 Icon icon, @Nullable2 HelpText help, boolean ownSized, @Nullable2 JComponent parentComponent)
  {
    // The owner has to be applied after construction and before show, because setParentComponent
    // changes the host that show then uses.
    ChoiceDialog dialog = new ChoiceDialog(component, options, defaultButtonIndex, icon, help, ownSized);
    dialog.setParentComponent(parentComponent);
    // closeWithResult sets the value that show returns, which is the index of the clicked button.
    return dialog.show(title);
  }

  /**
   * Dialog with one button per option, plus an optional icon column to the left of the message.
   */
  private static final class ChoiceDialog extends BaseDialog {
    public ChoiceDialog(@NotNull JComponent component, @NotNull String[] options, int defaultButtonIndex, @Nullable2 Icon icon, @Nullable2 HelpText help, boolean ownSized) {
      setHelp(help);
      final ArrayList<AppAction> actions = new ArrayList<>();
      for (int i = 0; i < options.length; i++) {
        // i changes as the loop runs, so each action captures its own final copy of the index for
        // closeWithResult.
        final int index = i;
        AppAction a = new AppAction() {
          {
            // Every button gets the same own-sized flag, and none is listed in menus.
            setOwnSized(ownSized);
            visibleInMenu = false;
          }

          @Override
          public void perform(@NotNull ActionContext context) {
            ChoiceDialog.this.closeWithResult(index);
          }
        };
        a.setName(options[i]);
        actions.add(a);
        // An index outside 0..options.length-1 matches no button, so no default action is set; for
        // example -1 gives a dialog with no default.
        if (i == defaultButtonIndex) {
          setDefaultAction(a);
        }
      }
      setActions(actions.toArray(new AppAction[0]));
      // Buttons are centered everywhere except on Linux, and also not when help text is shown.
      if (!ProfilerConfig.isLinux && help == null) {
        setButtonsCentered(true);
      }

      // The 15-pixel horizontal gap separates the icon column from the message.
      JPanel panel = new JPanel(new BorderLayout(15, 0));
      if (icon != null) {
        JLabel iconLabel = new JLabel(icon);
        // A BorderLayout WEST cell stretches to the full height, so the icon is placed NORTH
        // inside a nested container to keep it at the top beside a tall message.
        Container lhs = new Container();
        lhs.setLayout(new BorderLayout());
        lhs.add(iconLabel, BorderLayout.NORTH);
        panel.add(lhs, BorderLayout.WEST);
      }
      panel.add(component, BorderLayout.CENTER);

      // The message panel sits at the top of the dialog's content.
      add(panel, BorderLayout.NORTH);
    }

    /** The host frame of the owner, where the owner lies in one (showing the dialog sets its host again). */
    void setParentComponent(@Nullable2 JComponent parentComponent) {
      // A null owner leaves the host as it is; an owner with no PopupHost ancestor sets the host
      // to null, because getAncestorOfClass returns null.
      if (parentComponent != null) {
        setHost((PopupHost) SwingUtilities.getAncestorOfClass(PopupHost.class, parentComponent));
      }
    }

    void setHelp(@Nullable2 HelpText help) {
      setHelpTopic(help);
    }

    /** Closes the dialog; show returns the result. */
    void closeWithResult(int result) {
      setResult(result);
    }

    /** The button row's centering (PopupContent keeps it under setLargeButtons). */
    void setButtonsCentered(boolean centered) {
      setLargeButtons(centered);
    }
  }

  /**
   * Single OK button at index 0 as the default; the returned index is ignored.
   */
  public static void showInfo(final @NotNull String msg, final @NotNull String title) {
    showDialog(
      msg,
      title,
      new String[]{"OK"},
      0,
      informationIcon()
    );
  }

  /**
   * Uses the fixed application title.
   */
  public static void showInformationMessage(@NotNull String msg) {
    showInfo(msg, "Example Analyzer 2026.3.171");
  }

  public static void showInfoMessage(@NotNull String msg) { showInformationMessage(msg); }

  /**
   * Error variant: fixed error title and the look-and-feel error icon.
   */
  public static void showErrorMessage(@NotNull String msg) {
    showDialog(msg, "Error - Example Analyzer 2026.3.171", new String[]{"OK"}, 0, errorIcon());
  }

  /**
   * Warning variant: fixed warning title and the look-and-feel warning icon.
   */
  public static void showWarningMessage(@NotNull String msg) {
    showDialog(msg, "Warning - Example Analyzer 2026.3.171", new String[]{"OK"}, 0, warningIcon());
  }
}
