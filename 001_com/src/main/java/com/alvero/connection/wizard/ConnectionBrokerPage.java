/*
 * Form page for a connection that finds profiler agents through a broker. The user enters a
 * connection name, a broker URL and an access token. loadFrom fills the three fields from a
 * ConnectionProfile, rebuilding the URL text from the broker endpoint's host and port plus the
 * stored path. applyTo goes the other way: it checks the fields and writes the name, token,
 * endpoint and path back into the profile's BrokerSettings. Bad input is reported as a
 * ValidationException naming the field at fault. The Swing panel is built once in the constructor
 * and returned by getComponent.
 */
package com.alvero.connection.wizard;

import com.alvero.connection.SshEndpoint;
import com.alvero.connection.remote.BrokerSettings;
import com.alvero.remote.ConnectionProfile;
import com.alvero.ui.ActionButton;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WebLauncher;
import com.alvero.support.StringUtils;
import com.alvero.util2.net.SitePage;
import com.alvero.support.net.UrlScheme;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

import static com.alvero.connection.wizard.FormValidation.requireText;
import static com.alvero.ui.ComponentUtils.getTrimmedText;
import static com.alvero.ui.Dimens.gap;

public class ConnectionBrokerPage implements ConnectionPage {
  @NotNull
  public final JTextField nameField = SwingUtils.createDefaultTextField();
  @NotNull
  public final JTextField urlField = SwingUtils.createDefaultTextField();
  @NotNull
  private final JTextField tokenField = new JTextField();
  @NotNull
  private final JComponent panel;

  /**
   * Builds a one-column grid: a caption, then a help row whose middle item is a button that opens
   * the broker web page. Each input then gets its own two-column sub-grid, with hint text spanning
   * both columns, and glue at the bottom pushes the content up.
   */
  public ConnectionBrokerPage() {
    final GridBuilder b = new GridBuilder(1);
    b.addCaption(SwingUtils.createCaptionLabel(FormValidation.DISCOVERY_METHOD_LABEL + "Acme Connection Broker"));
    final GridBuilder helpTextPanel = new GridBuilder(3);
    helpTextPanel.addLabel("Profiler uses ");
    final ActionListener l = e -> WebLauncher.openConnectionBrokerPage();
    helpTextPanel.add(new ActionButton("Acme Connection Broker", l));
    helpTextPanel.addFilledLabel(" to discover the profiler agents.");
    b.add(helpTextPanel.build()).top(gap(1.0)).bottom(gap(2.0));

    final GridBuilder grid1 = new GridBuilder(2);
        grid1.addLabel("Connection name: "); grid1.addFilled(nameField);
        grid1.add(createLabel("Name by which the connection is shown in the \"Monitor Applications\" list.")).top(gap(0.5)).span(2);
    b.addFilled(grid1.build());

    final GridBuilder grid2 = new GridBuilder(2);
      grid2.addLabel("Broker URL: "); grid2.addFilled(urlField);
      grid2.newRow();
      grid2.add(createLabel("For example: https://broker.example/mybroker/")).top(gap(0.5)).span(2);
    b.addFilled(grid2.build()).top(gap(1.5));

    final GridBuilder grid3 = new GridBuilder(2);
        grid3.addLabel("Access token: "); grid3.addFilled(tokenField);
        grid3.add(createLabel("A secret token to access the broker. Tokens are created by the administrator")).top(gap(0.5)).span(2);
        grid3.newRow();
        grid3.add(createLabel("of the connection broker.")).span(2);
    b.addFilled(grid3.build()).top(gap(1.5));

    b.addVerticalGlue().top(gap(1.5));
    panel = b.build();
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
  public void loadFrom(@NotNull final ConnectionProfile connection) {
    nameField.setText(connection.getName());
    final BrokerSettings broker = connection.getBrokerSettings();
    final SshEndpoint e = broker.getEndpoint();
    // The URL is rebuilt with the HTTPS scheme from the endpoint's host and port and the
    // separately stored path.
    final SitePage url = new SitePage(UrlScheme.HTTPS, e.getHost(), e.getPort(), broker.getPath());
    urlField.setText(StringUtils.ensurePrefix(url.toString(), "https://"));

    tokenField.setText(broker.getToken());
  }

  @Override
  public void applyTo(@NotNull final ConnectionProfile connection) throws ValidationException {
    // Fields are written in order, so the broker flag, name and token are already set on the
    // profile when a later URL check throws.
    connection.setUseBroker(true);
    connection.setName(requireText(nameField, "Name can not be empty"));
    // The token is only trimmed, not required, so an empty token is stored as an empty value.
    final String token = getTrimmedText(tokenField);

    final BrokerSettings broker = connection.getBrokerSettings();
    broker.setToken(token);
    final String urlText = requireText(urlField, "URL can not be empty");
    if (!urlText.startsWith("https://")) {
      throw new ValidationException("URL must start with \"https://\"", urlField);
    }
    final SitePage site = SitePage.parse(urlText);
    // A parse failure (null) and a URL with an empty host are reported the same way, against the
    // URL field.
    if (site == null || site.getHost().isEmpty()) {
      throw new ValidationException("URL is invalid", urlField);
    }
    // Host and port become the endpoint, while the path is kept separately in the broker settings.
    broker.setEndpoint(new SshEndpoint(site.getHost(), site.getPort()));
    broker.setPath(site.getPath());
  }
}
