/*
 * Provides a Swing panel where the user picks whether the IDE uses its default plugin directories
 * or a custom one they name. Both the choice and the last custom path are stored in the preference
 * store under keys suffixed with the installer's identifier, and they preset the panel the next
 * time it opens. getChoice returns null for the default option, which tells the installer to
 * search the usual locations. Otherwise it returns the validated directory.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.di.AppComponent2;
import com.alvero.prefs.ConfigFlag;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MacSupport;
import com.alvero.ui.PathField;
import com.alvero.ui.Position;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.util2.FileAccessException;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PluginDirectoryPanel extends ChoicePanel {
  @NotNull
  private final JRadioButton defaultDirButton;
  @NotNull
  private final JRadioButton customDirButton;
  @NotNull
  private final ConfigFlag useDefaultDirSetting;
  /**
   * The text part is prefilled from recentDirSetting, and the button opens a directory chooser;
   * both are enabled only while the custom option is selected.
   */
  @NotNull final PathField dirField;
  @NotNull
  final PreferenceEntry recentDirSetting;
  
  
  public PluginDirectoryPanel(@NotNull final PluginInstaller pluginInstaller) {
    super(pluginInstaller);
    
    String ideFullName = pluginInstaller.getName();
    
    dirField = new PathField();
    // Only the width is fixed at 350 pixels; the field keeps its own preferred height.
    dirField.setPreferredSize(new Dimension(350, dirField.getPreferredSize().height));
    
    final AppComponent2 context = pluginInstaller.context;
    final PreferenceStore registry = context.getRegistry();
    
    // The chooser's directory kind comes from the installer, and the field text changes only when
    // the user confirms the dialog. On the flagTwo platform, bundles are made traversable before
    // the dialog is shown.
    dirField.button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        FileDialogChooser chooser = new FileDialogChooser(pluginInstaller.getDirectoryKind(), context.getThreadPool(), registry,
            context.getEventManager());
        chooser.setTitleText("Choose " + ideFullName + " Plugin Directory");
        chooser.resetFilters();
        if (AgentSettings.flagTwo) MacSupport.FileChoosers.setBundlesTraversable(chooser);
        
        if (chooser.confirmOpen("Choose")) {
          dirField.setText(chooser.getChosenFile().getAbsolutePath());
        }
      }
    });
    
    add(dirField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL));
    
    // For identifier X the key is "ide-integration.recent-dir.X", so each installer remembers its
    // own last custom path.
    this.recentDirSetting = new PreferenceEntry(registry, "ide-integration.recent-dir." + pluginInstaller.getIdentifier());
    dirField.setText(this.recentDirSetting.getValue());
    
    final JPanel dirChoosePanel = new JPanel(new GridBagLayout());
    dirChoosePanel.add(dirField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL));
    
    defaultDirButton = ComponentUtils.createRadioButton(ideFullName + " uses default plugins directory");
    customDirButton = ComponentUtils.createRadioButton(ideFullName + " is configured to use the non-standard plugins directory:");
    
    ButtonGroup bg = new ButtonGroup();
    bg.add(defaultDirButton);
    bg.add(customDirButton);
    // The flag defaults to true, so on first use the default-directory option is selected.
    this.useDefaultDirSetting = new ConfigFlag(registry, "ide-integration.use-default-dir." + pluginInstaller.getIdentifier(), true);
    if (this.useDefaultDirSetting.get())
      defaultDirButton.setSelected(true);
    else
      customDirButton.setSelected(true);
    
    ActionListener buttonListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        update();
      }
    };
    defaultDirButton.addActionListener(buttonListener);
    customDirButton.addActionListener(buttonListener);
    
    // Called once after the stored selection is applied, so the path field's enabled state already
    // matches that selection when the panel appears.
    update();
    
    add(defaultDirButton, new GridConstraints(0, 0, 2, 1, 1.0, 0.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
    
    String defaultDirNote = "Plugin will be installed for all installed and supported " + ideFullName + " versions.";
    StateLabel defaultDirNoteLabel = new StateLabel();
    defaultDirNoteLabel.setFont(FontDerivation.getDefaultFont());
    defaultDirNoteLabel.setStyledText(defaultDirNote, Style.MUTED_TEXT);
    add(defaultDirNoteLabel, new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Position.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));
    
    add(new JLabel(""), new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Position.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));
    
    add(customDirButton, new GridConstraints(0, 2, 2, 1, 1.0, 0.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
    add(dirChoosePanel, new GridConstraints(0, 3, 2, 1, 1.0, 0.0, Position.CENTER, Fill.BOTH, new Insets(0, 20, 5, 0)));
    add(new JLabel(""), new GridConstraints(0, 4, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    dirField.setText(this.recentDirSetting.getValue());
  }
  
  @Nullable
  protected File resolveDirectory() {
    if (defaultDirButton.isSelected()) {
      useDefaultDirSetting.set(true);
      return null; // just use heuristics
    }
    
    String path = dirField.getText();
    if (path.isEmpty()) throw new FileAccessException("Please specify directory");
    
    File dir = new File(path);
    if (!dir.isDirectory()) throw new FileAccessException("The specified directory does not exist");
    
    useDefaultDirSetting.set(false);
    // Example: a custom path "/opt/plugins" that exists stores the flag false and the recent dir
    // "/opt/plugins", and returns that File.
    recentDirSetting.setValue(path);
    
    return dir;
  }
  
  private void update() {
    // The listener on both radio buttons calls this, so the field follows every change of
    // selection.
    boolean enabled = customDirButton.isSelected();
    dirField.button.setEnabled(enabled);
    dirField.textField.setEnabled(enabled);
  }
  
  @Override
  @Nullable
  protected Object getChoice() {
    // Returns null for the default option or a directory File for the custom one, and may throw
    // FileAccessException on bad input.
    return resolveDirectory();
  }
}
