/*
 * Sets the JFileChooser.appBundleIsTraversable client property to "always" on a Swing file
 * chooser; the FileChooserDialog overload fetches its chooser and delegates to the JFileChooser
 * one.
 */
package com.alvero.ae.filechooser;

import com.alvero.annotations.NotNull;
import com.alvero.ui.FileChooserDialog;

import javax.swing.JFileChooser;

public final class FileChooserSupport {
  public static void setAppBundleTraversable(@NotNull FileChooserDialog fileChooserDialog) {
    setAppBundleTraversable(fileChooserDialog.getChooser());
  }

  public static void setAppBundleTraversable(@NotNull JFileChooser fileChooser) {
    fileChooser.putClientProperty("JFileChooser.appBundleIsTraversable", "always");
  }
}
