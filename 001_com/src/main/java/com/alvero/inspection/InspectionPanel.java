/*
 * Abstract Swing panel for one inspection: a subclass supplies its option controls, result content
 * and the inspection work, and this class lays them out, stores option values in the project
 * preference store under keys of the form "inspections.<settingsGroup>.<name>", and runs the work
 * on a background thread. Pressing Enter in a numeric field calls validateOptions, which checks
 * numeric inputs and copies the filter checkbox into ignoreFiltered, and then startInspection.
 * startInspection calls runInspection off the event thread and posts the final status and label
 * back onto it. The controller is told of each state change so it can refresh its tree and
 * buttons.
 */
package com.alvero.inspection;

import com.alvero.actions.FiltersAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.NumberedThread;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.support.AppException;
import com.alvero.support.SnapshotException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionButton;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextField;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class InspectionPanel extends JPanel implements InspectionView {
  @NotNull
  protected final Database snapshot;
  /**
   * Middle segment of every preference key the option classes build; group "x" with name
   * "min-waste-bytes" gives "inspections.x.min-waste-bytes".
   */
  private final String settingsGroup;
  /**
   * Filled once in the constructor from createOptions and walked by validateOptions.
   */
  private final Option[] options;
  
  protected static final @NotNull String initialMessage = "Run inspection to see the results";
  protected final @NotNull ServiceComponent project;
  protected final @NotNull IconSet settings;
  private JPanel optionsPanel;
  private final @NotNull InspectionPanel2 controller;
  private final @NotNull String title;
  /**
   * Written only by validateOptions and read when the worker thread calls runInspection, so a run
   * uses the last validated value, false before any validation.
   */
  private boolean ignoreFiltered;
  
  /**
   * NOT_CALCULATED after construction, IN_PROGRESS when startInspection begins, then STOPPED or
   * COMPLETED from the event-thread callback at the end of a run.
   */
  public @NotNull Status status;
  /**
   * Assigned on the worker thread from runInspection's result; left unchanged when runInspection
   * throws AppException.
   */
  public int matchCount;
  
  public static enum Status {
    NOT_CALCULATED, IN_PROGRESS, COMPLETED, STOPPED
  }
  
  /**
   * Labeled text field whose text is kept as a localized preference; subclasses override
   * validateValue to reject values.
   */
  public class NumericOption implements Option {
    private final JPanel panel;
    private final TextField textField;
    public NumericOption(String name, int defaultValue, /* nullable */ String suffix, String settingName) {
      panel = new JPanel(new GridBagLayout());
      panel.add(new JLabel(name),
                new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 0)));
      textField = new TextField(
              new LocalizedString(project.getRegistry(), "inspections." + settingsGroup + "." + settingName,
                                  new String[]{Integer.toString(defaultValue)}),
              null);
      // Width is at least 6 columns, or one more than the default's digit count: default 1024
      // gives max(6, 5) = 6, default 1234567 gives 8.
      textField.setColumns(Math.max(6, Integer.toString(defaultValue).length() + 1));
      // If validateOptions throws, startInspection is never reached, so an invalid value blocks
      // the run.
      textField.getEditor().registerKeyboardAction(event -> {
        validateOptions();
        startInspection(true);
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
      panel.add(textField,
                new GridConstraints(1, 0, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 5, 0, 0)));
      if (suffix != null) {
        panel.add(new JLabel(suffix),
                  new GridConstraints(2, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
      }
    }
    @Override
    public final JComponent getControl() {
      return panel;
    }
    /**
     * Null means the value is accepted; a non-null string is the error message validateOptions
     * raises.
     */
    protected String validateValue(int value) {
      return null;
    }
    /**
     * Throws NumberFormatException for empty or non-numeric text; validateOptions turns that into
     * "Value must be a number".
     */
    public final int getIntValue() {
      return Integer.parseInt(textField.getText());
    }
  }
  
  /**
   * Checkbox bound to a boolean preference plus a button running FiltersAction; validateOptions
   * copies its state into ignoreFiltered.
   */
  public final class FilterOption implements Option {
    private final JPanel panel;
    private final JCheckBox checkBox;

    public FilterOption() {
      this("ignore-filtered-classes", "Ignore objects of filtered classes{e}", false);
    }
    
    public FilterOption(String name, String title, boolean defaultValue) {
      checkBox = SwingUtils.createCheckBox(title);
      PreferenceStore prefs = project.getRegistry();
      String prefName = "inspections." + settingsGroup + "." + name;
      BooleanPreference pref = new BooleanPreference(prefs, prefName, defaultValue);
      CheckBoxBinder.bindCheckBoxWithoutCallback(checkBox, pref);
      panel = new JPanel(new GridBagLayout());
      panel.add(checkBox,
                new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE));
      panel.add(ActionButton.createButton("Edit filters...", new FiltersAction(project.getFilterManager(), project.getSaver(), 
                                                                              project.getRegistry())),
                new GridConstraints(1, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE, new Insets(0, 5, 0, 0)));
    }
    @Override
    public JComponent getControl() {
      return panel;
    }

    public boolean isChecked() {
      return checkBox.isSelected();
    }
  }

  /**
   * Same checkbox and preference binding as FilterOption but without the button; validateOptions
   * skips it, so a subclass must read isChecked itself.
   */
  public final class BooleanOption implements Option {
    private final @NotNull JPanel panel;
    private final @NotNull JCheckBox checkBox;

    public BooleanOption(String name, String title, boolean defaultValue) {
      checkBox = SwingUtils.createCheckBox(title);
      PreferenceStore prefs = project.getRegistry();
      String prefName = "inspections." + settingsGroup + "." + name;
      BooleanPreference pref = new BooleanPreference(prefs, prefName, defaultValue);
      CheckBoxBinder.bindCheckBoxWithoutCallback(checkBox, pref);
      panel = new JPanel(new GridBagLayout());
      panel.add(checkBox,
                new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE));
    }
    @Override
    public JComponent getControl() {
      return panel;
    }

    public boolean isChecked() {
      return checkBox.isSelected();
    }
  }

  /**
   * Default of 1024 bytes; any value below 1 is rejected.
   */
  public class MinWasteOption extends NumericOption {
    public MinWasteOption() {
      super("Minimum memory waste, bytes:", 1024, null, "min-waste-bytes");
    }
    @Override
    protected String validateValue(int value) {
      if (value < 1) {
        return "The value must be 1 or bigger";
      }
      return null;
    }
  }
  
  public class ArrayLengthOption extends NumericOption {
    public ArrayLengthOption(int defaultLength) {
      super("Show arrays with at least ", defaultLength, " elements", "min-array-length");
      // Checked after super because the super call must come first, so the field already exists
      // when a non-positive default throws.
      Preconditions2.requirePositive(defaultLength);
    }
    @Override
    protected String validateValue(int value) {
      if (value < 1) {
        return "The value must be 1 or bigger";
      }
      return null;
    }
  }
  
  /**
   * Each option contributes exactly one component to the options panel.
   */
  public interface Option {
    public JComponent getControl();
  }
  
  public InspectionPanel(@NotNull ServiceComponent project, @NotNull String title, @NotNull Database snapshot,
                         @NotNull String settingsGroup, @NotNull InspectionPanel2 controller)
  {
    super(new GridBagLayout());
    if (project == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (settingsGroup == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    // project and settingsGroup are assigned before createOptions runs below because the option
    // constructors read both to build preference keys.
    this.project = project;
    this.settings = project.getIconSet();
    this.title = title;
    this.controller = controller;
    this.status = Status.NOT_CALCULATED;
    this.snapshot = snapshot;
    this.settingsGroup = settingsGroup;
    // Called during construction, so a subclass override runs before that subclass's own field
    // initializers.
    options = createOptions();
    // With no options the options panel is never built and getOptionsPanel returns null; otherwise
    // each option gets index i and a trailing empty label follows.
    if (options.length != 0) {
      JPanel panel = new JPanel(new GridBagLayout());
      for (int i = 0; i < options.length; ++i) {
        panel.add(options[i].getControl(),
                  new GridConstraints(0, i, 1, 1, 0, 0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 10, 10)));
      }
      panel.add(new JLabel(), new GridConstraints(options.length, 1, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE));
      optionsPanel = panel;
    }
    // Also a subclass hook called during construction; its result is wrapped together with the
    // runtime class before being added.
    JComponent content = createContent();
    content = ActionDispatcher.wrap(content, getClass());
    add(content, new GridConstraints(0, 3, 2, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
  }

  public final @NotNull String getTitle() {
    String result = title;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  
  public final @NotNull String getNonNullTitle() {
    String result = getTitle();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  
  /**
   * Returns the started worker thread; the button and tree updates happen before it starts.
   */
  public final Thread startInspection(boolean stopCheckBoxSelected) {
    status = Status.IN_PROGRESS;
    controller.refreshTree();
    controller.setRunning(true);
    controller.updateButtons();
    // The hash code in the thread name tells apart threads of different panels.
    Thread thread = new NumberedThread("YJP-InspectionThread-" + hashCode()) {
      @Override
      public void run() {
        TitledScrollPane task = createTask();
        try {
          reportProgress(task);
          final long t0 = System.currentTimeMillis();
          // Reads ignoreFiltered at run time, not at the moment startInspection was called.
          matchCount = runInspection(ignoreFiltered);
          final long t1 = System.currentTimeMillis();
          Logger2.info("inspection \"" + title + "\": " + (t1 - t0) + " ms");
        } catch (AppException e) {
          // OK
        } finally {
          // Runs in finally, so status and label are settled even when runInspection throws.
          EventQueue.invokeLater(() -> {
            // A run counts as stopped when the controller's running flag was cleared while it
            // worked.
            boolean stopped = !controller.isRunning();
            task.setLabelText(stopped ? "Inspection has been stopped" : getEmptyMessage());
            status = stopped ? Status.STOPPED : Status.COMPLETED;
            controller.refreshTree();
            // When false, the running flag is left set, and the controller decides when to clear
            // it.
            if (stopCheckBoxSelected) {
              controller.setRunning(false);
            }
            controller.updateButtons();
          });
        }
      }
    };
    thread.start();
    return thread;
  }

  protected @NotNull String getEmptyMessage() {
    return "Nothing matching the criteria found";
  }
  
  /**
   * Resets ignoreFiltered first, so a panel without a FilterOption always runs with false.
   */
  protected final void validateOptions() {
    ignoreFiltered = false;
    for (Option option : options) {
      if (option instanceof NumericOption) {
        final NumericOption numericOption = (NumericOption) option;
        String error;
        try {
          // Parse failures and any exception from validateValue both land in the catch below.
          error = numericOption.validateValue(numericOption.getIntValue());
        } catch (Exception e) {
          error = "Value must be a number";
        }
        if (error != null) {
          final JComponent finalControl = SwingUtils2.findFocusTarget(option.getControl());
          // The callback selects this inspection and focuses the bad field, so the error can lead
          // the user back to it.
          throw new SnapshotException(error, null, () -> {
            controller.selectInspection(this);
            SwingUtils2.focusComponent(finalControl);
          });
        }
      }
      if (option instanceof FilterOption) {
        // With several FilterOptions the last one in the array wins.
        ignoreFiltered = ((FilterOption) option).isChecked();
      }
    }
  }
  
  protected abstract @NotNull JComponent createContent();
  protected abstract @NotNull TitledScrollPane createTask();
  protected abstract @NotNull String getDescription();
  /**
   * Runs on the worker thread and returns the number of matches stored in matchCount.
   */
  protected abstract int runInspection(boolean ignoreFiltered);

  /**
   * Label updates are posted to the event thread with the current percent, since progress events
   * may arrive on another thread.
   */
  private void reportProgress(final TitledScrollPane task) {
    final AnalysisProgress progress = AnalysisProgress.create();
    progress.setRunner(controller.getRunner());
    progress.addListener(event -> EventQueue.invokeLater(() -> task.setLabelText("Analyzing... " + progress.getPercent() + "%")));
  }

  /*nullable*/
  public final JPanel getOptionsPanel() {
    // Null when createOptions returned an empty array.
    return optionsPanel;
  }
  
  protected abstract Option[] createOptions();
}
