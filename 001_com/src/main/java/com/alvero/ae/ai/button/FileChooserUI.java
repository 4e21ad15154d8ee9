/*
 * File-chooser UI on Metal that sets the chooser's outer margins to 4 pixels, enlarges the file
 * list to show at least nine rows, and styles the file-name field. It reaches the parent's private
 * fields by name through reflection. The shrinkwrap change therefore happens in the constructor,
 * while the file-pane and text-field changes happen only after super.installComponents has created
 * those components.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.Preconditions2;
import com.alvero.support.FieldAccess;
import com.alvero.ui.TextFieldStyler;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

import com.alvero.annotations.NotNull;

public final class FileChooserUI extends MetalFileChooserUI {
    public static ComponentUI createUI(@NotNull JComponent c) {
        return new FileChooserUI((JFileChooser) c);
    }

    public FileChooserUI(@NotNull JFileChooser filechooser) {
        super(filechooser);

        // The Insets object read from the parent is changed in place, so the parent sees the new
        // margins without the field being reassigned.
        Insets shrinkwrap = getShrinkwrap();
        int margin = 4;
        shrinkwrap.top = margin;
        shrinkwrap.left = margin;
        shrinkwrap.bottom = margin;
        shrinkwrap.right = margin;
    }

    @Override
    public void installComponents(JFileChooser fc) {
        super.installComponents(fc);

        JComponent filePane = getFilePane();

        // ensure the file list shows at least this many rows
        int minRows = 9;
        // The row height comes from the Label.font default, which must be present in UIManager.
        FontMetrics fm = filePane.getFontMetrics(Preconditions2.requireNonNull(UIManager.getFont("Label.font")));
        double rowHeight = fm.getHeight();
        Dimension size = filePane.getPreferredSize();
        // Example: a height of 100 with 16-pixel rows is 6.25 rows, so hDelta is 2.75 and the
        // height grows by 44 to 144, which is exactly nine rows.
        double hDelta = minRows - size.height / rowHeight;
        if (hDelta > 0) {
            size.height = (int) (size.height + hDelta * rowHeight);
            filePane.setPreferredSize(size);
        }

        JTextField ourTextField = getFileNameTextField();
        TextFieldStyler.apply(ourTextField);
    }

    @NotNull
    private Insets getShrinkwrap() {
        return (Insets) FieldAccess.getField(MetalFileChooserUI.class, "shrinkwrap", this);
    }

    @NotNull
    private JComponent getFilePane() {
        return (JComponent) FieldAccess.getField(MetalFileChooserUI.class, "filePane", this);
    }

    @NotNull
    private JTextField getFileNameTextField() {
        return (JTextField) FieldAccess.getField(MetalFileChooserUI.class, "fileNameTextField", this);
    }
}
