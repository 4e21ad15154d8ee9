/*
 * Implements the options page as two path fields, one for 64-bit Java and one for 32-bit Java on
 * the remote host. Each field has a browse button that opens the inherited remote chooser,
 * starting from the field's current text. loadFrom and saveTo copy both paths between the fields
 * and the profile's SSH config.
 */
package com.alvero.ak.apps;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PathField;
import com.alvero.ui.SwingUtils;
import com.alvero.remote.wizard.Accumulator;
import com.alvero.di.AppComponent2;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.OsType;
import com.alvero.remote.SshConfig;

import java.io.File;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteJavaPathsPanel extends RemoteJavaOptions {
  @NotNull
  private final PathField path32BitField;
  @NotNull
  private final PathField path64BitField;
  @NotNull
  private final JComponent component;

  public RemoteJavaPathsPanel(@NotNull final AppComponent2 context,
                              @NotNull final Accumulator accumulator) {
    super(context);
    GridBuilder result = new GridBuilder(1);

    GridBuilder line2 = new GridBuilder(1);
    this.path64BitField = new PathField();
    line2.add(ComponentUtils.createLabelFor("Path to 64-bit Java on the remote host:{6}", this.path64BitField));
    path64BitField.setTextColumns(10);
    // A null result from the chooser, such as after a cancel, a missing profile or a failed
    // connect, leaves the text unchanged. Focus returns to the text field in every case.
    path64BitField.browseButton.addActionListener(e -> {
      final String s = this.chooseJavaPath(this.path64BitField.getText(),
                                           new JavaFileFilterFunction(),
                                           accumulator,
                                           "Choose 64-Bit Java Executable");
      if (s != null) {
        this.path64BitField.setText(s);
      }
      SwingUtils.requestFocusSafely(path64BitField.textField);
    });
    line2.addFilled(path64BitField).setBottomInset(Dimens.gap(0.5D));
    line2.add(createHintLabel("Optional path to 64-bit Java on the remote host."))
      .setBottomInset(Dimens.gap(0.5D));
    line2.add(createHintLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    result.addFilled(line2.build());

    GridBuilder line3 = new GridBuilder(1);
    this.path32BitField = new PathField();
    line3.add(ComponentUtils.createLabelFor("Path to 32-bit Java on the remote host:{3}", this.path32BitField));
    path32BitField.setTextColumns(10);
    path32BitField.browseButton.addActionListener(e -> {
      final String s =
        this.chooseJavaPath(this.path32BitField.getText(), new JavaFileFilterFunction(), accumulator,
                            "Choose 32-Bit Java Executable");
      if (s != null) {
        this.path32BitField.setText(s);
      }
      SwingUtils.requestFocusSafely(path32BitField.textField);
    });
    line3.addFilled(this.path32BitField).setBottomInset(Dimens.gap(0.5D));
    line3.add(createHintLabel("Optional path to 32-bit Java on the remote host."))
      .setBottomInset(Dimens.gap(0.5D));
    line3.add(createHintLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    // The top inset separates the 32-bit block from the 64-bit block above it.
    result.addFilled(line3.build()).insets.top = Dimens.gap(2D);

    result.addFiller();
    this.component = result.build();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    final JComponent c = this.component;
    // Throws IllegalStateException rather than returning null.
    if (c == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return c;
  }

  @Override
  public void loadFrom(@NotNull ConnectionProfile profile) {
    final SshConfig config = profile.getSession().getSshConfig();
    // Loading overwrites both fields with the config's values.
    path32BitField.setText(config.getJava32Path());
    path64BitField.setText(config.getJava64Path());
  }

  @Override
  public void saveTo(@NotNull ConnectionProfile profile) {
    // The field text is stored as is, including an empty string.
    profile.getSession().getSshConfig().setJava32Path(this.path32BitField.getText());
    profile.getSession().getSshConfig().setJava64Path(this.path64BitField.getText());
  }

  private static class JavaFileFilterFunction implements Function<OsType, FileFilter> {
    @NotNull
    public FileFilter apply(@Nullable final OsType osType) {
      // A null OS counts as not Windows. Directories are always accepted so the user can navigate.
      // Files match "java.exe" on Windows and "java" elsewhere, ignoring case.
      final boolean windows = osType == OsType.WINDOWS;
      return new FileFilter() {
        @Override
        public boolean accept(File f) {
          return f.isDirectory() || (windows && f.getName().equalsIgnoreCase("java.exe")) ||
                 (!windows && f.getName().equalsIgnoreCase("java"));
        }

        @Override
        public String getDescription() {
          return windows ? "Java executable (java.exe)" : "Java executable (java)";
        }
      };
    }
  }
}
