/*
 * Builds a connection-wizard page with two path fields, one for 64-bit and one for 32-bit Java on
 * a remote host, and copies their text into and out of the host options of a Config through load
 * and save. Each field's button opens a remote file browser through chooseJavaExecutable from the
 * parent class. JavaFileFilterFactory narrows that browser to the Java launcher name for the
 * host's OS. A chosen path replaces the field text, while a cancelled browse leaves it unchanged.
 * The layout is built once in the constructor and getComponent returns that same component.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.broker.wizard.ConnectionSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.HostOs;
import com.alvero.v.ssh.PathSettings;

import java.io.File;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public class JavaPathOptionsPanel extends RemoteJavaPathOptions {
  @NotNull
  private final ShortcutInputPanel path32Field;
  @NotNull
  private final ShortcutInputPanel path64Field;
  @NotNull
  private final JComponent panel;

  /**
   * connSrc is captured by both button listeners, so the connection is read only when a button is
   * pressed, not when the page is built.
   */
  public JavaPathOptionsPanel(@NotNull final ServiceComponent context, @NotNull final ConnectionSource connSrc) {
    super(context);
    GridBuilder outer = new GridBuilder(1);

    GridBuilder fromIDE64Bit = new GridBuilder(1);
    path64Field = new ShortcutInputPanel();
    fromIDE64Bit.addLabel(SwingUtils.createLabelFor("Path to 64-bit Java on the remote host:{6}", path64Field));
    path64Field.setColumnWidth(10);
    path64Field.button.addActionListener(e -> {
      String fromStore = this.chooseJavaExecutable(path64Field.getText(), new JavaFileFilterFactory(), connSrc, "Choose 64-Bit Java Executable");
      if (fromStore != null) {
        path64Field.setText(fromStore);
      }

      // Runs whether or not a path was chosen, returning focus to the text field even after a
      // cancelled browse.
      SwingUtils2.focusComponent(path64Field.textField);
    });
    fromIDE64Bit.addComponent(path64Field)
        .withWidth(DpiScale.scale(0.5d));
    fromIDE64Bit.addLabel(SwingUtils2.createTextLabel("Optional path to 64-bit Java on the remote host."))
        .withWidth(DpiScale.scale(0.5d));
    fromIDE64Bit.addLabel(SwingUtils2.createTextLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    outer.addComponent(fromIDE64Bit.build());

    GridBuilder fromIDE32Bit = new GridBuilder(1);
    path32Field = new ShortcutInputPanel();
    fromIDE32Bit.addLabel(SwingUtils.createLabelFor("Path to 32-bit Java on the remote host:{3}", path32Field));
    path32Field.setColumnWidth(10);
    path32Field.button.addActionListener(e -> {
      String fromStore = this.chooseJavaExecutable(path32Field.getText(), new JavaFileFilterFactory(), connSrc, "Choose 32-Bit Java Executable");
      if (fromStore != null) {
        path32Field.setText(fromStore);
      }

      SwingUtils2.focusComponent(path32Field.textField);
    });
    fromIDE32Bit.addComponent(path32Field)
        .withWidth(DpiScale.scale(0.5d));
    fromIDE32Bit.addLabel(SwingUtils2.createTextLabel("Optional path to 32-bit Java on the remote host."))
        .withWidth(DpiScale.scale(0.5d));
    fromIDE32Bit.addLabel(SwingUtils2.createTextLabel("Profiler will ask to specify it, if it cannot be automatically found."));
    // The 32-bit group gets a small top inset, scaled for display density, to separate it from the
    // 64-bit group above.
    outer.addComponent(fromIDE32Bit.build()).insets.top = DpiScale.scale(2d);

    outer.layoutColumns();
    panel = outer.build();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void load(@NotNull Config v) {
    // Only the two path values are read here and written in save; save stores the text exactly as
    // typed, so an empty field is saved as an empty path.
    PathSettings pathSettings = v.getSshConfig().getHostOptions();
    path32Field.setText(pathSettings.getPath32());
    path64Field.setText(pathSettings.getPath64());
  }

  @Override
  public void save(@NotNull Config v) throws com.alvero.broker.wizard.ValidationException {
    v.getSshConfig().getHostOptions().setPath32(path32Field.getText());
    v.getSshConfig().getHostOptions().setPath64(path64Field.getText());
  }

  /**
   * Serves as the Function that chooseJavaExecutable expects: apply casts its argument to HostOs
   * and builds a new filter on each call.
   */
  private static class JavaFileFilterFactory implements Function {
    @NotNull
    public FileFilter createFilter(@Nullable2 HostOs os) {
      // Any value other than WINDOWS, including null, gets the non-Windows rule; for example, a
      // null OS accepts a file named "java" but not "java.exe".
      boolean onWindows = os == HostOs.WINDOWS;
      return new FileFilter() {
        @Override
        public boolean accept(File f) {
          // Directories always pass so the user can navigate into them, and file names are
          // compared ignoring case, so "JAVA.EXE" also matches on Windows.
          return f.isDirectory()
              || (onWindows && f.getName().equalsIgnoreCase("java.exe"))
              || (!onWindows && f.getName().equalsIgnoreCase("java"));
        }

        @Override
        public String getDescription() {
          if (onWindows) {
            return "Java executable (java.exe)";
          }
          else {
            return "Java executable (java)";
          }
        }
      };
    }

    @Override
    @NotNull
    public Object apply(@Nullable2 Object os) {
      return this.createFilter((HostOs)os);
    }
  }
}
