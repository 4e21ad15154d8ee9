/*
 * Internal demo that pushes a fixed series of toasts through the ToastManager: titled and untitled
 * ones for each severity, one holding links that open modal dialogs, one that closes itself from a
 * link, one with an outside link, and one holding a custom panel. The last panel's text is
 * rewritten by a daemon thread via the event queue to mimic download progress. Each perform shows
 * a new set and starts another thread.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.annotations.NotNull;
import com.alvero.support.Dialogs;
import com.alvero.support.Utils;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LinkListener;

import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class ShowAlertsAction extends AppAction {

    private final @NotNull ToastManager alertHost;

    public ShowAlertsAction(final @NotNull ToastManager alertHost) {
        this.alertHost = alertHost;

        setName("(Internal) Show Alerts");
    }

    @Override
    public void perform(final @NotNull com.alvero.ui.context.ActionContext context) {
        final ToastModel information = new ToastModel(Severity.INFO);
        information.setTitle("Dialogs demo");
        information.setHtmlMessage(
            "<a href='action://information'>Show</a> <b>information</b> dialog\n" +
            "<a href='action://question'>Show</a> <b>question</b> dialog\n" +
            "<a href='action://warning'>Show</a> <b>warning</b> dialog\n" +
            "<a href='action://error'>Show</a> <b>error</b> dialog"
        );
        information.addHyperlinkListener(new LinkListener() {
            @Override public void linkActivated(final @NotNull String href) {
                switch (href) {
                    case "information":
                        Dialogs.showInformationMessage("Information");
                        break;
                    case "question":
                        // A single Close option, with index 0 as the default choice.
                        Dialogs.showQuestionDialog("Question", "Question", new String[] { "Close" }, 0);
                        break;
                    case "warning":
                        Dialogs.showWarningMessage("Warning");
                        break;
                    case "error":
                        Dialogs.showErrorMessage("Error");
                        break;
                }
            }
        });
        alertHost.show(information);

        final ToastModel success = new ToastModel(Severity.SUCCESS);
        // No listener is attached to this toast, so its link has nothing of its own to run.
        success.setHtmlMessage("<b>Well done!</b> You successfully read this\n<a href='action://success'>important alert message</a>.");
        alertHost.show(success);

        final ToastModel successWithTitle = new ToastModel(Severity.SUCCESS);
        successWithTitle.setTitle("Success Alert");
        successWithTitle.setHtmlMessage("<b>Well done!</b> You successfully read this.\n<a href='action://close'>Close</a> this important alert message.");
        successWithTitle.addHyperlinkListener(new LinkListener() {
            // The listener captures the model it belongs to, so the Close link dismisses this
            // toast only.
            @Override public void linkActivated(final @NotNull String href) { if ("close".equals(href)) alertHost.dismiss(successWithTitle); }
        });
        alertHost.show(successWithTitle);

        final ToastModel infoMessage = new ToastModel(Severity.INFO);
        infoMessage.setHtmlMessage("<b>Heads up!</b> This <a href='info'>alert needs your<br>attention</a>, but it's not super important.");
        alertHost.show(infoMessage);

        final ToastModel infoMessageWithTitle = new ToastModel(Severity.INFO);
        infoMessageWithTitle.setTitle("Information Alert");
        infoMessageWithTitle.setHtmlMessage("<b>Heads up!</b> This <a href='info'>alert needs your<br>attention</a>, but it's not super important.");
        alertHost.show(infoMessageWithTitle);

        final ToastModel warning = new ToastModel(Severity.WARNING);
        warning.setHtmlMessage("<b>Something gets wrong</b> and needs your immediate<br>attention! <a href='action://warning'>Please fix the problem!</a>");
        alertHost.show(warning);

        final ToastModel warningWithTitle = new ToastModel(Severity.WARNING);
        warningWithTitle.setTitle("Warning Alert");
        warningWithTitle.setHtmlMessage("<b>Something gets wrong</b> and needs your immediate<br>attention! <a href='action://warning'>Please fix the problem!</a>");
        alertHost.show(warningWithTitle);

        final ToastModel danger = new ToastModel(Severity.DANGER);
        danger.setHtmlMessage("<b>Oh snap!</b> <a href='action://danger'>Change a few things up</a> and try \nsubmitting again.");
        alertHost.show(danger);

        final ToastModel dangerWithTitle = new ToastModel(Severity.DANGER);
        dangerWithTitle.setTitle("Danger Alert");
        dangerWithTitle.setHtmlMessage("<b>Oh snap!</b> <a href='action://danger'>Change a few things up</a> and try \nsubmitting again.");
        alertHost.show(dangerWithTitle);

        final ToastModel alertWithHyperlink = new ToastModel(Severity.INFO);
        alertWithHyperlink.setTitle("Alert with Hyperlink");
        alertWithHyperlink.setHtmlMessage("Please open <a href=\"https://acme.example\">acme.example</a>");
        // No listener here; this link is not routed through a LinkListener of this action.
        alertHost.show(alertWithHyperlink);

        final ToastModel updateAlert = new ToastModel(Severity.INFO);
        updateAlert.setTitle("Downloading Update");
        // Kept in a local so the background thread can reach the pane after the toast is shown.
        final JTextPane state = HtmlPaneBuilder.create().setText("Downloaded 0%").createPane();
        final GridBuilder updateBuilder = new GridBuilder();
        updateBuilder.add(state).setGap(1);
        final JPanel updatePanel = updateBuilder.build();
        // Non-opaque, so the panel paints no background of its own and the toast shows through.
        updatePanel.setOpaque(false);
        updateAlert.setContent(updatePanel);
        alertHost.show(updateAlert);

        final Thread download = new Thread(() -> {
            // Posts 100001 updates, 0 through 100000, about 100 ms apart.
            for (int i = 0; i <= 100000; ++i) {
                // A new final string per iteration, so each queued lambda carries its own value
                // rather than the loop counter.
                final String msg = "<nobr>Downloaded " + i + "%<nobr>";
                // Swing components are updated on the event dispatch thread, so the text change is
                // queued there instead of run on this thread.
                EventQueue.invokeLater(() -> state.setText(msg));
                Utils.sleep(100L);
            }
        });
        // A daemon thread does not keep the JVM alive when the application exits.
        download.setDaemon(true);
        download.start();
    }
}
