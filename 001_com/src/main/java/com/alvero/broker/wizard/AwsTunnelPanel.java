/*
 * Builds the main wizard page for a connection that reaches an instance through the AWS CLI, and
 * moves values between its text fields and a Config. The constructor lays out nested grids once.
 * load fills the name, instance ID, region, extra options, SSH port and authentication from the
 * config, and save validates them and writes them back. Saving always points the SSH endpoint at
 * localhost on the entered port, so the page shows only the port of a loaded endpoint, not its
 * host.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.connection.AuthParams;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.connection.AwsTunnelSettings;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.SshConfig;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.AddressUtils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WrappedText;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class AwsTunnelPanel implements ConnectionPage {
    @NotNull
    private final JPanel panel;

    @NotNull
    public final JTextField nameField;
    @NotNull
    final JTextField instanceIdField;
    @NotNull
    final JTextField regionField;
    @NotNull
    final JTextField extraField;
    @NotNull
    private final JTextField portField;
    @NotNull
    private final AuthPanel authPanel;

    public AwsTunnelPanel(@NotNull ServiceComponent context) {
        nameField = SwingUtils2.createSizedTextField(20);
        instanceIdField = SwingUtils2.createSizedTextField(5);
        regionField = SwingUtils2.createSizedTextField(5);
        extraField = SwingUtils2.createSizedTextField(5);
        portField = SwingUtils2.createSizedTextField(5);

        GridBuilder b = new GridBuilder(1);
        // The title is METHOD_LABEL followed by the AWS tunnel method's display name.
        String methodLabel = TextFieldValidators.METHOD_LABEL + DiscoveryMethod.AWS_TUNNEL.getDisplayName();
        b.addTitle(SwingUtils2.createMediumLabel(methodLabel));

        b.addStretched(new WrappedText("Profiler uses AWS CLI to establish SSH connection to an instance.\n"))
            .padTop(DpiScale.scale(1.0)).padBottom(DpiScale.scale(2.0));

        // Each row group is its own GridBuilder panel with its own column count. The instance row
        // can then hold four cells (label, field, port label, port) while the others hold two, and
        // each hint label spans every column of its own grid.
        GridBuilder g = new GridBuilder(2);
        g.addLabel("Connection name: ");
        g.addStretched(nameField);
        g.addCell(SwingUtils2.createTextLabel("Name by which the connection is shown in the \"Monitor Applications\" list."))
            .padTop(DpiScale.scale(0.5)).span(2);
        b.addStretched(g.getPanel());

        g = new GridBuilder(4);
        g.addLabel("Instance ID: ");
        g.addStretched(instanceIdField);
        g.addLabel("SSH port: ").padLeft(DpiScale.scale(1.0));
        g.addCell(portField);
        g.addCell(SwingUtils2.createTextLabel("AWS instance ID. For example: i-1234567890abcdef0"))
            .padTop(DpiScale.scale(0.5)).span(4);
        b.addStretched(g.getPanel()).padTop(DpiScale.scale(1.5));

        g = new GridBuilder(2);
        g.addLabel("Region: ");
        g.addStretched(regionField);
        g.addCell(SwingUtils2.createTextLabel("Optional AWS instance region, if differs from the default."))
            .padTop(DpiScale.scale(0.5)).span(2);
        b.addStretched(g.getPanel()).padTop(DpiScale.scale(1.5));

        b.addTitle(SwingUtils2.createMediumLabel("SSH authentication")).padTop(DpiScale.scale(1.5));
        g = new GridBuilder(1);
        authPanel = new AuthPanel(context);
        g.addStretched(authPanel.getComponent());
        b.addStretched(g.getPanel()).padTop(DpiScale.scale(1.5));
        b.addFiller().padTop(DpiScale.scale(1.5));
        panel = b.getPanel();
    }

    @NotNull
    @Override
    public String getTitle() {
        return "Main";
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void load(@NotNull Config config) {
        nameField.setText(config.getName());
        // The config must already hold AwsTunnelSettings; this page never creates them, in load or
        // in save.
        AwsTunnelSettings instanceSettings = Preconditions2.requireNonNull(config.getInstanceSettings());
        instanceIdField.setText(instanceSettings.getInstanceId());
        regionField.setText(instanceSettings.getRegion());
        extraField.setText(instanceSettings.getExtraOptions());
        SshConfig sshConfig = config.getSshConfig();
        BrokerAddress endPoint = sshConfig.getEndPoint();
        // Only the endpoint's port is displayed, as decimal text; its host is not shown because
        // save replaces it with localhost.
        portField.setText(Integer.toString(endPoint.getPort()));
        // The panel is given the result of copy() rather than the config's own AuthParams object.
        authPanel.setConfig(sshConfig.getAuthParams().copy());
    }

    @Override
    public void save(@NotNull Config config) throws ValidationException {
        // Values are written in field order and each validator throws ValidationException naming
        // its field, so the first invalid field stops the save. Fields before it have already been
        // written: with an empty instance ID, the new name is already in the config.
        config.setName(TextFieldValidators.requireText(nameField, "Connection name can not be empty"));
        AwsTunnelSettings settings = Preconditions2.requireNonNull(config.getInstanceSettings());
        settings.setInstanceId(TextFieldValidators.requireText(instanceIdField, "Instance ID can not be empty"));
        // Region and extra options are optional, so their trimmed text is stored as is, even when
        // empty.
        settings.setRegion(SwingUtils.getTrimmedText(regionField));
        settings.setExtraOptions(SwingUtils.getTrimmedText(extraField));
        int port = TextFieldValidators.requirePort(portField);
        AuthParams auth = authPanel.buildConfig();
        SshConfig sshConfig = config.getSshConfig();
        // The endpoint host is always localhost; for example, port text 2022 gives the endpoint
        // localhost:2022.
        sshConfig.setEndPoint(new BrokerAddress(AddressUtils.localhost(), port));
        sshConfig.setAuthParams(auth);
    }
}
