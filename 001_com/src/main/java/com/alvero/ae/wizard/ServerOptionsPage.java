/*
 * Final wizard page that shows how to attach the profiling agent to the chosen server. The
 * constructor builds one card per platform profile, named after the profile's class. Tomcat, TomEE
 * and generic servers get instruction cards with a copyable agent option; every other profile gets
 * a file-picker card, and its path field is kept in pathFields under the profile class.
 * loadOptions switches to the card for the target's profile, fills the agent command from the
 * profile's options and settings, and reports usage events. generateFile later reads the kept path
 * field, checks the chosen file and passes it to AgentOptions.integrateServer.
 */
package com.alvero.ae.wizard;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requireNotEmpty;
import static com.alvero.ui.DpiScale.scale;
import static com.alvero.ui.SwingUtils.createLabelFromSpec;
import static com.alvero.ui.SwingUtils.getTrimmedText;
import static com.alvero.ui.SwingUtils2.addCheckGroup;
import static com.alvero.ui.SwingUtils2.copyToClipboard;
import static com.alvero.ui.SwingUtils2.createMediumLabel;
import static com.alvero.ui.SwingUtils2.createSizedTextField;
import static com.alvero.ui.SwingUtils2.forEachOf;

import com.alvero.ProfilerConfig;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.appserver.AgentOptions;
import com.alvero.appserver.ConfigProfile;
import com.alvero.appserver.GenericServer;
import com.alvero.appserver.TomEEOption;
import com.alvero.appserver.TomcatOption;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.CpuArch;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.MnemonicText;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WrappedText;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class ServerOptionsPage extends AbstractWizardStep<LaunchTarget> {
  /**
   * Holds one page per profile, keyed by class name; loadOptions finds the page by the same name.
   */
  @NotNull private final PageSwitcher cardPanel = new PageSwitcher();
  /**
   * Written only for profiles that get a file-picker card, and read back in generateFile with the
   * same key; a second profile of the same class would replace the earlier entry.
   */
  @NotNull private final HashMap<Class<? extends ConfigProfile>, ShortcutInputPanel> pathFields = new HashMap<>();

  ServerOptionsPage(@NotNull final ServiceComponent service) {
    // The platform must offer at least one profile, or construction fails inside requireNotEmpty.
    for (final ConfigProfile profile : requireNotEmpty(AgentOptions.getProfiles(ProfilerConfig.PLATFORM))) {
      final JPanel panel;
      // Branch order decides the card type; the final branch catches every profile that is not a
      // Tomcat, TomEE or generic server.
      if (profile instanceof TomcatOption) {
        panel = buildTomcatPanel();
      } else if (profile instanceof TomEEOption) {
        panel = buildTomEEPanel();
      } else if (profile instanceof GenericServer) {
        panel = buildManualPanel();
      } else {
        int rowCount = 0;
        panel = new JPanel(new GridBagLayout());
        panel.add(
            createMediumLabel("Server path"),
            new GridConstraints(0, rowCount++, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, scale(1.0), 0)));
        final ShortcutInputPanel pathField = new ShortcutInputPanel();
        // The chooser accepts files only and opens at the profile's default location with the
        // accept-all filter; the field changes only when the user confirms the dialog.
        pathField.button.addActionListener(event -> {
          FileChooserDialog dialog =
              new FileChooserDialog(FileChooserDialog.ChooserMode.OTHER_DIR, service.getOwner(), service.getRegistry(), service.getEq());
          dialog.setDialogTitle("Locate File");
          dialog.setSelectionMode(JFileChooser.FILES_ONLY);
          dialog.setStartLocation(profile.getDefaultLocation(), dialog.getChooser().getAcceptAllFileFilter());
          if (dialog.confirm("Choose")) {
            pathField.setText(dialog.getSelectedFile().getAbsolutePath());
          }
        });
        // Kept so that generateFile can find this field again from the target profile's class.
        pathFields.put(profile.getClass(), pathField);
        // The profile must carry a description; its text plus a colon labels the path field, and
        // its mnemonic is kept.
        final MnemonicText path = requireNonNull(profile.description);
        panel.add(
            createLabelFromSpec(new MnemonicText(path.getText() + ":", path.getMnemonic()), pathField.textField),
            new GridConstraints(0, rowCount++, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
        panel.add(
            pathField, new GridConstraints(0, rowCount++, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0)));

        // Only profiles with a location hint get this block; each newline-separated line of the
        // hint is passed on as a separate entry.
        if (profile.locationHint != null) {
          final String[] lines =
              profile.locationHint.split("\n");
          final GridBuilder builder = new GridBuilder(1);
          addCheckGroup(builder, null, lines);
          panel.add(
              builder.getPanel(),
              new GridConstraints(
                  0,
                  rowCount++,
                  1,
                  1,
                  0,
                  0,
                  Anchor.WEST,
                  Fill.NONE));
        }

        // Tells the user that the chosen file is left as is and a new file is written next to it,
        // which is why generateFile checks write access on the parent directory.
        panel.add(
            new WrappedText(
                "The chosen file will not be modified. A new file will be generated in the same directory."),
            new GridConstraints(
                0,
                rowCount++,
                1,
                1,
                1,
                0,
                Anchor.NORTHWEST,
                Fill.HORIZONTAL,
                new Insets(scale(1.5), 0, 3, 0)));

        // Empty label in the final row (rowCount is not incremented here) used as filler below the
        // content.
        panel.add(
            new JLabel(""), new GridConstraints(0, rowCount, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
      }
      // The class name used here must match the name loadOptions passes to showPage.
      cardPanel.addPage(profile.getClass().getName(), panel);
    }
  }

  @NotNull
  private static JPanel buildTomcatPanel() {
    final JPanel result = new JPanel(new GridBagLayout());
    result.add(
        createMediumLabel("Steps to enable profiling in Tomcat service"),
        new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, scale(1.5), 0)));
    result.add(
        new WrappedText("1. Run Tomcat's \"Configure Tomcat\" utility."
            + "\n2. On tab \"Java\", add the following to \"Java Options:\"\n\n"),
        new GridConstraints(0, 2, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

    // Left empty here; loadOptions fills it with the agent option for the chosen profile.
    result.add(
        new CommandPanel(),
        new GridConstraints(0, 3, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

    result.add(
        new JLabel(""), new GridConstraints(0, 8, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    return result;
  }

  @NotNull
  private static JPanel buildTomEEPanel() {
    // Same layout as the Tomcat card, differing only in the heading and the first instruction
    // step.
    final JPanel result = new JPanel(new GridBagLayout());
    result.add(
        createMediumLabel("Steps to enable profiling in TomEE service"),
        new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, scale(1.5), 0)));
    result.add(
        new WrappedText("1. Run TomEE.exe service configuration utility."
            + "\n2. On tab \"Java\", add the following to \"Java Options:\"\n\n"),
        new GridConstraints(0, 2, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

    result.add(
        new CommandPanel(),
        new GridConstraints(0, 3, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

    result.add(
        new JLabel(""), new GridConstraints(0, 8, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    return result;
  }

  @NotNull
  private static JPanel buildManualPanel() {
    final JPanel result = new JPanel(new GridBagLayout());
    int rowCount = 0;
    result.add(createMediumLabel("Instructions"), new GridConstraints(0,
            rowCount++, 1, 1, 1, 0, Anchor.WEST,
            Fill.NONE));
    result.add(
        new JLabel("To enable profiling "
                + "in your Java application, add the following JVM option:"),
        new GridConstraints(
            0,
            rowCount++,
            1,
            1,
            1,
            0,
            Anchor.WEST,
            Fill.HORIZONTAL,
            new Insets(10, 0, 0, 0)));
    // Each instruction card owns its own CommandPanel, so loadOptions reaches all of them through
    // forEachOf rather than through a single field.
    result.add(
        new CommandPanel(),
        new GridConstraints(
            0,
            rowCount++,
            1,
            1,
            1,
            0,
            Anchor.NORTHWEST,
            Fill.HORIZONTAL,
            new Insets(scale(0.5), 0, 0, 0)));
    result.add(
        new WrappedText("The way of adding the option depends on the application. This can be done:"
            + "\n\n- by editing the application's startup script"
            + "\n- by editing the application's configuration file"
            + "\n- via an administrative control panel, etc."
            + "\n\nIf you have difficulties in finding how to specify the JVM options for your application,"
            + "\nplease consult its documentation.\n"),
        new GridConstraints(0, rowCount++, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(scale(1.0), 0, 0, 0)));
    result.add(
        new JLabel(""), new GridConstraints(0, rowCount, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    return result;
  }

  @Override
  @NotNull
  public final JComponent getComponent() {
    return cardPanel;
  }

  /**
   * Nothing is checked when leaving this page; the path checks for file-picker profiles happen in
   * generateFile.
   */
  @Override
  @Nullable2
  public String validateOptions(@NotNull final LaunchTarget target, @NotNull final WizardPanel.Direction direction) {
    return null;
  }


  @Override
  @Nullable2
  public String generateFile(@NotNull final LaunchTarget target) {
    final ConfigProfile profile = requireNonNull(target.profile);
    // Reported before any check below, so the event is sent even when this method returns an error
    // message.
    ActionDispatcher.getInstance().report("jeeWizard", "finished");
    // Instruction-card profiles need no file here; the user applies the shown option by hand.
    if (profile instanceof TomcatOption) {
      // nothing to do
    } else if (profile instanceof TomEEOption) {
      // nothing to do
    } else if (profile instanceof GenericServer) {
      // nothing to do
    } else {
      // The target profile's class must have been one of the constructor's file-picker profiles;
      // otherwise the lookup returns null and requireNonNull fails.
      final ShortcutInputPanel field = requireNonNull(pathFields.get(profile.getClass()));
      final String filePath = field.getText();
      // The checks run in order: an empty path asks for the profile's file description, a path
      // that is not an existing regular file is rejected, and the parent directory must allow new
      // files because the generated file is written there.
      if (filePath.isEmpty()) {
        return "Please specify " + profile.getFileDescription();
      }
      final File selectedFile = new File(filePath);
      if (!selectedFile.isFile()) {
        return "The specified file does not exist";
      }
      final File targetDir = selectedFile.getParentFile();
      if (!FileUtils.canCreateFiles(targetDir)) {
        return "You have no permissions to create file in " + targetDir.getAbsolutePath();
      }
      // The result of integrateServer is shown as an information message, and the method then
      // returns null, meaning no error message.
      Dialogs.showInformationMessage(AgentOptions.integrateServer(profile, new File(field.getText())));
    }
    return null;
  }

  @Override
  public boolean loadOptions(@NotNull final LaunchTarget target) {
    final ConfigProfile profile = requireNonNull(target.profile);
    // Shows the card that the constructor registered under this profile's class name.
    cardPanel.showPage(profile.getClass().getName());
    final String options = profile.options.toOptionString();
    // Every CommandPanel in the switcher is visited, but only those that report themselves visible
    // get the command built from the option string and the profile's CPU architecture setting.
    forEachOf(cardPanel, CommandPanel.class, panel -> {
      if (panel.isVisible()) {
        panel.showCommand(options, profile.settings);
      }
    });
    final ActionDispatcher actionDispatcher = ActionDispatcher.getInstance();
    actionDispatcher.report("jeeWizard", profile.getId());
    actionDispatcher.report("jeeWizard", profile.settings.getName());
    // An extra event is reported when the option string differs from
    // StartupOptionsPanel.defaultOptions.
    if (!options.equals(StartupOptionsPanel.defaultOptions)) {
      actionDispatcher.report("jeeWizard", "nonDefaultOptions");
    }
    return false;
  }

  /**
   * Read-only field holding the agent JVM option, next to a Copy button that puts the trimmed
   * field text on the clipboard.
   */
  private static final class CommandPanel extends JPanel {
    @NotNull private final JTextField commandField = createSizedTextField(5);

    public CommandPanel() {
      super(new GridBagLayout());
      commandField.setEditable(false);
      add(
          commandField,
          new GridConstraints(
              0,
              1,
              1,
              1,
              1.0,
              0,
              Anchor.WEST,
              Fill.HORIZONTAL));
      final ActionButton copy =
          new ActionButton(
              "Copy", event -> copyToClipboard(getTrimmedText(commandField)));
      add(
          copy,
          new GridConstraints(
              0,
              2,
              1,
              1,
              0,
              0,
              Anchor.EAST,
              Fill.NONE,
              new Insets(scale(0.25), 0, 0, 0)));
    }

    /**
     * Combines the agent path for the given architecture with the option string, which includes
     * entries such as listen=all written by NetworkOptionsPage to the same profile options.
     */
    private void showCommand(final String options, @NotNull final CpuArch cpuArch) {
      commandField.setText(CommandBuilder.buildAgentOption(CommandBuilder.getAgentPath(cpuArch), options));
    }
  }
}
