package com.alvero.ak.allocation;

import com.alvero.actions.CloseSnapshotAction;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotManager;
import com.alvero.reference.FilterSpec;
import com.alvero.reference.ObfuscatorKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogPage;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.PathField;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class DeobfuscationSettingsPanel extends DialogPage {
  @NotNull
  private final AppComponent2 context;
  
  @NotNull
  private final Database snapshot;
  
  @NotNull
  private final ObfuscatorPanel panel;
  
  @NotNull
  private final SnapshotManager settingsStore;
  
  public DeobfuscationSettingsPanel(@NotNull AppComponent2 paramAppComponent2, @NotNull Database paramDatabase) {
    if (paramAppComponent2 == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramDatabase == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    super();
    this.context = paramAppComponent2;
    this.snapshot = paramDatabase;
    this.settingsStore = paramAppComponent2.getSessionRegistry();
    // The form starts from the filter currently in effect in the database, not from the value
    // saved in the settings store.
    this.panel = new ObfuscatorPanel(paramAppComponent2, paramDatabase.getState().getClock().getFilterSpec());
    setInitialFocus(this.panel.obfuscatorBox);
    add(this.panel, "Center");
  }
  
  @Override
  public void apply() {
    String str = this.panel.validateInput();
    if (str != null)
      throw new FileAccessException(str, null, () -> SwingUtils.requestFocusSafely(this.panel.logFileField)); 
    ObfuscatorKind obfuscatorKind = (ObfuscatorKind)this.panel.obfuscatorBox.getSelectedItem();
    if (obfuscatorKind == null)
      Checks.fail(); 
    FilterSpec filterSpec1 = new FilterSpec(obfuscatorKind, (obfuscatorKind != ObfuscatorKind.NONE) ? new File(this.panel.logFileField.getText()) : null);
    FilterSpec filterSpec2 = this.snapshot.getState().getClock().getFilterSpec();
    super.apply();
    // An unchanged selection ends apply here, after the page's own apply has run, with nothing
    // stored and no prompt.
    if (filterSpec2.equals(filterSpec1))
      return; 
    // When a controller is present, the new filter goes straight to the database and the settings
    // store is not written.
    if (this.snapshot.getController() != null) {
      this.snapshot.updateFilter(filterSpec1);
      return;
    } 
    File file = this.snapshot.requireFile();
    this.settingsStore.setDeobfuscator(file, filterSpec1);
    int i = Dialogs.showQuestionDialog("Deobfuscator settings have been changed.\n\nTo apply the change the snapshot must be reopened.\nPlease note that reopening will reset opened tabs.", "Sample App 2024.9-b159", new String[] { "Reopen Now", "Don't Reopen" }, 0);
    // A result of 0 matches the position of "Reopen Now" in the button array; any other result
    // leaves the snapshot open.
    if (i == 0) {
      CloseSnapshotAction.closeSnapshot(this.context.getSessionRegistry(), this.snapshot);
      // The close runs first, and the reopen is queued with invokeLater so that it starts only
      // after the current event, including this apply call, has finished.
      EventQueue.invokeLater(new ReopenSnapshotTask(this.context, file));
    } 
  }
  
  static final class ObfuscatorPanel extends JPanel {
    @NotNull
    final ItemComboBox<ObfuscatorKind> obfuscatorBox;
    
    @NotNull
    final PathField logFileField;
    
    public ObfuscatorPanel(@NotNull AppComponent2 param1AppComponent2, @NotNull FilterSpec param1FilterSpec) {
      if (param1AppComponent2 == null)
        throw new IllegalArgumentException("Parameter 1 must not be null"); 
      if (param1FilterSpec == null)
        throw new IllegalArgumentException("Parameter 2 must not be null"); 
      super(new GridBagLayout());
      add(new HelpText("If the profiled application was obfuscated, the profiler can automatically restore\nits original class, method and field names.\n"), new GridConstraints(0, 0, 2, 1, 0.0D, 0.0D, Position.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
      this.obfuscatorBox = SwingUtils.createComboBoxModel(new ObfuscatorKind[] { 
            ObfuscatorKind.NONE, ObfuscatorKind.ALLATORI, ObfuscatorKind.MCP, ObfuscatorKind.PROGUARD, ObfuscatorKind.RETRO_GUARD, ObfuscatorKind.YGUARD, ObfuscatorKind.ZKM });
      this.obfuscatorBox.setSelectedItem(param1FilterSpec.getObfuscator());
      SwingUtils.onComboSelectionChanged(this.obfuscatorBox, this::updateLogControls);
      this.obfuscatorBox.setRenderer(new TextCellRenderer()
          {
            protected void renderKind(@NotNull ObfuscatorKind param2ObfuscatorKind)
            {
              if (param2ObfuscatorKind == null)
                throw new IllegalArgumentException("Parameter 1 must not be null"); 
              setCellText(param2ObfuscatorKind.getName());
            }
            
            @Override
            protected void render(@NotNull Object param2Object) {
              if (param2Object == null)
                throw new IllegalArgumentException("Parameter 1 must not be null"); 
              renderKind((ObfuscatorKind)param2Object);
            }
          });
      add(ComponentUtils.createLabelFor("Obfuscator:{O}", this.obfuscatorBox), new GridConstraints(0, 1, 1, 1, 0.0D, 0.0D, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
      add(this.obfuscatorBox, new GridConstraints(1, 1, 1, 1, 1.0D, 0.0D, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
      this.logFileField = new PathField();
      File file = param1FilterSpec.getLogFile();
      // A spec without a log file sets the field's text to null; otherwise the file is shown
      // through FileUtils.toDisplayPath.
      this.logFileField.setText((file != null) ? FileUtils.toDisplayPath(file) : null);
      add(ComponentUtils.createLabelFor("Obfuscator log file:{f}", this.logFileField.textField), new GridConstraints(0, 2, 1, 1, 0.0D, 1.0D, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
      add(this.logFileField, new GridConstraints(1, 2, 1, 1, 1.0D, 0.0D, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
      this.logFileField.browseButton.addActionListener(paramActionEvent -> {
            FileDialogChooser fileDialogChooser = new FileDialogChooser(FileDialogChooser.ChooserDirectory.OBFUSCATOR_LOG_DIR, param1AppComponent2.getThreadPool(), param1AppComponent2.getRegistry(), param1AppComponent2.getEventManager());
            fileDialogChooser.setTitleText("Choose Log File Location");
            if (fileDialogChooser.showApproveDialog()) {
              File file1 = fileDialogChooser.getChosenFile();
              this.logFileField.setText(FileUtils.toDisplayPath(file1));
            } 
          });
      updateLogControls();
    }
    
    /**
     * Enables the path text field and the browse button for every selection except NONE; a null
     * selection also differs from NONE and enables them.
     */
    private void updateLogControls() {
      ObfuscatorKind obfuscatorKind = (ObfuscatorKind)this.obfuscatorBox.getSelectedItem();
      boolean bool = (ObfuscatorKind.NONE != obfuscatorKind);
      this.logFileField.textField.setEnabled(bool);
      this.logFileField.browseButton.setEnabled(bool);
    }
    
    /**
     * Returns an error message for the form, or null when it is acceptable. NONE needs no log
     * file; any other kind needs non-empty text naming an existing regular file. For example,
     * ProGuard with an empty field gives the "Please specify" message, and ProGuard with a
     * directory path gives the "does not exist" message.
     */
    public String validateInput() {
      ObfuscatorKind obfuscatorKind = (ObfuscatorKind)this.obfuscatorBox.getSelectedItem();
      if (ObfuscatorKind.NONE == obfuscatorKind)
        return null; 
      String str = this.logFileField.getText();
      if (str.isEmpty())
        return "Please specify path to the obfuscator log file"; 
      if (!(new File(str)).isFile())
        return "File " + StringUtils.quote(str) + " does not exist"; 
      return null;
    }
  }
  
  /**
   * Reopens the given snapshot file when run; it holds the context and the file so that the open
   * can be deferred onto the event queue after the close.
   */
  private static final class ReopenSnapshotTask implements Runnable {
    @NotNull
    private final AppComponent2 context;
    
    @NotNull
    private final File file;
    
    public ReopenSnapshotTask(@NotNull AppComponent2 param1AppComponent2, @NotNull File param1File) {
      if (param1AppComponent2 == null)
        throw new IllegalArgumentException("Parameter 1 must not be null"); 
      if (param1File == null)
        throw new IllegalArgumentException("Parameter 2 must not be null"); 
      this.context = param1AppComponent2;
      this.file = param1File;
    }
    
    @Override
    public void run() {
      OpenSnapshotAction.openSnapshot(this.context, this.file);
    }
  }
}
