/*
 * Metal file chooser whose constructor and installComponents adjust private superclass state that
 * is read by field name through FieldAccessor. The constructor sets each side of the superclass's
 * shrinkwrap insets to 4 pixels. After the components are installed, the file pane is enlarged to
 * at least nine lines of the label font, and the file name field is passed to FileChooserHelper.
 * Any of these field reads that returns null throws IllegalStateException.
 */
package com.alvero.laf.metal;

import com.alvero.ui.FileChooserHelper;
import com.alvero.util2.Checks;
import com.alvero.util2.FieldAccessor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

import org.jetbrains.annotations.NotNull;

public final class FileChooserUI2 extends MetalFileChooserUI{
  public static ComponentUI createUI(@NotNull JComponent c){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return new FileChooserUI2((JFileChooser)c);
  }

  public FileChooserUI2(@NotNull JFileChooser filechooser){
    super(filechooser);

    if(filechooser==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    int margins = 4;
    // Changes the Insets object the superclass keeps rather than replacing it, so the superclass
    // sees the new margins.
    Insets insets = getShrinkwrapInsets();

    insets.top = margins;
    insets.left = margins;
    insets.bottom = margins;
    insets.right = margins;
  }

  public void installComponents(JFileChooser fc){
    super.installComponents(fc);

    JComponent filePane = getFilePane();

    Font font = UIManager.getFont("Label.font");
    // A missing Label.font goes to Checks.fail before the font metrics are taken.
    if(font==null){
      Checks.fail();
    }

    FontMetrics fm = filePane.getFontMetrics(font);

    double fontHeight = fm.getHeight();

    Dimension preferredSize = filePane.getPreferredSize();

    // Make the file pane at least 9 lines high
    double delta = 9 - preferredSize.height / fontHeight;

    // Panes that are already at least 9 lines tall keep their preferred size unchanged.
    if(delta>0){
      preferredSize.height += delta * fontHeight;

      filePane.setPreferredSize(preferredSize);
    }

    // Runs after super.installComponents, which has created the field read here.
    FileChooserHelper.configureFileNameField(getFileNameField());
  }

  @NotNull
  private Insets getShrinkwrapInsets(){
    // Reads MetalFileChooserUI's private field by name from this instance.
    Insets insets = (Insets)FieldAccessor.readField(MetalFileChooserUI.class,"shrinkwrap",this);
    if(insets==null) throw new IllegalStateException("Method must not return null");
    return insets;
  }

  @NotNull
  private JComponent getFilePane(){
    JComponent panel = (JComponent)FieldAccessor.readField(MetalFileChooserUI.class,"filePane",this);
    if(panel==null) throw new IllegalStateException("Method must not return null");
    return panel;
  }

  @NotNull
  private JTextField getFileNameField(){
    JTextField field = (JTextField)FieldAccessor.readField(MetalFileChooserUI.class,"fileNameTextField",this);
    if(field==null) throw new IllegalStateException("Method must not return null");
    return field;
  }
}
