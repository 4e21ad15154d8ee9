/*
 * Edits the paths to the 64-bit and 32-bit dotnet executables on a remote host, kept in the SSH
 * config's host options. The constructor builds two matching sections, each a text field with a
 * browse button, a hint and an explanation. The browse button opens a remote file chooser filtered
 * by DotnetFilterFactory. load copies the stored paths into the fields, and save writes the field
 * text back as typed without checking it.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.HostOs;
import com.alvero.v.ssh.PathSettings;
import com.alvero.broker.wizard.ConnectionSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.io.File;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public class DotnetPathPanel extends RemoteJavaPathOptions {
  @NotNull
  private final ShortcutInputPanel path32Field;
  @NotNull
  private final ShortcutInputPanel path64Field;
  @NotNull
  private final JComponent rootComponent;

  public DotnetPathPanel(@NotNull ServiceComponent settings, @NotNull ConnectionSource source) {
    super(settings);
    // root stacks the two sections in one column; panel is rebuilt for each section.
    var root = new GridBuilder(1);
    var panel = new GridBuilder(1);
    panel.addRow(SwingUtils.createLabelFor("Path to 64-bit 'dotnet' executable on the remote host:{6}", path64Field = new ShortcutInputPanel()));
    path64Field.setColumnWidth(10);
    // A chosen path replaces the field text only when the chooser returns non-null. Focus goes
    // back to the field even when the user cancels.
    path64Field.button.addActionListener(e -> {
      String path = chooseJavaExecutable(path64Field.getText(), new DotnetFilterFactory(), source, "Choose 64-Bit dotnet executable");
      if (path != null) {
        path64Field.setText(path);
      }
      SwingUtils2.focusComponent(path64Field.textField);
    });
    panel.addWideRow(path64Field).setGapAfter(DpiScale.scale(0.5));
    panel.addRow(SwingUtils2.createTextLabel("Optional path to 64-bit 'dotnet' executable on the remote host.")).setGapAfter(DpiScale.scale(0.5));
    panel.addRow(SwingUtils2.createTextLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    root.addWideRow(panel.getPanel());
    // The 64-bit section is already added to root, so the builder variable is reused for the
    // 32-bit section.
    panel = new GridBuilder(1);
    panel.addRow(SwingUtils.createLabelFor("Path to 32-bit 'dotnet' executable on the remote host:{3}", path32Field = new ShortcutInputPanel()));
    path32Field.setColumnWidth(10);
    path32Field.button.addActionListener(e -> {
      String path = chooseJavaExecutable(path32Field.getText(), new DotnetFilterFactory(), source, "Choose 32-Bit dotnet executable");
      if (path != null) {
        path32Field.setText(path);
      }
      SwingUtils2.focusComponent(path32Field.textField);
    });
    panel.addWideRow(path32Field).setGapAfter(DpiScale.scale(0.5));
    panel.addRow(SwingUtils2.createTextLabel("Optional path to 32-bit 'dotnet' executable on the remote host.")).setGapAfter(DpiScale.scale(0.5));
    panel.addRow(SwingUtils2.createTextLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    // The extra DPI-scaled top inset separates the second section from the first.
    root.addWideRow(panel.getPanel()).insets.top = DpiScale.scale(2.0);
    root.addFiller();
    this.rootComponent = root.getPanel();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return rootComponent;
  }

  @Override
  public void load(@NotNull Config config) {
    // Both fields are filled from the SSH config's host options, which this panel assumes are
    // present.
    PathSettings paths = config.getSshConfig().getHostOptions();
    path32Field.setText(paths.getDotnet32Path());
    path64Field.setText(paths.getDotnet64Path());
  }

  @Override
  public void save(@NotNull Config config) throws com.alvero.broker.wizard.ValidationException {
    config.getSshConfig().getHostOptions().setDotnet32Path(path32Field.getText());
    config.getSshConfig().getHostOptions().setDotnet64Path(path64Field.getText());
  }

  // Builds a file filter accepting the dotnet executable for the given host OS
  private static class DotnetFilterFactory implements Function<HostOs, FileFilter> {
    /**
     * Only HostOs.WINDOWS selects the Windows name; null or any other OS gets "dotnet".
     * Directories are always accepted so the user can browse into them. Names match
     * case-insensitively: on Windows "DOTNET.EXE" passes and "dotnet" does not.
     */
    public @NotNull FileFilter createFilter(@Nullable HostOs os) {
      boolean windows = os == HostOs.WINDOWS;
      return new FileFilter() {
        @Override
        public boolean accept(File f) {
          return f.isDirectory() ||
              windows && f.getName().equalsIgnoreCase("dotnet.exe") ||
              !windows && f.getName().equalsIgnoreCase("dotnet");
        }
        @Override
        public String getDescription() {
          return windows ? "dotnet.exe" : "dotnet";
        }
      };
    }

    /**
     * Delegates to createFilter so the factory can be passed wherever a Function from HostOs to
     * FileFilter is expected.
     */
    @Override
    public @NotNull FileFilter apply(@Nullable HostOs os) {
      return createFilter(os);
    }
  }
}
