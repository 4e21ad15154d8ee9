/*
 * Builds the main page of the broker connection wizard. The page is a form with connection name,
 * broker URL and access token fields, plus a button that opens the broker's own configuration.
 * load copies a Config's name, broker host, port, path and token into the fields. save validates
 * the fields and writes them back into the same Config, throwing ValidationException tied to the
 * failing field. The step classes in this package call load from isSkipped and save from validate,
 * so the text fields are the only state between the two calls.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.v.ssh.BrokerConfig;
import com.alvero.v.ssh.Config;
import com.alvero.support.Strings;
import com.alvero.support.net.Protocol;
import com.alvero.support.net.ServerAddress;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionManager;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import javax.swing.JComponent;
import javax.swing.JTextField;

import static com.alvero.ui.DpiScale.scale;

public class ConnectionSettingsPanel implements ConnectionPage {
    @NotNull
    public final JTextField nameField;
    @NotNull
    public final JTextField urlField;
    @NotNull
    private final JTextField tokenField;
    @NotNull
    private final JComponent panel;

    public ConnectionSettingsPanel() {
        nameField = SwingUtils2.createTextField();
        urlField = SwingUtils2.createTextField();
        tokenField = new JTextField();

        GridBuilder content = new GridBuilder(1);
        content.addHeader(SwingUtils2.createMediumLabel(TextFieldValidators.METHOD_LABEL + DiscoveryMethod.CONNECTION_BROKER.getTitle()));
        {
            GridBuilder line = new GridBuilder(3);
            line.addLabel("Profiler uses ");
            // The button sits in the middle cell of a three-column row so the sentence reads as
            // label, button, trailing label; clicking it calls ActionManager.showConnectionBroker.
            line.add(new ActionButton("Acme Connection Broker", event -> ActionManager.showConnectionBroker()));
            line.addTrailingLabel(" to discover the profiler agents.");
            content.add(line.build()).topGap(scale(1)).bottomGap(scale(2));
        }
        {
            GridBuilder line = new GridBuilder(2);
            line.addLabel("Connection name: ");
            line.addStretched(nameField);
            line.add(SwingUtils2.createTextLabel("Name by which the connection is shown in the \"Monitor Applications\" list.")).topGap(scale(0.5)).span(2);
            content.addStretched(line.build());
        }
        {
            GridBuilder line = new GridBuilder(2);
            line.addLabel("Broker URL: ");
            line.addStretched(urlField);
            line.newRow();
            line.add(SwingUtils2.createTextLabel("For example: https://broker.example")).topGap(scale(0.5)).span(2);
            content.addStretched(line.build()).topGap(scale(1.5));
        }
        {
            GridBuilder line = new GridBuilder(2);
            line.addLabel("Access token: ");
            line.addStretched(tokenField);
            line.add(SwingUtils2.createTextLabel("A secret token to access the broker. Tokens are created by the administrator")).topGap(scale(0.5)).span(2);
            line.newRow();
            line.add(SwingUtils2.createTextLabel("of the connection broker.")).span(2);
            content.addStretched(line.build()).topGap(scale(1.5));
        }
        {
            content.addFiller().topGap(scale(1.5));
        }

        panel = content.build();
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
        BrokerConfig brokerConfig = config.getBrokerConfig();
        BrokerAddress brokerAddr = brokerConfig.getAddress();
        // The stored host, port and path are reassembled into an https URL, because save accepts
        // only that scheme and splits the URL back into these parts.
        ServerAddress address = new ServerAddress(Protocol.HTTPS, brokerAddr.getHost(), brokerAddr.getPort(), brokerConfig.getPath());
        // A config with no broker address yet renders as just the scheme, and this shows it as an
        // empty field instead of a half-typed URL.
        urlField.setText(Strings.emptyIfEqual(address.toString(), "https://"));

        tokenField.setText(brokerConfig.getToken());
    }

    @Override
    public void save(@NotNull Config config) throws ValidationException {
        // Name and token are stored before the URL is checked, so a ValidationException for the
        // URL still leaves them written to config.
        String name = TextFieldValidators.requireText(nameField, "Connection name can not be empty");
        config.setName(name);

        // The token is trimmed but not required, so a blank field is accepted and saved.
        String token = SwingUtils.getTrimmedText(tokenField);
        BrokerConfig brokerConfig = config.getBrokerConfig();
        brokerConfig.setToken(token);

        String address = TextFieldValidators.requireText(urlField, "URL can not be empty");
        if (!address.startsWith("https://")) {
            throw new ValidationException("URL must start with \"https://\"", urlField);
        }
        ServerAddress serverAddress = ServerAddress.parse(address);
        // A null parse result and an empty host both give the same "URL is invalid" error,
        // attached to urlField.
        if (serverAddress == null || serverAddress.getHost().isEmpty()) {
            throw new ValidationException("URL is invalid", urlField);
        }
        // Host and port go into a new BrokerAddress while the path is stored separately, matching
        // how load reads them back.
        brokerConfig.setAddress(new BrokerAddress(serverAddress.getHost(), serverAddress.getPort()));
        brokerConfig.setPath(serverAddress.getPath());
    }
}
