/*
 * Builds and shows option dialogs whose result is the index of the button the user picks. The
 * public methods form a chain: each variant fills in defaults and passes down until
 * showComponentDialogWithOwner creates an OptionDialog, sets its owner and returns its result.
 * Message text is shown in an HTML pane or a plain label depending on its prefix. OptionDialog
 * turns each option string into an action that closes the dialog with its own index, and lays out
 * the optional icon to the left of the content.
 */
package com.alvero.util2;

import com.alvero.AgentSettings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogCallback;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Dialogs {
  @NotNull
  public static Icon errorIcon() {
    // The four icon getters read the standard option pane icons from UIManager at call time, so
    // they follow the look and feel current when called.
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

  public static int showOptionDialog(@NotNull String text,
                                     @NotNull String title,
                                     @NotNull String[] options,
                                     int defIndex,
                                     @Nullable Icon icon) {
    return showOptionDialogWithCallback(text, title, options, defIndex, icon, null);
  }

  public static int showOptionDialogWithCallback(@NotNull String text,
                                                 @NotNull String title,
                                                 @NotNull String[] options,
                                                 int defIndex,
                                                 @Nullable Icon icon,
                                                 @Nullable DialogCallback callback) {
    return showMessageOptionDialog(text, title, options, defIndex, icon, callback, false);
  }

  public static int showMessageOptionDialog(@NotNull String text,
                                            @NotNull String title,
                                            @NotNull String[] options,
                                            int defIndex,
                                            @Nullable Icon icon,
                                            @Nullable DialogCallback callback,
                                            boolean ownSized) {
    // Only an exact lowercase "<html>" prefix selects the HTML pane; "<HTML>" or leading
    // whitespace falls through to the plain label.
    JComponent content = text.startsWith("<html>")
        ? HtmlPaneBuilder.create().setText(text).createPane()
        : ComponentUtils.createLabel(text);
    return showComponentDialog(content, title, options, defIndex, icon, callback, ownSized);
  }

  public static int showComponentDialogWithOwner(
      @NotNull JComponent content, @NotNull String title, @NotNull String[] options,
      int defIndex, @Nullable Icon icon, @Nullable DialogCallback callback, boolean ownSized,
      @Nullable JComponent owner) {
    OptionDialog dialog = new OptionDialog(content, options, defIndex, icon, callback, ownSized);
    dialog.setOwnerComponent(owner);
    // The title is passed to addButton, and getResult supplies the returned int; when an option's
    // action fires, that value is the index it passed to closeWithResult.
    return dialog.addButton(title).getResult();
  }

  public static int showComponentDialog(@NotNull JComponent content,
                                        @NotNull String title,
                                        @NotNull String[] options,
                                        int defIndex,
                                        @Nullable Icon icon,
                                        @Nullable DialogCallback callback, boolean ownSized) {
    return showComponentDialogWithOwner(content, title, options, defIndex, icon, callback, ownSized, null);
  }

  public static int showQuestionDialog(@NotNull final String text,
                                       @NotNull final String title,
                                       @NotNull final String[] options,
                                       int defIndex) {
    return showOptionDialog(text, title, options, defIndex, questionIcon());
  }

  public static void showInfoDialog(@NotNull final String text, @NotNull final String title) {
    // The single "OK" option at index 0 is also the default, and its result is not needed, so it
    // is dropped.
    showOptionDialog(text, title, new String[]{"OK"}, 0, informationIcon());
  }

  public static void showProductInfo(@NotNull final String text) {
    showInfoDialog(text, "Acme Tracer 2024.9-b159");
  }

  /**
   * Error and warning dialogs differ only in their fixed title text and icon; both offer one "OK"
   * button as default.
   */
  public static void showErrorDialog(@NotNull final String text) {
    showOptionDialog(text, "Error - Acme Tracer 2024.9-b159", new String[]{"OK"}, 0, errorIcon());
  }

  public static void showWarningDialog(@NotNull final String text) {
    showOptionDialog(text, "Warning - Acme Tracer 2024.9-b159", new String[]{"OK"}, 0, warningIcon());
  }

  private static final class OptionDialog extends DialogPanel {
    public OptionDialog(
        @NotNull JComponent content,
        @NotNull String[] options,
        final int defIndex,
        final @Nullable Icon icon,
        final @Nullable DialogCallback callback,
        final boolean ownSized) {
      // The callback is stored first; the modality check below also depends on whether it is null.
      setCallback(callback);
      final ArrayList<MenuAction> actions = new ArrayList<>();
      for (int i = 0; i < options.length; i++) {
        // Each action needs its own fixed copy of the loop index because i keeps changing; the
        // third option therefore closes the dialog with result 2.
        final int finalI = i;
        MenuAction action =
            new MenuAction() {
              {
                setOwnSized(ownSized);
                enabled = false;
              }

              @Override
              public void performAction(@NotNull final ActionContext e) {
                OptionDialog.this.closeWithResult(finalI);
              }
            };
        action.setText(options[i]);
        actions.add(action);
        // A defIndex that is negative or not below options.length marks no default action, and an
        // empty options array leaves the dialog without buttons.
        if (i == defIndex) {
          setDefaultAction(action);
        }
      }
      setActions(actions.toArray(new MenuAction[0]));

      // The dialog is modal only when AgentSettings.flagTwo is false and no callback is given.
      if (!AgentSettings.flagTwo && callback == null) {
        setModal(true);
      }

      JPanel panel = new JPanel(new BorderLayout(15, 0));

      if (icon != null) {
        JLabel iconLabel = new JLabel(icon);
        // Wrapping the icon at NORTH of its own container keeps it at the top of the WEST column
        // instead of centered beside tall content.
        Container iconLabelParent = new Container();
        iconLabelParent.setLayout(new BorderLayout());
        iconLabelParent.add(iconLabel, BorderLayout.NORTH);
        panel.add(iconLabelParent, BorderLayout.WEST);
      }

      panel.add(content, BorderLayout.CENTER);

      add(panel, BorderLayout.NORTH);
    }
  }
}
