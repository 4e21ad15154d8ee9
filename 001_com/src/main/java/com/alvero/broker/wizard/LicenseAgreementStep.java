/*
 * Shows the broker license text in a scrollable pane with an acceptance checkbox, and records the
 * user's decision in the BrokerEula object obtained from the ServiceComponent. The text is set
 * once in the constructor. validate is the only place the accepted flag changes: it clears the
 * flag on backward moves and sets it only on forward moves with the box checked. The step is never
 * skipped.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.eula.BrokerEula;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextPanes;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ui.WizardStep;
import com.alvero.ui.WrappedText;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import static com.alvero.ui.DpiScale.scale;

abstract class LicenseAgreementStep implements WizardStep<Config> {
    @NotNull
    private final BrokerEula wizardState;
    @NotNull
    private final JCheckBox acceptCheckBox;
    @NotNull
    private final JPanel panel;

    public LicenseAgreementStep(ServiceComponent env) {
        wizardState = env.getBrokerEula();

        GridBuilder content = new GridBuilder(1);
        content.add(new WrappedText("Please read the Acme Connection Broker License Agreement.\n" +
                "Use the scroll bar to view the rest of the agreement."))
                .bottomGap(10);
        JTextPane text = TextPanes.getInstance().createTextPane();
        SwingUtils2.setTextAndScrollTop(text, wizardState.licenseText());
        TitledScrollPane area = new TitledScrollPane(text);
        // The 400 by 400 preferred size gives the pane its starting size, and addExpanded places
        // it as the growing row of the grid.
        area.setPreferredSize(new Dimension(400, 400));
        content.addExpanded(area);

        acceptCheckBox = SwingUtils.createCheckBox("I have read and accept the license agreement");
        content.addStretched(acceptCheckBox).topGap(scale(1d)).bottomGap(scale(1d));
        panel = content.build();
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean isSkipped(@NotNull Config data) {
        return false;
    }

    @Override
    @Nullable
    public String validate(@NotNull Config data, @NotNull Direction direction) {
        // Going back always succeeds and withdraws acceptance, so acceptance is recorded again
        // only by passing forward through this page.
        if (direction == Direction.BACKWARD) {
            wizardState.setAccepted(false);
            return null;
        }
        if (!acceptCheckBox.isSelected()) {
            return "You must accept the license agreement to continue";
        }
        // The flag is set only after the checkbox test passes, so a rejected forward move leaves
        // it unchanged.
        wizardState.setAccepted(true);
        return null;
    }
}
