/*
 * Lets the user set optional paths to the 64-bit and 32-bit dotnet executables on a remote host.
 * Each path field has a browse button that calls chooseJavaPath with a file filter matching the
 * dotnet executable name for the remote OS. load fills both fields from the host-controller
 * options of a profile, and save writes the field texts back there.
 */
package com.alvero.ak.apps;

import com.alvero.di.AppComponent2;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.OsType;
import com.alvero.remote.SshConfig;
import com.alvero.remote.wizard.Accumulator;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PathField;
import com.alvero.ui.SwingUtils;

import java.io.File;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DotnetPathPanel extends RemoteJavaOptions {
  private final @NotNull PathField dotnet32Field, dotnet64Field;
  private final @NotNull JComponent panel;

  public DotnetPathPanel(@NotNull AppComponent2 app, @NotNull Accumulator wr) {
    super(app);

    // Uses a one-column outer grid. Each path field, its label and hints are built in a nested
    // grid that is added full width.
    GridBuilder gb = new GridBuilder(1);


     {
      GridBuilder g2 = new GridBuilder(1);


      dotnet64Field = new PathField();
      g2.add(ComponentUtils.createLabelFor("Path to 64-bit 'dotnet' executable on the remote host:{6}", dotnet64Field));

      dotnet64Field.setColumnWidth(10);
      // Browsing starts from the current text. A non-null choice replaces the text and a null one
      // keeps it; focus returns to the text field either way.
      dotnet64Field.button.addActionListener(
        e -> {
          String path = chooseJavaPath(dotnet64Field.getText(), new DotnetFilterFactory(), wr, "Choose 64-Bit dotnet executable");
          if (path != null) {
            dotnet64Field.setText(path);
          }
          SwingUtils.requestFocusSafely(dotnet64Field.textField);
        }
      );

      g2.addWide(dotnet64Field).padBottom(Dimens.scaled(.5));
      g2.add(createHint("Optional path to 64-bit 'dotnet' executable on the remote host.")).padBottom(Dimens.scaled(.5));
      g2.add(createHint("Profiler will ask to specify it, if it cannot be automatically found."));
      gb.addWide(g2.build());
    }

     {
      GridBuilder g2 = new GridBuilder(1);

      dotnet32Field = new PathField();
      g2.add(ComponentUtils.createLabelFor("Path to 32-bit 'dotnet' executable on the remote host:{3}", dotnet32Field));

      dotnet32Field.setColumnWidth(10);
      dotnet32Field.button.addActionListener(
        e -> {
          String path = chooseJavaPath(dotnet32Field.getText(), new DotnetFilterFactory(), wr, "Choose 32-Bit dotnet executable");
          if (path != null) {
            dotnet32Field.setText(path);
          }
          SwingUtils.requestFocusSafely(dotnet32Field.textField);
        }
      );

      g2.addWide(dotnet32Field).padBottom(Dimens.scaled(.5));
      g2.add(createHint("Optional path to 32-bit 'dotnet' executable on the remote host.")).padBottom(Dimens.scaled(.5));
      g2.add(createHint("Profiler will ask to specify it, if it cannot be automatically found."));
      // An extra scaled top inset of 2 separates the 32-bit group from the 64-bit group above it.
      gb.addWide(g2.build()).insets.top = Dimens.scaled(2);
    }

    // The trailing spacer keeps both groups at the top of the panel.
    gb.addVerticalSpacer();
    panel = gb.build();
  }

  /**
   * Maps a remote OS type to a file filter, so the chooser can match the executable name used on
   * that OS.
   */
  private static class DotnetFilterFactory implements Function<OsType, FileFilter> {

    public @NotNull FileFilter filterFor(@Nullable OsType type) {
      // A null or non-Windows type is treated as non-Windows and matches "dotnet".
      final boolean onWindows = type == OsType.WINDOWS;
      return new FileFilter() {
        @Override
        public boolean accept(File f) {
          // Directories are always accepted so the user can navigate. Names are compared ignoring
          // case, so "DOTNET.EXE" passes on Windows but not elsewhere.
          return f.isDirectory() || onWindows && f.getName().equalsIgnoreCase("dotnet.exe") || !onWindows && f.getName().equalsIgnoreCase("dotnet");
        }

        @Override
        public String getDescription() {
          return onWindows ? "dotnet.exe" : "dotnet";
        }
      };
    }

    @Override
    public @NotNull FileFilter apply(@Nullable OsType type) {
      return filterFor(type);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public void load(@NotNull ConnectionProfile profile) {
    SshConfig sp = profile.getHostController().getHostOptions();
    dotnet32Field.setText(sp.getDotnet32Path());
    dotnet64Field.setText(sp.getDotnet64Path());
  }

  @Override
  public void save(@NotNull ConnectionProfile profile) {
    // Both texts are stored unchanged, including empty ones.
    profile.getHostController().getHostOptions().setDotnet32Path(dotnet32Field.getText());
    profile.getHostController().getHostOptions().setDotnet64Path(dotnet64Field.getText());
  }

}
