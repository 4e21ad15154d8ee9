/*
 * Base Swing panel for one inspection over a Database: subclasses supply the option controls, the
 * main component, the result reporter and the inspection itself. The constructor builds an options
 * row from createOptions and places the main component. A run normally goes applyOptions, which
 * validates number fields and reads the ignore-filtered flag, then startInspection, which sets
 * IN_PROGRESS, calls runInspection on a named background thread and, back on the event queue, sets
 * COMPLETED or STOPPED depending on whether the host is still running. Option values persist in
 * the project's preference store under "inspections.<inspectionId>.<subKey>" keys.
 */
package com.alvero.ak.inspections;

import com.alvero.actions.EditFiltersAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionButton;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterField;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Position;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.InternalException;
import com.alvero.util2.log.Log;
import com.alvero.NamedThread;
import com.alvero.prefs.ConfigFlag;
import com.alvero.settings.ConfigStringList;
import com.alvero.registry.PreferenceStore;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for a panel of a specific inspection
 */
public abstract class InspectionPanel extends JPanel implements Inspectable {
  protected @NotNull final Database context;
  private final String inspectionId;
  /**
   * Built once in the constructor; applyOptions walks it in creation order.
   */
  private final Option[] options;
  protected @NotNull final AppComponent2 project;
  protected @NotNull final IconSet profile;
  /**
   * Stays null when createOptions returns an empty array, so getOptionsPanel can return null.
   */
  private JPanel optionsPanel;
  private @NotNull final String title;
  private @NotNull final InspectionPanel2 host;
  /**
   * Written by applyOptions and read once by the inspection thread when it starts.
   */
  private boolean ignoreFilteredClasses;
  /**
   * NOT_CALCULATED until the first run; afterwards set on the calling thread and on the event
   * queue.
   */
  public @NotNull State state;
  /**
   * Set on the inspection thread; keeps its previous value if runInspection throws.
   */
  public int resultCount;

  protected static final @NotNull String PROMPT_TEXT = "Run inspection to see the results";

  public interface Option {
    public JComponent getComponent();
  }

  public enum State {
    NOT_CALCULATED, IN_PROGRESS, COMPLETED, STOPPED
  }

  public InspectionPanel(@NotNull AppComponent2 project, @NotNull String title, @NotNull Database context,
      @NotNull String inspectionId, @NotNull InspectionPanel2 host) {
    super(new GridBagLayout());
    this.project = project;
    this.profile = project.getThreadPool();
    this.title = title;
    this.host = host;
    this.state = State.NOT_CALCULATED;
    this.context = context;
    this.inspectionId = inspectionId;
    // createOptions runs here, after project and inspectionId are assigned, because the option
    // constructors read both to reach the preference store and build their keys.
    this.options = createOptions();
    if (options.length != 0) {
      JPanel optionsPanel = new JPanel(new GridBagLayout());
      // Option i goes in grid cell index i, with 10-pixel bottom and right insets.
      for (int i = 0; i < options.length; i++) {
        optionsPanel.add(
          options[i].getComponent(),
          new GridConstraints(0, i, 1, 1, 0.0D, 0.0D, Position.NORTHWEST, Fill.NONE,
                              new Insets(0, 0, 10, 10)));
      }
      // Trailing empty label with weight 1.0 takes the spare space so the options stay packed to
      // the north-west.
      optionsPanel.add(new JLabel(),
                       new GridConstraints(options.length, 1, 1, 1, 1.0D, 0.0D, Position.NORTHWEST, Fill.NONE));
      this.optionsPanel = optionsPanel;
    }
    // The main component is registered with UsageStatistics under the concrete subclass, and
    // weights 1.0/1.0 with Fill.BOTH let it fill the panel.
    add(UsageStatistics.withClassName(createMainComponent(), getClass()),
      new GridConstraints(0, 3, 2, 1, 1.0D, 1.0D, Position.CENTER, Fill.BOTH));
  }

  public final @NotNull String getTitle() {
    final String title = this.title;
    if (title == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return title;
  }

  public final @NotNull String getTitleOrThrow()
  {
    String title = getTitle();
    if (title == null)
      throw new IllegalStateException("Method must not return null");
    return title;
  }

  /**
   * Host updates happen synchronously before the thread starts, so the tree shows IN_PROGRESS at
   * once; the returned thread has already been started.
   */
  public final Thread startInspection(boolean calledFromStartButton) {
    state = State.IN_PROGRESS;
    host.repaintTree();
    host.setRunning(true);
    host.updateButtons();
    // hashCode in the name tells apart threads of different panels.
    Thread thread = new NamedThread("YJP-InspectionThread-" + this.hashCode()) {
      @Override
      public void run() {
        PanelWrapper reporter = createReporter();
        try {
          // The progress listener is attached before the work begins so percentages reach the
          // reporter during the run.
          reportProgress(reporter);
          long t = System.currentTimeMillis();
          resultCount = runInspection(ignoreFilteredClasses);
          Log.trace("inspection " + "\"" + title + "\"" + ": " + (System.currentTimeMillis() - t) + " ms");
        } catch (InternalException ex) {
          return;
        } finally {
          // UI changes are posted to the event queue because this code runs on the inspection
          // thread.
          EventQueue.invokeLater(() -> {
            // A run counts as stopped when the host's running flag was cleared before this task
            // executes; for example, after a stop, state becomes STOPPED and the reporter gets
            // "Inspection has been stopped".
            boolean stopped = !host.isRunning();
            reporter.showMessage(stopped ? "Inspection has been stopped" : getEmptyMessage());
            state = stopped ? State.STOPPED : State.COMPLETED;
            host.repaintTree();
            // Runs not started from the start button leave the host's running flag for their
            // caller to clear.
            if (calledFromStartButton)
              host.setRunning(false);
            host.updateButtons();
          });
        }
      }
    };
    thread.start();
    return thread;
  }

  /**
   * Default text passed to the reporter after a run that was not stopped; subclasses may override
   * it.
   */
  protected @NotNull String getEmptyMessage() {
    return "Nothing matching the criteria found";
  }

  /**
   * Stops at the first invalid NumberOption by throwing FileAccessException, whose callback
   * selects this inspection and focuses the bad field; for example, "abc" makes parseInt throw and
   * yields "Value must be a number", while "0" in MinWasteOption yields "The value must be 1 or
   * bigger".
   */
  protected final void applyOptions() {
    // Reset first so the flag is false without an IgnoreFilteredOption; with several, the last one
    // wins, and options after a failing field are not read.
    ignoreFilteredClasses = false;
    for (Option option : this.options) {
      if (option instanceof NumberOption) {
        NumberOption numberOption = (NumberOption) option;
        String errorMessage;
        try {
          errorMessage = numberOption.checkValue(numberOption.getValue());
        } catch (Exception ignored) {
          errorMessage = "Value must be a number";
        }
        if (errorMessage != null) {
          // The focus target is found now so the callback can focus it later.
          final JComponent fc = SwingUtils.findFocusableComponent(option.getComponent());
          throw new FileAccessException(errorMessage, null, () -> {
            host.selectInspection(InspectionPanel.this);
            SwingUtils.requestFocusSafely(fc);
          });
        }
      }
      if (option instanceof IgnoreFilteredOption)
        ignoreFilteredClasses = ((IgnoreFilteredOption) option).isIgnoreFiltered();
    }
  }

  protected abstract @NotNull JComponent createMainComponent();

  protected abstract @NotNull PanelWrapper createReporter();

  protected abstract @NotNull String getDescription();

  /**
   * @return number of results found by the inspection
   */
  protected abstract int runInspection(boolean ignoreFilteredClasses);

  private void reportProgress(PanelWrapper reporter) {
    ProgressModel progressModel = ProgressModel.getCurrent();
    progressModel.setFlusher(host.getRunner());
    // The percentage is read when the posted task runs, not when the event fired, so it may be
    // newer than the event.
    progressModel.addListener(progressEvent ->
                                                        EventQueue.invokeLater(() -> reporter.showMessage("Analyzing... " + progressModel.getProgress() + "%")));
  }

  public final JPanel getOptionsPanel() {
    return optionsPanel;
  }

  /**
   * Runs inside the base constructor, before subclass field initializers, so implementations must
   * not rely on subclass instance fields.
   */
  protected abstract Option[] createOptions();

  /**
   * Checkbox bound to a ConfigFlag; with inspectionId "foo" and subKey "bar" the key is
   * "inspections.foo.bar".
   */
  public final class BooleanOption implements Option {
    public BooleanOption(final String subKey, final String title, final boolean defaultValue) {
      checkBox = ComponentUtils.createCheckBox(title);
      AppComponent2 project = InspectionPanel.this.project;
      PreferenceStore preferenceStore = project.getRegistry();
      ConfigFlag option = new ConfigFlag(preferenceStore, "inspections." + inspectionId + "." + subKey, defaultValue);
      CheckBoxBinder.bindCheckBox(checkBox, option);
      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 1.0D, 0.0D, Position.NORTHWEST, Fill.NONE));
    }

    @Override
    public JComponent getComponent() {
      return panel;
    }

    public boolean isChecked() {
      return checkBox.isSelected();
    }

    /**
     * Field initializers run before the constructor body, so the panel exists when the constructor
     * adds to it.
     */
    private @NotNull final JPanel panel = new JPanel(new GridBagLayout());
    private final @NotNull JCheckBox checkBox;
  }

  /**
   * Labelled integer field persisted as a one-element string list, e.g. default 1024 stored as
   * "1024", with an optional units label after it.
   */
  public class NumberOption implements Option {
    public NumberOption(String title, int defaultValue, String units, String subKey) {
      panel.add(new JLabel(title), new GridConstraints(0, 0, 1, 1, 0.0D, 0.0D, Position.WEST, Fill.NONE,
                                                       new Insets(0, 0, 0, 0)));
      AppComponent2 project = InspectionPanel.this.project;
      PreferenceStore optionsStorage = project.getRegistry();
      ConfigStringList option = new ConfigStringList(optionsStorage, "inspections." + inspectionId + "." + subKey,
                                                     new String[]{Integer.toString(defaultValue)});
      valueField = new FilterField(option, null);
      // Width is at least 6 columns, else default digits plus one: 1024 gives max(6, 5) = 6, and
      // 1234567 gives 8.
      valueField.setColumns(Math.max(6, Integer.toString(defaultValue).length() + 1));
      // Enter validates and starts a run as if from the start button; if applyOptions throws, no
      // run starts.
      valueField.getEditor().registerKeyboardAction(
        e -> {
          applyOptions();
          InspectionPanel.this.startInspection(true);
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
      panel.add(valueField, new GridConstraints(1, 0, 1, 1, 1.0D, 0.0D, Position.WEST, Fill.HORIZONTAL,
                                                new Insets(0, 5, 0, 0)));
      if (units != null)
        panel.add(new JLabel(units), new GridConstraints(2, 0, 1, 1, 0.0D, 0.0D, Position.WEST, Fill.NONE,
                                                         new Insets(0, 5, 0, 0)));
    }

    @Override
    public final JComponent getComponent() {
      return panel;
    }

    /**
     * Returns an error message for an invalid value, or null to accept it; the base accepts every
     * int.
     */
    protected String checkValue(int value) {
      return null;
    }

    /**
     * Throws NumberFormatException for empty text, surrounding spaces, non-digits or values
     * outside the int range.
     */
    public final int getValue() {
      return Integer.parseInt(valueField.getText());
    }

    private final JPanel panel = new JPanel(new GridBagLayout());
    private final FilterField valueField;
  }

  /**
   * Default 1024 with no units label; checkValue rejects anything below 1.
   */
  public class MinWasteOption extends NumberOption {
    public MinWasteOption() {
      super("Minimum memory waste, bytes:", 1024, null, "min-waste-bytes");
    }

    @Override
    protected String checkValue(int value) {
      if (value < 1)
        return "The value must be 1 or bigger";
      return null;
    }
  }

  public class MinArrayLengthOption extends NumberOption {
    public MinArrayLengthOption(int defaultLengthValue) {
      super("Show arrays with at least ", defaultLengthValue, " elements", "min-array-length");
      // The default must be positive, the same bound checkValue enforces on user input.
      if (defaultLengthValue <= 0)
        Checks.fail();
    }

    @Override
    protected String checkValue(int value) {
      if (value < 1)
        return "The value must be 1 or bigger";
      return null;
    }
  }

  /**
   * Checkbox for skipping objects of filtered classes, off by default under sub-key
   * "ignore-filtered-classes", plus a button that opens the filter editor.
   */
  public final class IgnoreFilteredOption implements Option {
    public IgnoreFilteredOption() {
      this("ignore-filtered-classes", "Ignore objects of filtered classes{e}", false);
    }

    public IgnoreFilteredOption(String key, String mainText, boolean defaultValue) {
      checkBox = ComponentUtils.createCheckBox(mainText);
      PreferenceStore preferenceStore = project.getRegistry();
      String name = "inspections." + inspectionId + "." + key;
      ConfigFlag option = new ConfigFlag(preferenceStore, name, defaultValue);
      CheckBoxBinder.bindCheckBox(checkBox, option);
      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 1.0D, 0.0D, Position.NORTHWEST, Fill.NONE));
      // The filter action is given the project's filter manager, saver and preference store.
      panel.add(
        ActionButton.create("Edit filters...", new EditFiltersAction(project.getFilterManager(), project.getSaver(), project.getRegistry())),
        new GridConstraints(1, 0, 1, 1, 1.0D, 0.0D, Position.CENTER, Fill.NONE,
                            new Insets(0, 5, 0, 0)));
    }

    @Override
    public JComponent getComponent() {
      return panel;
    }

    /**
     * Read by applyOptions to set ignoreFilteredClasses for the next run.
     */
    public boolean isIgnoreFiltered() {
      return checkBox.isSelected();
    }

    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JCheckBox checkBox;
  }
}
