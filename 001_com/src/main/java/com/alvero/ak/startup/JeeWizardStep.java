/*
 * Final wizard step that shows setup instructions or a startup-script form for the server type
 * chosen in JeeWizardState.generator. The constructor builds one card per server type, keyed by
 * generator class name, and stores a PathField for every type that needs a script file.
 * applyOptions switches to the chosen card, fills each OptionCopyPanel with the agent command-line
 * option and records usage counts. checkOptions then validates the chosen file for script-based
 * types and generates the new startup script from it. Both rely on the same class-name and class
 * keys the constructor used.
 */
package com.alvero.ak.startup;

import com.alvero.ProductFlags;
import com.alvero.appserver.GenericServerConfig;
import com.alvero.appserver.IntegrationWizard;
import com.alvero.appserver.ScriptGenerator;
import com.alvero.appserver.TomEEPlaceholderScript;
import com.alvero.appserver.TomcatPlaceholderScript;
import com.alvero.ui.ActionButton;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.HelpText;
import com.alvero.ui.PathField;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.di.AppComponent2;
import com.alvero.statistics.UsageStatistics;
import com.alvero.cmdline.CommandLineBuilder;
import com.alvero.util2.AgentSettings;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.util2.Label;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wizard step for configuring profiling of J2EE applications.
 */
final class JeeWizardStep extends GuardedStep<JeeWizardState> {
  /**
   * Holds one card per server type, named by the generator's class name; applyOptions switches
   * cards with that same name.
   */
  @NotNull private final CardPanel cardPanel = new CardPanel();
  /**
   * Maps a script-based generator's class to its path field; entries exist only for generators
   * that take the fallback branch in the constructor.
   */
  @NotNull private final HashMap<Class<? extends ScriptGenerator>, PathField> pathFields = new HashMap<>();

  JeeWizardStep(@NotNull AppComponent2 appComponent) {
    // Every generator returned here gets exactly one card, so the server types offered elsewhere
    // must come from this same call for showCard to find a match.
    ScriptGenerator[] generators = IntegrationWizard.getServerTypes(ProductFlags.flagThree);
    Checks.checkNotNull(generators);
    for (final ScriptGenerator generator : generators) {
      // Running grid index passed as the second GridConstraints argument; it restarts at 0 for
      // every card.
      int i = 0;

      final JPanel panel;
      // Tomcat, TomEE and generic servers get instruction pages with a copyable option; every
      // other type falls through to the script-file form below.
      if (generator instanceof TomcatPlaceholderScript) {
        panel = createTomcatPage();
      } else if (generator instanceof TomEEPlaceholderScript) {
        panel = createTomEEPage();
      } else if (generator instanceof GenericServerConfig) {
        panel = createGenericPage();
      } else {
        panel = new JPanel(new GridBagLayout());
        panel.add(SwingUtils.createCaptionLabel("Server path"),
                  new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, Dimens.scaled(1.0), 0)));

        final PathField pathField = new PathField();
        // The listener captures this iteration's generator and pathField, so each card's browse
        // button filters by its own generator's file filter; the field changes only when the
        // dialog is confirmed.
        pathField.browseButton.addActionListener(event -> {
          FileDialogChooser chooser = new FileDialogChooser(
              FileDialogChooser.ChooserDirectory.OTHER_DIR,
              appComponent.getThreadPool(),
              appComponent.getRegistry(),
              appComponent.getEventManager()
          );
          chooser.setTitleText("Locate File");
          chooser.setSelectionMode(JFileChooser.FILES_ONLY);
          chooser.setFilters(generator.getFileFilter(), chooser.getChooser().getAcceptAllFileFilter());
          if (chooser.confirmOpen("Choose")) {
            pathField.setText(chooser.getChosenFile().getAbsolutePath());
          }
        });
        // Keyed by class, so a later generator of the same class replaces the earlier entry, and
        // checkOptions must look up with state.generator's class.
        pathFields.put(generator.getClass(), pathField);

        Label description = generator.description;
        if (description == null) {
          Checks.throwNpe();
        }

        // Label text is the description plus a trailing colon, keeping the description's icon, and
        // is attached to the path field's text field.
        panel.add(ComponentUtils.createLabelFromText(new Label(description.getText() + ":", description.getIcon()), pathField.textField),
                  new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
        panel.add(pathField, new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0)));

        // Only when the generator has location text: each newline-separated line becomes one entry
        // passed to addToggleButtons in a one-column grid.
        if (generator.location != null) {
          String[] lines = generator.location.split("\n");
          GridBuilder builder = new GridBuilder(1);
          SwingUtils.addToggleButtons(builder, null, lines);
          panel.add(builder.getPanel(), new GridConstraints(0, i++, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE));
        }

        panel.add(
            new HelpText("The chosen file will not be modified. A new file will be generated in the same directory."),
            new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.NORTHWEST, Fill.HORIZONTAL, new Insets(Dimens.scaled(1.5), 0, 3, 0))
        );
        // The only component here weighted in both directions with Fill.BOTH, so it takes the
        // leftover space and keeps the form at the top.
        panel.add(new JLabel(""),
                  new GridConstraints(0, i, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
      }
      // Runs for both branches, so instruction pages and script forms are registered under the
      // same naming scheme.
      cardPanel.addCard(generator.getClass().getName(), panel);
    }
  }

  @NotNull
  private static JPanel createTomcatPage() {
    // Grid indexes 0, 2, 3 and 8 leave gaps; GridBagLayout collapses empty rows, so only their
    // order matters.
    final JPanel panel = new JPanel(new GridBagLayout());

    panel.add(SwingUtils.createCaptionLabel("Steps to enable profiling in Tomcat service"),
              new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, Dimens.scaled(1.5), 0)));

    panel.add(new HelpText(
        "1. Run Tomcat's \"Configure Tomcat\" utility.\n" +
            "2. On tab \"Java\", add the following to \"Java Options:\"\n\n"),
              new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
    panel.add(new OptionCopyPanel(),
              new GridConstraints(0, 3, 1, 1, 1.0, 0.0, Position.NORTHWEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
    panel.add(new JLabel(""),
              new GridConstraints(0, 8, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    JPanel result = panel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  private static JPanel createTomEEPage() {
    // Same layout and grid indexes as the Tomcat page; only the heading and step text differ.
    final JPanel panel = new JPanel(new GridBagLayout());

    panel.add(SwingUtils.createCaptionLabel("Steps to enable profiling in TomEE service"),
              new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, Dimens.scaled(1.5), 0)));

    panel.add(new HelpText(
        "1. Run TomEE.exe service configuration utility.\n" +
            "2. On tab \"Java\", add the following to \"Java Options:\"\n\n"),
              new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
    panel.add(new OptionCopyPanel(),
              new GridConstraints(0, 3, 1, 1, 1.0, 0.0, Position.NORTHWEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
    panel.add(new JLabel(""),
              new GridConstraints(0, 8, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    JPanel result = panel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  private static JPanel createGenericPage() {
    // Uses a running index, so inserting a component shifts everything below it and the final
    // filler stays last.
    final JPanel panel = new JPanel(new GridBagLayout());
    int i = 0;
    panel.add(SwingUtils.createCaptionLabel("Instructions"),
              new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE)
    );
    panel.add(
        new JLabel("To enable profiling in your Java application, add the following JVM option:"),
        new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(10, 0, 0, 0))
    );
    panel.add(new OptionCopyPanel(),
              new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.NORTHWEST, Fill.HORIZONTAL, new Insets(Dimens.scaled(0.5), 0, 0, 0))
    );
    panel.add(new HelpText(
        "The way of adding the option depends on the application. This can be done:\n\n" +
            "- by editing the application's startup script\n" +
            "- by editing the application's configuration file\n" +
            "- via an administrative control panel, etc.\n\n" +
            "If you have difficulties in finding how to specify the JVM options for your application,\n" +
            "please consult its documentation.\n"
    ), new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(Dimens.scaled(1.0), 0, 0, 0)));
    panel.add(new JLabel(""),
              new GridConstraints(0, i, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0))
    );

    JPanel result = panel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    CardPanel result = cardPanel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  /**
   * Always accepts, so moving in either direction is never blocked here; file checks happen in
   * checkOptions instead.
   */
  @Nullable
  @Override
  public String validateStep(@NotNull JeeWizardState state, @NotNull Wizard.Direction direction) {
    return null;
  }

  @Nullable
  @Override
  public String checkOptions(@NotNull JeeWizardState state) {
    // A null generator is handed to Checks.throwNpe before any field is read.
    ScriptGenerator generator = state.generator;
    if (generator == null) {
      Checks.throwNpe();
    }

    // Counted before any validation, so an attempt that returns an error message is still recorded
    // as finished.
    UsageStatistics.getInstance().incrementCount("jeeWizard", "finished");
    // Instruction-page types need no input and fall straight through to return null.
    if (!(generator instanceof TomcatPlaceholderScript ||
          generator instanceof TomEEPlaceholderScript ||
          generator instanceof GenericServerConfig)) {

      PathField pathField = pathFields.get(generator.getClass());
      if (pathField == null) {
        Checks.throwNpe();
      }

      // Example: "/opt/srv/bin/start.sh" must be an existing regular file, and "/opt/srv/bin" must
      // be writable, because the new script is written beside it.
      String path = pathField.getText();
      if (path.isEmpty()) {
        return "Please specify " + generator.getDescription2();
      }
      File file = new File(path);
      if (!file.isFile()) {
        return "The specified file does not exist";
      }

      File directory = file.getParentFile();
      if (!FileUtils.isWritableDirectory(directory)) {
        return "You have no permissions to create file in " + directory.getAbsolutePath();
      }

      // Reached only when every check above passed; the field text is read again to build the File
      // handed to the generator.
      String script = IntegrationWizard.createStartupScript(generator, new File(pathField.getText()));
      Dialogs.showProductInfo(script);
    }

    // Null means the step is accepted; a non-null string is the message for the user.
    return null;
  }

  @Override
  public boolean applyOptions(@NotNull JeeWizardState state) {
    ScriptGenerator generator = state.generator;
    if (generator == null) {
      Checks.throwNpe();
    }

    // Uses the same class-name key the constructor gave addCard.
    cardPanel.showCard(generator.getClass().getName());

    // Agent options were rewritten by PortAddressStep.validateStep, so this text reflects the port
    // and listen choices made earlier.
    final String options = generator.agentOptions.joinOptions();
    // Walks every OptionCopyPanel under the card panel and updates only those whose isVisible is
    // true.
    SwingUtils.forEachComponent(cardPanel, OptionCopyPanel.class, component -> {
      if (component.isVisible()) {
        component.setOptionText(options, generator.settings);
      }
    });

    UsageStatistics stats = UsageStatistics.getInstance();
    // Records the chosen server type and settings name, plus nonDefaultOptions when the joined
    // options differ from StartupOptionsPanel.defaultOptions.
    stats.incrementCount("jeeWizard", generator.getDisplayName());
    stats.incrementCount("jeeWizard", generator.settings.getName());
    if (!options.equals(StartupOptionsPanel.defaultOptions)) {
      stats.incrementCount("jeeWizard", "nonDefaultOptions");
    }

    // Returns false in every case.
    return false;
  }

  /**
   * Read-only text field with a Copy button; the copied text is the field's trimmed content.
   */
  private static final class OptionCopyPanel extends JPanel {
    @NotNull private final JTextField optionField = SwingUtils.createTextField(5);

    public OptionCopyPanel() {
      super(new GridBagLayout());
      optionField.setEditable(false);
      add(optionField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL));
      add(
          new ActionButton(
              "Copy",
              event -> SwingUtils.copyToClipboard(ComponentUtils.getTrimmedText(optionField))
          ),
          new GridConstraints(0, 2, 1, 1, 0.0, 0.0, Position.EAST, Fill.NONE, new Insets(Dimens.scaled(0.25), 0, 0, 0))
      );
    }

    /**
     * Combines the agent path taken from settings with the option string into the full option
     * shown to the user.
     */
    private void setOptionText(String optionText, @NotNull AgentSettings settings) {
      optionField.setText(CommandLineBuilder.buildAgentOption(CommandLineBuilder.getAgentPath(settings), optionText));
    }
  }
}
