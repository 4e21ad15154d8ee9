/*
 * Wizard step that shows the broker license text with an accept checkbox and records acceptance in
 * the app's BrokerLicense object. The license text is loaded once in the constructor and scrolled
 * to the top. Within this class, validateStep is the only place acceptance changes, and subclasses
 * supply the other WizardStep members.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.eula.BrokerLicense;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HelpText;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.ui.scroll.PanelWrapper;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.ComponentUtils.createCheckBox;
import static com.alvero.ui.Dimens.gap;

abstract class LicenseAgreementStep implements WizardStep<ConnectionProfile> {
  @NotNull
  private final BrokerLicense settings;
  @NotNull
  private final JCheckBox acceptCheckBox;
  @NotNull
  private final JPanel panel;

  public LicenseAgreementStep(final AppComponent2 app) {
    settings = app.getBrokerLicense();
    final GridBuilder b = new GridBuilder(1);
    b.add(new HelpText("Please read the Acme Connection Broker License Agreement.\n" +
        "Use the scroll bar to view the rest of the agreement."))
            .bottom(10);

    final JTextPane textPane = HtmlPaneBuilder.create().createPane();
    SwingUtils.setTextAndScrollTop(textPane, settings.licenseText());
    final PanelWrapper scrollPane = new PanelWrapper(textPane);
    scrollPane.setPreferredSize(new Dimension(400, 400));
    b.addExpanded(scrollPane);
    acceptCheckBox = createCheckBox("I have read and accept the license agreement");
    b.addFilled(acceptCheckBox).top(gap(1.0)).bottom(gap(1.0));

    panel = b.build();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean populatePage(@NotNull final ConnectionProfile connection) {
    return false;
  }

  @Nullable
  @Override
  public String validateStep(@NotNull final ConnectionProfile connection, @NotNull final Wizard.Direction direction) {
    // Going back withdraws acceptance and never blocks. Acceptance is recorded again only when the
    // user next moves forward with the box ticked.
    if (direction == Wizard.Direction.BACKWARD) {
      settings.setAccepted(false);
      return null;
    }

    // Moving forward is refused with a message until the box is ticked; only then is acceptance
    // stored.
    if (!acceptCheckBox.isSelected()) {
      return "You must accept the license agreement to continue";
    } else {
      settings.setAccepted(true);
      return null;
    }
  }
}
