/*
 * Sets the Swing client property JFileChooser.appBundleIsTraversable to always on a file chooser.
 * The FileDialogChooser overload unwraps its JFileChooser and delegates, and both methods reject
 * null with IllegalArgumentException before touching the chooser.
 */
package com.alvero.ak.filechooser;

import com.alvero.ui.FileDialogChooser;

import javax.swing.JFileChooser;

import org.jetbrains.annotations.NotNull;

public final class FileChooserSupport {
    public static void setBundlesTraversable(@NotNull FileDialogChooser chooser) {
        if (chooser == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setAppBundleTraversable(chooser.getChooser());
    }

    public static void setAppBundleTraversable(@NotNull JFileChooser chooser) {
        if (chooser == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        chooser.putClientProperty("JFileChooser.appBundleIsTraversable", "always");
    }
}
