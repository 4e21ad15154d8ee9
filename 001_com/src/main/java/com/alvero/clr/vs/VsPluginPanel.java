/*
 * Swing panel that installs the Visual Studio extension either on every detected installation or
 * on one picked from a combo box. While the panel is being built, the installations field runs
 * vswhere.exe, parses its JSON output and sorts the entries newest first. The constructor lays out
 * the controls and disables them when that array is empty. getInstallAction returns a Runnable
 * that reads the radio buttons and the combo box, then runs VSIXInstaller inside a progress
 * dialog. It first runs a quiet uninstall of the plugin id, then one or two installs using the
 * pre-2022 or the current vsix file, and logs the value of a Counter fed with the exit codes.
 */
package com.alvero.clr.vs;

import com.google.gson.JsonSyntaxException;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Counter;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.CommandRunner;
import com.alvero.util2.Checks;
import com.alvero.util2.Version;
import com.alvero.util2.json.JsonUtil;
import com.alvero.util2.log.Log;
import com.alvero.tools.CommandLineBuilder;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VsPluginPanel extends JPanel {

    /**
     * Identifier passed to VSIXInstaller's /uninstall option before each install.
     */
    public static final String pluginId = "AlveRo.VSPlugin";

    private static final String noInstallationsMessage = "No Visual Studio 2017-2022 installations found";

    /**
     * Filled by field initialization, after super() and before the rest of the constructor body
     * runs. It is sorted newest first and is empty when vswhere output cannot be parsed.
     */
    private final @NotNull VsInstallation[] installations = findInstallations();

    private final @NotNull ItemComboBox<VsInstallation> versionCombo;
    private final @NotNull JRadioButton allVersionsButton;
    private final @NotNull JRadioButton specificVersionButton;
    private final @NotNull JTextField versionField;

    public VsPluginPanel() {
        super(new BorderLayout());

        GridBuilder main = new GridBuilder(1);

        // With no installations, a red error label heads the panel; the same condition later
        // disables the controls.
        if (installations.length == 0) {
            JLabel error = new JLabel(noInstallationsMessage);
            error.setForeground(Color.RED);
            main.addLabel(error);
            main.addGap();
        }

        GridBuilder versionsGrid = new GridBuilder(1);
        allVersionsButton = ComponentUtils.createRadioButton("Install on all Visual Studio versions");
        versionsGrid.addCompact(allVersionsButton);
        SwingUtils.addToggleButtons(versionsGrid, allVersionsButton,
            "Extension will be installed on all supported and installed Visual Studio versions.");
        main.addFill(versionsGrid.getPanel());

        GridBuilder singularVersionGrid = new GridBuilder(2);
        specificVersionButton = ComponentUtils.createRadioButton("Choose Visual Studio version:");
        singularVersionGrid.add(specificVersionButton).topInset(Dimens.COMPONENT_GAP.value);
        // Created empty and filled after layout from installations, which keeps their newest-first
        // order.
        versionCombo = SwingUtils.createListModel(new VsInstallation[0]);
        singularVersionGrid.addCompact(versionCombo).topInset(Dimens.COMPONENT_GAP.value).leftInset(ComponentUtils.getRadioButtonTextOffset(specificVersionButton));

        versionField = SwingUtils.createTextField(30);
        singularVersionGrid.addFill(versionField).topInset(Dimens.FIELD_GAP.value).leftInset(ComponentUtils.getRadioButtonTextOffset(specificVersionButton));
        main.addFill(singularVersionGrid.getPanel());

        main.addFiller();
        add(main.getPanel(), BorderLayout.CENTER);

        for (VsInstallation installation : installations) {
            versionCombo.addItem(installation);
        }

        // The path field is display-only: it starts disabled and receives the selected
        // installation's path from onVersionSelected.
        versionField.setEnabled(false);

        if (installations.length == 0) {
            allVersionsButton.setEnabled(false);
            specificVersionButton.setEnabled(false);
            versionCombo.setEnabled(false);
        }
        else {
            // The group makes the two radio buttons mutually exclusive. It is built only when
            // there is something to choose, with "all versions" selected by default; otherwise
            // neither button is selected.
            ButtonGroup signatureButtonGroup = new ButtonGroup();
            signatureButtonGroup.add(allVersionsButton);
            signatureButtonGroup.add(specificVersionButton);
            allVersionsButton.setSelected(true);
        }

        // Copies the chosen installation's path into the text field; a null selection leaves the
        // field unchanged.
        Runnable onVersionSelected = () -> {
            VsInstallation selectedItem = versionCombo.chosenItem();
            if (selectedItem != null) {
                versionField.setText(selectedItem.getInstallationPath());
            }
        };

        versionCombo.addActionListener((e) -> onVersionSelected.run());

        allVersionsButton.setFocusable(true);

        // Giving the combo box focus switches the mode to a specific version, so interacting with
        // the list implies that choice.
        versionCombo.addFocusListener(new FocusAdapter() {
            @Override public void focusGained(final FocusEvent e) {
                specificVersionButton.setSelected(true);
            }
        });

        // Runs once so the field shows the path of whatever the combo box already has selected,
        // before any combo box event fires.
        onVersionSelected.run();
    }

    @NotNull
    public Runnable getInstallAction() {
        // Fails before handing out an action when no installation exists, so install() can rely on
        // installations[0].
        if (installations.length == 0) {
            throw new FileAccessException(noInstallationsMessage);
        }
        return this::install;
    }

    private void install() {
        // select 2022 or later installation, if present
        boolean all = allVersionsButton.isSelected();
        VsInstallation pickedInstallation;
        String instanceIdOrWildcard;
        if (all) {
            // installations[0] is the newest entry after sorting; it supplies the VSIXInstaller
            // path, and no /instanceIds option is passed.
            pickedInstallation = installations[0];
            instanceIdOrWildcard = null;
        } else {
            pickedInstallation = versionCombo.chosenItem();
            if (pickedInstallation == null) {
                Checks.fail();
            }
            instanceIdOrWildcard = pickedInstallation.getInstanceId();
        }

        // The lambda writes exit codes into this holder because locals captured by a lambda must
        // be effectively final.
        Counter exitCodeHolder = new Counter();
        new ProgressDialog("Installing Extension for Visual Studio...", 0, (progressModel) -> {
            progressModel.setIndeterminate(true);
            progressModel.setDescription("Please wait, the installation may take up to a minute to complete...");

            // Uses the same instance filter as the install, removing any existing copy of the
            // plugin id first.
            runVsixInstaller(pickedInstallation, instanceIdOrWildcard, true, "/uninstall:" + pluginId); // ignore result for this
            // In all-versions mode, each vsix flavour is installed at most once, and only if a
            // matching installation exists. For example, one entry with isBefore2022 true and one
            // with it false run both installs, while two entries with it false run one install.
            if (all) {
                if (hasOldInstallations()) {
                    exitCodeHolder.add(runVsixInstaller(pickedInstallation, null, false, vsixPath(true)));
                }
                if (hasNewInstallations()) {
                    exitCodeHolder.add(runVsixInstaller(pickedInstallation, null, false, vsixPath(false)));
                }
            } else {
                // A single installation gets the vsix matching its isBefore2022 flag, targeted by
                // its instance id.
                exitCodeHolder.add(runVsixInstaller(pickedInstallation, instanceIdOrWildcard, false, vsixPath(pickedInstallation.isBefore2022())));
            }
        });

        Log.info("Visual Studio exitCode=" + exitCodeHolder.get());
    }

    private boolean hasOldInstallations() {
        return Arrays.stream(installations).anyMatch(VsInstallation::isBefore2022);
    }

    private boolean hasNewInstallations() {
        return Arrays.stream(installations).anyMatch(installation -> !installation.isBefore2022());
    }

    /**
     * Builds the command from the installation directory, adding /quiet and /instanceIds:<id> only
     * when asked, and putting the vsix path or option last. For example, quiet with id "abc" and
     * "/uninstall:AlveRo.VSPlugin" gives [<path>\Common7\IDE\VSIXInstaller.exe, /quiet,
     * /instanceIds:abc, /uninstall:AlveRo.VSPlugin]. Returns the process exit code.
     */
    private static int runVsixInstaller(@NotNull VsInstallation pickedInstallation, @Nullable String instanceIdOrWildcard, boolean quiet, @NotNull String vsixOrOptions) {
        List<String> command = new ArrayList<>();
        command.add(pickedInstallation.getInstallationPath() + "\\Common7\\IDE\\VSIXInstaller.exe");

        if (quiet) {
            command.add("/quiet");
        }
        if (instanceIdOrWildcard != null) {
            command.add("/instanceIds:" + instanceIdOrWildcard);
        }
        command.add(vsixOrOptions);
        return new CommandRunner(command.toArray(new String[0])).run().exitCode;
    }

    @NotNull
    private static String[] runVsWhere() {
        String vsWhereExe = CommandLineBuilder.getPath("vswhere.exe");
        // Requests JSON in UTF-8, including prerelease builds, for versions from 15.0 up to but
        // not including 18.0.
        CommandRunner.ProcessResult vswhereResult = new CommandRunner(vsWhereExe, "-format", "json", "-utf8", "-prerelease", "-version", "[15.0,18.0)").run();
        // The full output is logged so that the parse errors reported in findInstallations can
        // refer back to it.
        Log.info("vswhere output:\n" + vswhereResult.getOutputText());
        return vswhereResult.outputLines;
    }

    @NotNull
    private static VsInstallation[] findInstallations() {
        // Lines whose trimmed text starts with a "description" key are dropped, and the remaining
        // lines are joined with newlines before parsing.
        String jsonText = Arrays.stream(runVsWhere()).filter(l -> !l.trim().startsWith("\"description\":")).collect(Collectors.joining("\n"));
        VsInstallation[] answer;
        try {
            answer = JsonUtil.GSON.fromJson(jsonText, VsInstallation[].class);
        } catch (JsonSyntaxException e) {
            Log.error("Cannot parse vswhere output: " + e + ", the content has been logged - see above");
            return new VsInstallation[0];
        }
        // Gson returns null for empty input, for example when vswhere printed nothing; this case
        // also yields an empty array.
        if (answer == null) {
            Log.error("Cannot parse vswhere output, the content has been logged - see above");
            return new VsInstallation[0];
        }
        // newest version first
        Arrays.sort(answer, (o1, o2) -> {
            String v1 = o1.getInstallationVersion();
            String v2 = o2.getInstallationVersion();
            // The arguments are swapped (v2 against v1) so the array sorts descending by Version,
            // putting the newest entry at index 0.
            return new Version(v2).compareTo(new Version(v1));
        });
        return answer;
    }

    @NotNull
    private static String vsixPath(boolean isBeforeVS2022) {
        // Pre-2022 installations use a separate vsix file; both files are resolved through
        // CommandLineBuilder.getPath, the same way as vswhere.exe.
        return CommandLineBuilder.getPath(isBeforeVS2022 ? "AlveRo.VSPlugin.Pre2022.vsix" : "AlveRo.VSPlugin.vsix");
    }
}
