/*
 * Swing panel that installs the Visual Studio extension either without naming an instance, using
 * the newest installation's installer, or for one installation chosen from a list. Installations
 * are found once, while the panel is built, by running vswhere, stripping description lines,
 * parsing the JSON with Gson and sorting newest first. The constructor lays out two radio buttons,
 * a combo box and a disabled path field. createInstaller then returns a Runnable that reads the
 * radio choice and runs VSIXInstaller.exe in a background task. If nothing is found, every control
 * is disabled and createInstaller throws.
 */
package com.alvero.clr.vs;

import com.google.gson.JsonSyntaxException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.tools.CommandBuilder;
import com.alvero.support.JsonConfig;
import com.alvero.support.PortHolder;
import com.alvero.support.SnapshotException;
import com.alvero.support.ToolProcess;
import com.alvero.support.VersionKey;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class VsExtensionPanel extends JPanel {
  private static final String NO_INSTALLATIONS_MESSAGE = "No Visual Studio 2022-2026 installations found";

  /**
   * Field initializers run before the constructor body, so the vswhere query finishes before any
   * control exists; the result is never null and is empty when the query or parse fails.
   */
  @NotNull private final VsInstallation[] installations = loadInstallations();
  @NotNull private final TypedComboBox<VsInstallation> versionComboBox;
  @NotNull private final JRadioButton installAllRadio;
  @NotNull private final JRadioButton chooseVersionRadio;
  @NotNull private final JTextField instanceIdField;

  public VsExtensionPanel() {
    super(new BorderLayout());

    GridBuilder lines = new GridBuilder(1);

    // The red warning row is added only when no installation was found.
    if (installations.length == 0) {
      JLabel header = new JLabel(NO_INSTALLATIONS_MESSAGE);
      header.setForeground(Color.RED);
      lines.addLabel(header);
      lines.endLine();
    }

    {
      GridBuilder line = new GridBuilder(1);
      installAllRadio = SwingUtils.createRadioButton("Install on all Visual Studio versions");
      line.add(installAllRadio);
      SwingUtils2.addCheckGroup(line, installAllRadio, "Extension will be installed on all supported and installed Visual Studio versions.");
      lines.addStretched(line.build());
    }

    {
      GridBuilder line = new GridBuilder(2);
      chooseVersionRadio = SwingUtils.createRadioButton("Choose Visual Studio version:");
      line.addLeading(chooseVersionRadio).setWidth(DpiScale.GAP.SIZE);
      // Starts empty; it is filled from installations once the grid is built.
      versionComboBox = SwingUtils2.createListModel(new VsInstallation[0]);
      line.add(versionComboBox).setWidth(DpiScale.GAP.SIZE).setIndent(SwingUtils.getRadioButtonTextOffset(chooseVersionRadio));
      // The selection listener writes the chosen installation path here, and the field stays
      // disabled, so it only displays text.
      instanceIdField = SwingUtils2.createSizedTextField(30);
      line.addStretched(instanceIdField).setWidth(DpiScale.FIELD.SIZE).setIndent(SwingUtils.getRadioButtonTextOffset(chooseVersionRadio));
      lines.addStretched(line.build());
    }

    lines.endGrid();

    add(lines.build(), BorderLayout.CENTER);

    for (VsInstallation i : installations)
      versionComboBox.addItem(i);

    instanceIdField.setEnabled(false);
    // With nothing found, no button group is made and neither radio is selected; otherwise the two
    // radios become exclusive and install-all is the default.
    if (installations.length == 0) {
      installAllRadio.setEnabled(false);
      chooseVersionRadio.setEnabled(false);
      versionComboBox.setEnabled(false);
    } else {
      ButtonGroup group = new ButtonGroup();
      group.add(installAllRadio);
      group.add(chooseVersionRadio);
      installAllRadio.setSelected(true);
    }

    // Copies the selected installation's path into the text field, and does nothing when no entry
    // is selected, as with an empty list.
    Runnable x = () -> {
      VsInstallation i = versionComboBox.getSelected();
      if (i != null)
        instanceIdField.setText(i.getInstallationPath());
    };
    versionComboBox.addActionListener(event -> x.run());
    installAllRadio.setFocusable(true);

    // Focusing the list switches to single-version mode, so clicking it needs no separate click on
    // its radio.
    versionComboBox.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        chooseVersionRadio.setSelected(true);
      }
    });

    // Run once so the field shows the path of any entry selected before a listener event fires.
    x.run();
  }

  @NotNull
  public Runnable createInstaller() {
    // Fails before returning anything, so a caller cannot obtain an installer when no installation
    // exists.
    if (installations.length == 0)
      throw new SnapshotException(NO_INSTALLATIONS_MESSAGE);

    return this::runInstall;
  }

  private void runInstall() {
    // The radio state is read when the Runnable runs, not when createInstaller was called.
    boolean installAll = installAllRadio.isSelected();

    VsInstallation i;
    String instanceId;
    if (installAll) {
      // Index 0 is the newest installation after sorting; with a null instance id no /instanceIds
      // argument is passed.
      i = installations[0];
      instanceId = null;
    } else {
      // Fails if the list has no selection.
      i = Preconditions2.requireNonNull(versionComboBox.getSelected());
      instanceId = i.getInstanceId();
    }

    // Serves only as a holder for the installer's exit code, written inside the task and read for
    // logging below.
    PortHolder p = new PortHolder();

    new BackgroundTask("Installing Extension for Visual Studio...", 0, indicator -> {
      indicator.setIndeterminate(true);
      indicator.setMessage("Please wait, the installation may take up to a minute to complete...");

      if (installAll) {
        p.setExitCode(runVsixInstaller(i, null, false, getVsixPath()));
      } else {
        p.setExitCode(runVsixInstaller(i, instanceId, false, getVsixPath()));
      }
    });

    Logger2.info("Visual Studio exitCode=" + p.getExitCode());
  }

  private static int runVsixInstaller(@NotNull VsInstallation i, @Nullable2 String instanceId, boolean silentOutput, @NotNull String vsixPath) {
    List<String> args = new ArrayList<>();
    // For example, path C:\VS, instance abc and silentOutput false give
    // [C:\VS\Common7\IDE\VSIXInstaller.exe, /instanceIds:abc, vsixPath].
    args.add(i.getInstallationPath() + "\\Common7\\IDE\\VSIXInstaller.exe");
    if (silentOutput)
      args.add("/quiet");
    if (instanceId != null)
      args.add("/instanceIds:" + instanceId);
    args.add(vsixPath);
    return new ToolProcess(args).run().exitCode;
  }

  @NotNull
  private static String[] queryVswhere() {
    // Asks for JSON in UTF-8, includes prerelease builds and keeps versions from 17.0 up to but
    // not including 19.0.
    String command = CommandBuilder.resolve("vswhere.exe");

    ToolProcess.ProcessResult result = new ToolProcess(command,
      "-format", "json",
      "-utf8",
      "-prerelease",
      "-version",
      "[17.0,19.0)"
    ).run();
    // Logs the raw output so that later parse errors can refer to it.
    Logger2.info("vswhere output:\n" + result.getOutput());
    return result.lines;
  }

  @NotNull
  private static VsInstallation[] loadInstallations() {
    // Works line by line: any line whose trimmed text begins with "description": is dropped, and
    // the rest are rejoined with newlines before parsing.
    String output = Arrays.stream(queryVswhere())
      .filter(line -> !line.trim().startsWith("\"description\":"))
      .collect(Collectors.joining("\n"));

    VsInstallation[] installations;

    try {
      installations = JsonConfig.COMPACT_GSON.fromJson(output, VsInstallation[].class);
    } catch (JsonSyntaxException e) {
      Logger2.error("Cannot parse vswhere output: " + e + ", the content has been logged - see above");
      return new VsInstallation[0];
    }

    // Gson returns null for empty input, for example when vswhere printed nothing.
    if (installations == null) {
      Logger2.error("Cannot parse vswhere output, the content has been logged - see above");
      return new VsInstallation[0];
    }

    // newest version first
    Arrays.sort(installations, (o1, o2) -> {
      String version1 = o1.getInstallationVersion();
      String version2 = o2.getInstallationVersion();
      return new VersionKey(version2).compareWith(new VersionKey(version1));
    });

    return installations;
  }

  @NotNull
  private static String getVsixPath() {
    // Resolves the bundled VSIX file by name in the same way as vswhere.exe.
    return CommandBuilder.resolve("AlveRo.VSPlugin.vsix");
  }
}
