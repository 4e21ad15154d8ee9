/*
 * Form page for a connection that locates profiler agents by scanning ports on a given host.
 * loadFrom copies the profile's name and DirectConnectSettings into the name, host, ports and
 * reverse proxy path fields. applyTo switches the profile to direct mode and checks the fields. It
 * then replaces the direct settings with a new object built from the host, the trimmed ports text
 * and the trimmed proxy path. Input errors are thrown as ValidationException with the offending
 * field, so the caller can point at it.
 */
package com.alvero.connection.wizard;

import com.alvero.connection.DirectConnectSettings;
import com.alvero.remote.ConnectionProfile;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HelpText;
import com.alvero.ui.SwingUtils;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

import static com.alvero.connection.wizard.FormValidation.requireText;
import static com.alvero.ui.ComponentUtils.getTrimmedText;
import static com.alvero.ui.Dimens.gap;

public class DirectConnectPage implements ConnectionPage {
  @NotNull
  public final JTextField nameField = SwingUtils.createTextField(20);
  @NotNull
  public final JTextField hostField = SwingUtils.createTextField(20);
  @NotNull
  private final JTextField portsField = SwingUtils.createDefaultTextField();
  @NotNull
  final JTextField reverseProxyPathField = SwingUtils.createDefaultTextField();
  @NotNull
  private final JComponent panel;

  /**
   * Builds the panel once: caption and help text, then a two-column sub-grid per input with hint
   * rows spanning both columns, and vertical glue at the end.
   */
  public DirectConnectPage() {
    final GridBuilder b = new GridBuilder(1);
    b.addCaption(SwingUtils.createCaptionLabel(FormValidation.DISCOVERY_METHOD_LABEL + "direct connect"));
    b.addFilled(new HelpText("Profiler scans open ports of the remote host to find the profiler agents.")).top(gap(1.0)).bottom(gap(2.0));

    final GridBuilder grid1 = new GridBuilder(2);
      grid1.addLabel("Connection name: ");
      grid1.addFilled(nameField);
      grid1.add(createLabel("Name by which the connection is shown in the \"Monitor Applications\" list.")).top(gap(0.5)).span(2);
    b.addFilled(grid1.build());

    final String hostHint = "Address of the machine where Java processes run.";
    final GridBuilder grid2 = new GridBuilder(2);
      grid2.addLabel("Host: ");
      grid2.addFilled(hostField);
      grid2.add(createLabel(hostHint)).top(gap(0.5)).span(2);
    b.addFilled(grid2.build()).top(gap(1.5));

    final GridBuilder grid3 = new GridBuilder(2);
        grid3.addLabel("Profiler agent port(s): ");
        grid3.addFilled(portsField);
        grid3.add(createLabel("Scan these ports of the remote host to detect profiler agents.")).top(gap(0.5)).span(2);
        grid3.newRow();
        grid3.add(createLabel("For example: 10001-10010,10020,10021")).top(gap(0.5)).span(2);
    b.addFilled(grid3.build()).top(gap(1.5));

    final GridBuilder grid4 = new GridBuilder(2);
        grid4.addLabel("Reverse HTTP proxy path: ");
        grid4.addFilled(reverseProxyPathField);
        grid4.add(createLabel("Optional reverse HTTP proxy path. " +
            "For example: /my_agent/")).top(gap(0.5)).span(2);
    b.addFilled(grid4.build()).top(gap(1.5));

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
    final DirectConnectSettings profile = connection.getDirectSettings();
    hostField.setText(profile.getHost());
    portsField.setText(profile.ports);
    reverseProxyPathField.setText(profile.reverseProxyPath);
    nameField.setText(connection.getName());
  }

  @Override
  public void applyTo(@NotNull final ConnectionProfile connection) throws ValidationException {
    // Clearing both the SSH and broker flags is what marks the profile as a direct connection.
    // Both are cleared before any check, so they stay cleared even if a later check throws.
    connection.setUseSsh(false);
    connection.setUseBroker(false);
    connection.setName(requireText(nameField, "Name can not be empty"));
    final String host = FormValidation.requireHost(hostField);
    final String ports = getTrimmedText(portsField);
    final String reverseProxyPath = getTrimmedText(reverseProxyPathField);

    // The ports text is parsed only to validate it; the stored settings keep the trimmed text
    // itself, not this array.
    final int[] portList = DirectConnectSettings.parsePorts(ports);

    if (portList == null) {
      throw new ValidationException("Invalid profiler port(s)", portsField);
    }

    // The cap applies to the parsed array length: 100 entries pass, while 101 are rejected with a
    // request to narrow the range.
    final int maxPortListSize = 100;
    if (portList.length > maxPortListSize) {
      throw new ValidationException("Port range is too wide. Please narrow it down to at most " + maxPortListSize + " ports.", portsField);
    }

    connection.setDirectSettings(new DirectConnectSettings(host, ports, reverseProxyPath));
  }
}
