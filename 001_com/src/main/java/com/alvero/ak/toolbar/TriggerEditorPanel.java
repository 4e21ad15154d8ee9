/*
 * Edits a list of trigger listeners and their actions in a split view: a tree on the left and an
 * options form on the right that is built by reflection. The constructor deserializes the incoming
 * text into myTriggers. TriggerTreeModel then derives the tree from that list on every query,
 * adding method phase nodes and "add" placeholder rows. Menu items change myTriggers or one action
 * list, then call refreshTree so the view catches up. Selecting a node rebuilds the form from the
 * node's serializable fields, and each edit writes straight into the selected object and notifies
 * the tree model. getTriggers hands back the live list.
 */
package com.alvero.ak.toolbar;

import com.alvero.Natives;
import com.alvero.registry.PreferenceStore;
import com.alvero.probes.triggers.CpuUsageListener;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.HeapMemoryUsageListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.NonHeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.TimerListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.TriggerListenerTypeFactory;
import com.alvero.probes.triggers.TriggerListenerTypeFactoryYjpUi;
import com.alvero.probes.triggers.UiLabel;
import com.alvero.probes.triggers.UiLabelInstanceOf;
import com.alvero.probes.triggers.UiLabelMessage;
import com.alvero.probes.triggers.UiLabelMethodPattern;
import com.alvero.probes.triggers.UiLabelSnapshotFileName;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.ActionTypeFactory;
import com.alvero.probes.triggers.actions.ActionTypeFactoryYjpUi;
import com.alvero.probes.triggers.actions.CaptureHprofSnapshotAction;
import com.alvero.probes.triggers.actions.CaptureMemorySnapshotAction;
import com.alvero.probes.triggers.actions.CapturePerformanceSnapshotAction;
import com.alvero.probes.triggers.actions.EmptyAction;
import com.alvero.probes.triggers.actions.PrintMessageAction;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import com.alvero.probes.triggers.actions.SleepAction;
import com.alvero.probes.triggers.actions.StartSamplingAction;
import com.alvero.probes.triggers.actions.StopCpuProfilingAction;
import com.alvero.probes.triggers.actions.WaitForEventToFinishAction;
import com.alvero.probes.triggers.macros.Macro;
import com.alvero.probes.triggers.macros.MacroOption;
import com.alvero.probes.triggers.macros.MacroTypeFactory;
import com.alvero.probes.triggers.macros.MacroTypeFactoryYjpUi;
import com.alvero.probes.triggers.macros.MethodContextMacro;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.InsertMacroAction;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextExportDialog;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.chart.format.CountFormat;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ui.table.SelectionListener;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.ClassNames;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TriggerEditorPanel extends JPanel {

  /**
   * Supplies the macros offered in the Insert macro menu of message fields.
   */
  @NotNull
  private final MacroTypeFactory myMacroFactory;
  /**
   * Lists the action classes for the Add Action menu and rebuilds an action from its serialized
   * text when an action is cloned.
   */
  @NotNull
  private final ActionTypeFactory<Action> myActionFactory;
  /**
   * Lists the trigger classes for the Add Trigger menu and parses serialized triggers in the
   * constructor, on import and when a trigger is cloned.
   */
  @NotNull
  private final TriggerListenerTypeFactory<Action> myTriggerFactory;
  @NotNull
  private final DataView<Object> myTreeView;
  @NotNull
  private final TriggerTreeModel myTreeModel;
  /**
   * The one edited list. The tree model reads it on every refresh, and getTriggers returns this
   * same instance, so callers see every later edit.
   */
  @NotNull
  private final ArrayList<TriggerListener<?>> myTriggers = new ArrayList<TriggerListener<?>>();
  /**
   * Shown in snapshot file name fields as the fallback text. Typing exactly this text stores an
   * empty string in the object instead.
   */
  @NotNull
  private final String myDefaultNamePattern;

  public TriggerEditorPanel(@NotNull String triggers, @NotNull final String defaultNamePattern,
                            @NotNull PreferenceStore preferenceStore) {
    super(new BorderLayout());
    myMacroFactory = new MacroTypeFactoryYjpUi();
    // One action factory instance is shared: it is stored for the action menu and for cloning, and
    // it is also handed to the trigger factory.
    ActionTypeFactoryYjpUi actionFactory = new ActionTypeFactoryYjpUi();
    myActionFactory = actionFactory;
    myTriggerFactory = new TriggerListenerTypeFactoryYjpUi(actionFactory);
    myDefaultNamePattern = defaultNamePattern;
    SplitPanel splitPanel = new SplitPanel(SplitPanel.Orientation.LEFT_AND_RIGHT);
    splitPanel.setPreferredSize(new Dimension(1000, 380));
    splitPanel.setDefaultProportion(0.6);
    myTreeModel = new TriggerTreeModel();
    // The single column renders every node kind and opens the placeholder menus through
    // PopupMenuHandler. The view's layout state is persisted in the preference store under the key
    // triggers.
    myTreeView =
        new ViewBuilder<Object>()
            .setModel(myTreeModel)
            .addColumn(new Column("Triggers", MathUtils.defaultColumnWidth(), new PopupMenuHandler()))
            .setEmptyText("Use popup menu to add triggers")
            .persistTo(preferenceStore, "triggers")
            .build();
    myTreeView.getHeader().setVisible(false);
    TableScrollPane triggerEditorPanelLeft = new TableScrollPane(myTreeView);
    triggerEditorPanelLeft.setMinimumSize(new Dimension(10, 10));
    splitPanel.setFirstComponent(triggerEditorPanelLeft);
    // Holds the options form; its content is replaced on each selection change.
    final JPanel triggerEditorPanelRght =
        SwingUtils.createPanelWithBorder(new BorderLayout(), BorderFactory.createTitledBorder("Options"));
    splitPanel.setSecondComponent(triggerEditorPanelRght);
    // One group serves as the tree's menu. The same item instances also carry keyboard
    // accelerators, such as Delete on RemoveItem, which are registered on the table.
    ActionGroup actionGroup =
        ActionGroup.create()
            .add(createTriggerMenu())
            .add(createActionMenu())
            .addSeparator()
            .add(createTemplatesMenu())
            .addSeparator()
            .add(new MoveUpItem())
            .add(new MoveDownItem())
            .addSeparator()
            .add(new RemoveItem())
            .addSeparator()
            .add(new CloneActionItem())
            .add(new CloneTriggerItem())
            .addSeparator()
            .add(new ExportTriggersItem())
            .add(new ExportSelectedTriggerItem())
            .add(new ImportTriggersItem());
    actionGroup.registerAccelerator(myTreeView.getTable());
    FileChooserHelper.attachMenu(myTreeView, actionGroup);
    // On every selection change the whole form is rebuilt. The method-context flag is true when
    // the selection is a MethodListener or lies beneath one, and it decides which macros message
    // fields offer.
    SelectionListener<Object> selectionListener =
        new SelectionListener<Object>(myTreeView) {
          @Override
          protected void onSelected(@Nullable Object value) {
            triggerEditorPanelRght.removeAll();
            triggerEditorPanelRght.add(
                createOptionsComponent(value, getSelectedMethodListener() != null), BorderLayout.CENTER);
            // revalidate lays out the newly added form; repainting the parent also covers the area
            // the old form filled.
            triggerEditorPanelRght.revalidate();
            triggerEditorPanelRght.getParent().repaint();
          }
        };
    add(splitPanel, BorderLayout.CENTER);
    // The selection listener exists before setTriggers fills the tree. fireSelectionChanged runs
    // last so the right side starts with the form for the initial selection, or an empty label
    // when nothing is selected.
    setTriggers(myTriggerFactory.deserialize(triggers));
    selectionListener.fireSelectionChanged();
  }

  /**
   * Built anew on each call, because the AddTriggerNode context menu asks for its own copy. It
   * holds one AddTriggerItem per class the trigger factory lists, in the factory's order.
   */
  private ActionGroup createTriggerMenu() {
    ActionGroup result = new ActionGroup();
    result.setText("Add Trigger on Event");
    result.setMode(GroupMode.POPUP);
    for (Class<? extends TriggerListener> clazz : myTriggerFactory.getListeners()) {
      result.add(new AddTriggerItem(clazz));
    }
    return result;
  }

  /**
   * Each template item builds a fresh, preconfigured listener every time it is chosen, so picking
   * one template twice yields two independent triggers.
   */
  private ActionGroup createTemplatesMenu() {
    ActionGroup result = new ActionGroup();
    result.setText("Templates");
    result.setMode(GroupMode.POPUP);
    result.add(
        new TemplateItem("Periodically Capture Performance Snapshot") {
          @Override
          protected TriggerListener<Action> createListener() {
            TimerListener<Action> timerListener = new TimerListener<Action>();
            // The three timer templates share a five-minute delay and a max trigger count of -1;
            // they differ only in the kind of snapshot action.
            timerListener.myDelay = new Duration(5, Duration.Unit.MINUTES);
            timerListener.myMaxTriggerCount = -1;
            timerListener.getActions().add(new CapturePerformanceSnapshotAction());
            return timerListener;
          }
        });
    result.add(
        new TemplateItem("Periodically Capture Memory Snapshot") {
          @Override
          protected TriggerListener<Action> createListener() {
            TimerListener<Action> timerListener = new TimerListener<Action>();
            timerListener.myDelay = new Duration(5, Duration.Unit.MINUTES);
            timerListener.myMaxTriggerCount = -1;
            timerListener.getActions().add(new CaptureMemorySnapshotAction());
            return timerListener;
          }
        });
    result.add(
        new TemplateItem("Periodically Capture HPROF Snapshot") {
          @Override
          protected TriggerListener<Action> createListener() {
            TimerListener<Action> timerListener = new TimerListener<Action>();
            timerListener.myDelay = new Duration(5, Duration.Unit.MINUTES);
            timerListener.myMaxTriggerCount = -1;
            timerListener.getActions().add(new CaptureHprofSnapshotAction());
            return timerListener;
          }
        });
    result.addSeparator();
    result.add(
        new TemplateItem("Capture Memory Snapshot on High Heap Memory Usage") {
          @Override
          protected TriggerListener<Action> createListener() {
            // The four memory templates use a 70 percent usage threshold and a zero minimum time
            // to activate. They differ in heap versus non-heap and in the snapshot kind.
            HeapMemoryUsageListener<Action> listener = new HeapMemoryUsageListener<Action>();
            listener.myUsageThresholdPercent = 70;
            listener.myMinimumTimeToActivate = Duration.ZERO;
            listener.getActions().add(new CaptureMemorySnapshotAction());
            return listener;
          }
        });
    result.add(
        new TemplateItem("Capture HPROF Snapshot on High Heap Memory Usage") {
          @Override
          protected TriggerListener<Action> createListener() {
            HeapMemoryUsageListener<Action> listener = new HeapMemoryUsageListener<Action>();
            listener.myUsageThresholdPercent = 70;
            listener.myMinimumTimeToActivate = Duration.ZERO;
            listener.getActions().add(new CaptureHprofSnapshotAction());
            return listener;
          }
        });
    result.add(
        new TemplateItem("Capture Memory Snapshot on High Non-Heap Memory Usage") {
          @Override
          protected TriggerListener<Action> createListener() {
            NonHeapMemoryUsageListener<Action> listener = new NonHeapMemoryUsageListener<Action>();
            listener.myUsageThresholdPercent = 70;
            listener.myMinimumTimeToActivate = Duration.ZERO;
            listener.getActions().add(new CaptureMemorySnapshotAction());
            return listener;
          }
        });
    result.add(
        new TemplateItem("Capture HPROF Snapshot on High Non-Heap Memory Usage") {
          @Override
          protected TriggerListener<Action> createListener() {
            NonHeapMemoryUsageListener<Action> listener = new NonHeapMemoryUsageListener<Action>();
            listener.myUsageThresholdPercent = 70;
            listener.myMinimumTimeToActivate = Duration.ZERO;
            listener.getActions().add(new CaptureHprofSnapshotAction());
            return listener;
          }
        });
    result.addSeparator();
    result.add(
        new TemplateItem(
            "Perform CPU sampling on High CPU Usage",
            "If CPU usage reaches specified threshold, perform the following actions:\n"
                + " - start CPU sampling\n"
                + " - wait until either the CPU usage drops below the threshold or specified time elapses\n"
                + " - capture performance snapshot and stop CPU sampling") {
          @Override
          protected TriggerListener<Action> createListener() {
            // The actions are added in order: start sampling, wait for the usage event to end with
            // a cap, capture, stop, then sleep. The cap and the sleep use Duration's one-argument
            // constructor with 30 and 10.
            CpuUsageListener<Action> listener = new CpuUsageListener<Action>();
            listener.getActions().add(new StartSamplingAction());
            WaitForEventToFinishAction waitForEventToFinishAction = new WaitForEventToFinishAction();
            waitForEventToFinishAction.myMaxTimeToWait = new Duration(30);
            listener.getActions().add(waitForEventToFinishAction);
            listener.getActions().add(new CapturePerformanceSnapshotAction());
            listener.getActions().add(new StopCpuProfilingAction());
            SleepAction sleepAction = new SleepAction();
            sleepAction.myDuration = new Duration(10);
            listener.getActions().add(sleepAction);
            return listener;
          }
        });
    result.addSeparator();
    result.add(
        new TemplateItem(
            "Dump all threads on particular exception",
            "Dump all threads when ConcurrentModificationException happens,\n"
                + "in order to understand what other threads are doing.\n\n"
                + "This is just an example. You can easily customize the exception class and the actions to take.") {
          @Override
          protected TriggerListener<Action> createListener() {
            MethodListener<Action> listener = new MethodListener<Action>();
            listener.myMaxTriggerCount = 10;
            // The class name plus " : <init>(*)" forms a method pattern for the exception's
            // constructors. The print action goes into the return phase, so it belongs to
            // returning from such a constructor.
            listener.myMethodPattern = ConcurrentModificationException.class.getName() + " : <init>(*)";
            ArrayList<Action> actions = listener.getOnReturnActions();
            PrintMessageAction printMessageAction = new PrintMessageAction();
            // The ${NAME} placeholders use the same form that the Insert macro menu in
            // createOptionsComponent builds.
            printMessageAction.myMessage =
                "Exception of class ${CLASS}\nUptime: ${UPTIME}\n${THREAD_DUMP}";
            actions.add(printMessageAction);
            return listener;
          }
        });
    return result;
  }

  /**
   * The three method-specific items come first. They enable themselves only when the selection is
   * within a MethodListener.
   */
  private ActionGroup createActionMenu() {
    ActionGroup result = new ActionGroup();
    result.setText("Add Action to Trigger");
    result.setMode(GroupMode.POPUP);
    result.add(new PrintDetailItem());
    result.add(new PrintEnteredItem());
    result.add(new RecordInvocationItem());
    result.addSeparator();
    // A null entry from the factory becomes a separator. RecordMethodInvocationAction is left out
    // because RecordInvocationItem adds it, once per phase and once per listener. EmptyAction
    // appears only when the system property allows it.
    for (Class<? extends Action> actionClass : myActionFactory.getActions()) {
      if (actionClass == null) {
        result.addSeparator();
      } else if (!actionClass.equals(RecordMethodInvocationAction.class)) {
        if (!actionClass.equals(EmptyAction.class) || SystemProperties.isEmptyActionAllowed()) {
          result.add(new AddActionItem(actionClass));
        }
      }
    }
    return result;
  }

  /**
   * Only an Action or a TriggerListener gets a form; null, phase nodes and placeholders get an
   * empty label. Fields are walked in the order Serialization reports them, one grid row per
   * field. Each control writes back into obj as the user edits it and calls fireInserted on the
   * tree model.
   */
  private JComponent createOptionsComponent(@Nullable Object obj, boolean methodContextAvailable) {
    if (!(obj instanceof Action) && !(obj instanceof TriggerListener)) {
      return new JLabel("");
    }
    final GridBuilder gb = new GridBuilder(2, 5);
    for (final Field field : Serialization.getFields(obj)) {
      Class<?> type = field.getType();
      try {
        // For method listeners the max trigger count is not shown. The field named myFillThis is
        // preceded by a heading row about what RecordMethodInvocation will record.
        if (obj instanceof MethodListener) {
          if ("myMaxTriggerCount".equals(field.getName())) {
            continue;
          } else if ("myFillThis".equals(field.getName())) {
            gb.addLabel("Action RecordMethodInvocation (if present) will record:").setVerticalGap(10);
            gb.nextRow();
          }
        }
        // String, long and int fields go to the text branch below. This branch handles boolean and
        // Duration only; any other field type reaches the throw.
        if (!type.equals(String.class) && !type.equals(long.class) && !type.equals(int.class)) {
          if (type.equals(boolean.class)) {
            final JCheckBox checkBox = ComponentUtils.createCheckBox(getUiLabel(field));
            // The toggle stores the state as the text "true" or "false" through setObjectField,
            // the same text path the text fields use.
            SwingUtils.onToggle(
                checkBox,
                () -> {
                  Serialization.setObjectField(obj, field, String.valueOf(checkBox.isSelected()));
                  myTreeModel.fireInserted(obj);
                });
            gb.addRow(checkBox);
            checkBox.setSelected((Boolean) field.get(obj));
          } else if (type.equals(Duration.class)) {
            // A Duration is edited as a number plus a unit combo. Both controls run the same
            // setDuration, which rebuilds the Duration from the trimmed number followed by the
            // unit's serialization postfix.
            final Duration duration = (Duration) field.get(obj);
            final ItemComboBox<Duration.Unit> comboBox = SwingUtils.createListModel(Duration.Unit.values());
            comboBox.setSelectedItem(duration.myUnit);
            final JTextField textField = SwingUtils.createDefaultTextField();
            final JLabel errorLabel = new JLabel(" ");
            Runnable setDuration =
                () -> {
                  String value = ComponentUtils.getTrimmedText(textField);
                  final Duration.Unit unit = comboBox.chosenItem();
                  Duration d;
                  try {
                    // If parsing fails, for example on "abc" or empty text, the label turns red
                    // and the field keeps its previous Duration. The tree model is not notified in
                    // that case.
                    d = new Duration(value + unit.mySerializationPostfix);
                  } catch (Exception e) {
                    errorLabel.setForeground(Theme.ERROR_COLOR);
                    errorLabel.setText("Error: duration should be a number");
                    return;
                  }
                  // A single space, not an empty string, keeps the Swing label at its normal text
                  // height, so the row does not shrink and grow as errors come and go.
                  errorLabel.setText(" ");
                  try {
                    field.set(obj, d);
                  } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                  }
                  myTreeModel.fireInserted(obj);
                };
            SwingUtils.onTextChanged(textField, setDuration);
            SwingUtils.onComboSelectionChanged(comboBox, setDuration);
            // The text and the combo were filled from myValue and myUnit after both handlers were
            // attached.
            textField.setText(Long.toString(duration.myValue));
            gb.addLabel(getUiLabel(field)).setVerticalGap(10);
            gb.addStretched(textField).setVerticalGap(10);
            gb.addCompact(comboBox).setVerticalGap(5).setHorizontalGap(5);
            gb.addField(errorLabel).setVerticalGap(10);
          } else {
            throw new UnsupportedOsException(field);
          }
        } else {
          // These annotations decide how the text value is edited or checked. At most one of the
          // three may be present; Checks.fail is called when more than one is.
          final boolean message = field.getAnnotation(UiLabelMessage.class) != null;
          final boolean pattern = field.getAnnotation(UiLabelMethodPattern.class) != null;
          final boolean instanceOf = field.getAnnotation(UiLabelInstanceOf.class) != null;
          if ((message ? 1 : 0) + (pattern ? 1 : 0) + (instanceOf ? 1 : 0) > 1) {
            Checks.fail();
          }
          final boolean snapshotFileName = field.getAnnotation(UiLabelSnapshotFileName.class) != null;
          final ArrayList<ActionButton> buttons = new ArrayList<ActionButton>();
          final JTextComponent valueComp;
          // Message fields get a monospaced multi-line area and an Insert macro menu built from
          // the macro factory. Macros that need method context are dropped when the selection is
          // not under a MethodListener.
          if (message) {
            final JTextArea area = SwingUtils.createDefaultTextArea();
            SwingUtils.useMonospaceFont(area);
            final ArrayList<MenuAction> menuItems = new ArrayList<MenuAction>();
            for (Macro macro : myMacroFactory.getMacros()) {
              if (!methodContextAvailable && macro instanceof MethodContextMacro) {
                continue;
              }
              String name = macro.getName();
              ArrayList<MenuAction> macroItems = new ArrayList<MenuAction>();
              for (MacroOption option : macro.getOptions()) {
                // For macro CLASS, option "" gives "${CLASS}" and option "x" gives "${CLASS x}".
                // An option with an empty description borrows the macro's description.
                String insertText = "${" + name + (option.myOption.isEmpty() ? "" : " " + option.myOption) + "}";
                macroItems.add(
                    new MacroItem(
                        insertText
                            + " - "
                            + (option.myDescription.isEmpty() ? macro.getDescription() : option.myDescription),
                        insertText,
                        area));
              }
              // A macro with a single option becomes a plain item. With several options, they are
              // grouped under a submenu labeled "${NAME ...} - description".
              if (macroItems.size() == 1) {
                menuItems.add(macroItems.get(0));
              } else {
                ActionGroup group = new ActionGroup(macroItems);
                group.setText("${" + name + " ...} - " + macro.getDescription());
                group.setMode(GroupMode.POPUP);
                menuItems.add(group);
              }
            }
            // Items and groups are sorted case-insensitively by their display text. Every label
            // starts with "${", so the order follows the macro names.
            menuItems.sort((o1, o2) -> o1.requireName().compareToIgnoreCase(o2.requireName()));
            ActionGroup menu = new ActionGroup(menuItems);
            FileChooserHelper.attachMenu(area, menu);
            buttons.add(SwingUtils.createMenuButton("Insert macro...", menu));
            valueComp = area;
          } else {
            // Non-message fields use a one-line text field. Snapshot name fields also get a macro
            // menu from InsertMacroAction and a button that puts the default pattern back.
            final JTextField field1 = SwingUtils.createDefaultTextField();
            valueComp = field1;
            if (snapshotFileName) {
              ActionGroup insertMenu = InsertMacroAction.createMacroMenu(field1, true);
              FileChooserHelper.attachMenu(field1, insertMenu);
              buttons.add(SwingUtils.createMenuButton("Insert macro...", insertMenu));
              buttons.add(
                  new ActionButton(
                      "Revert to default",
                      "Fill the field with the default name pattern",
                      event -> field1.setText(myDefaultNamePattern)));
            }
          }
          // A label exists only for method pattern and class name fields. The change handler reads
          // it only in those two cases, so the null is never dereferenced.
          final JLabel errorLabel = pattern || instanceOf ? new JLabel(" ") : null;
          SwingUtils.onTextChanged(
              valueComp,
              () -> {
                String value = ComponentUtils.getTrimmedText(valueComp);
                if (snapshotFileName && value.equals(myDefaultNamePattern)) {
                  // this will replace the default value with an empty one
                  value = "";
                }
                // Text that setObjectField rejects is dropped, leaving the old field value in
                // place, but the tree model is still notified.
                try {
                  Serialization.setObjectField(obj, field, value);
                } catch (Exception ignored) {
                }
                myTreeModel.fireInserted(obj);
                // Validation runs after the store, so an invalid pattern or class name is still
                // kept in the object; the label only reports the problem. Both checkers return
                // null for valid text, otherwise a message.
                if (pattern) {
                  String errorMsg = Natives.validateMethodPattern(value);
                  if (errorMsg != null) {
                    errorLabel.setForeground(Theme.ERROR_COLOR);
                    errorLabel.setText("Error: " + errorMsg);
                  } else {
                    errorLabel.setText(" ");
                  }
                } else if (instanceOf) {
                  String errorMsg = ClassNames.checkClassName(value, false);
                  if (errorMsg != null) {
                    errorLabel.setForeground(Theme.ERROR_COLOR);
                    errorLabel.setText("Error: " + errorMsg);
                  } else {
                    errorLabel.setText(" ");
                  }
                }
              });
          // String.valueOf turns a null field into the text "null". For snapshot names, the shown
          // text passes through withDefault with the default pattern. The handler maps that exact
          // pattern back to an empty string, so showing it does not store it.
          String text = String.valueOf(field.get(obj));
          if (snapshotFileName) {
            text = StringUtils.withDefault(text, myDefaultNamePattern);
          }
          valueComp.setText(text);
          String uiLabel = getUiLabel(field);
          // A label containing 'messages' is split into plain text and quick-fill buttons instead
          // of a single label.
          if (!uiLabel.contains("'messages'")) {
            gb.addLabel(uiLabel).setVerticalGap(10);
          } else {
            // Quotes are returned as tokens. "Use 'messages' or 'x'" yields "Use ", ', messages,
            // ', " or ", ', x, ' — eight tokens, so the grid gets nine columns. Plain tokens
            // become text. Each quoted word becomes a button that fills the field with that word,
            // and its closing quote is consumed.
            StringTokenizer st = new StringTokenizer(uiLabel, "'", true);
            GridBuilder gb2 = new GridBuilder(st.countTokens() + 1);
            while (st.hasMoreTokens()) {
              String token = st.nextToken();
              if (!"'".equals(token)) {
                gb2.addText(token);
                continue;
              }
              // An opening quote at the end of the label, or a quoted word with no closing quote,
              // leaves no token here, and Checks.fail is called.
              if (!st.hasMoreTokens()) {
                Checks.fail();
              }
              token = st.nextToken();
              // token is reassigned as the loop goes on, so the button's lambda captures this
              // effectively final copy.
              final String message1 = token;
              gb2.addCompact(
                  new ActionButton(
                      token, "Use '" + token + "'", event -> valueComp.setText(message1)));
              if (!st.hasMoreTokens()) {
                Checks.fail();
              }
              st.nextToken();
            }
            gb.addRow(gb2.build()).setVerticalGap(10);
          }
          // Message areas span the grid in a 200 by 100 wrapper. Other fields take a field cell,
          // followed by their error label when there is one.
          if (message) {
            PanelWrapper wrapper = new PanelWrapper(valueComp);
            wrapper.setPreferredSize(new Dimension(200, 100));
            gb.addSpanning(wrapper).setVerticalGap(10).setHorizontalGap(5);
          } else {
            gb.addField(valueComp).setVerticalGap(10).setHorizontalGap(5);
            if (errorLabel != null) {
              gb.addField(errorLabel).setVerticalGap(10);
            }
          }
          // Any extra buttons, such as Insert macro or Revert to default, are placed together in
          // one nested row under the field.
          if (!buttons.isEmpty()) {
            GridBuilder gb2 = new GridBuilder(buttons.size() + 1, 10);
            for (ActionButton b : buttons) {
              gb2.addCompact(b).setHorizontalGap(10);
            }
            gb.addRow(gb2.build()).setVerticalGap(10);
          }
        }
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
      // Each field ends its own grid row; finishRows runs once after the last field, before build.
      gb.nextRow();
    }
    gb.finishRows();
    return gb.build();
  }

  @NotNull
  private static String getUiLabel(@NotNull AnnotatedElement obj) {
    UiLabel annotation;
    try {
      // Any failure while reading the annotation is treated as having no annotation, so the
      // fallback rules apply.
      annotation = obj.getAnnotation(UiLabel.class);
    } catch (Throwable ignored) {
      annotation = null;
    }
    if (annotation != null) {
      return annotation.value();
    } else if ((obj instanceof Class<?>)
        && Action.class.isAssignableFrom(((Class<?>) obj))) {
      return Serialization.getExternalNameByClass((Class<?>) obj);
    } else {
      throw new RuntimeException("no annotation for " + obj);
    }
  }

  /**
   * Replaces the contents in place, keeping the instance that getTriggers hands out. The argument
   * must not be myTriggers itself, because clear would empty it before addAll. Afterwards every
   * level of the tree is expanded.
   */
  private void setTriggers(@NotNull List<? extends TriggerListener<?>> triggers) {
    myTriggers.clear();
    myTriggers.addAll(triggers);
    refreshTree();
    myTreeView.expand(null, Integer.MAX_VALUE);
  }

  public void selectTrigger(TriggerListener<?> triggerListener) {
    myTreeView.selectElement(triggerListener);
  }

  @NotNull
  public ArrayList<? extends TriggerListener<?>> getTriggers() {
    // Returns the live list, not a copy.
    return myTriggers;
  }

  /**
   * Builds the tree from myTriggers each time it is asked instead of storing nodes.
   * getRootElements, not the empty array passed to the superclass, supplies the roots.
   */
  private final class TriggerTreeModel extends ElementTree<Object> {

    public TriggerTreeModel() {
      super(ArrayUtils.EMPTY_OBJECT_ARRAY);
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
      // The list is copied and a fresh AddTriggerNode is appended, so the placeholder row comes
      // last among the roots.
      ArrayList<Object> triggers = new ArrayList<Object>(myTriggers);
      triggers.add(new AddTriggerNode());
      return triggers.toArray();
    }

    @Override
    @NotNull
    protected Object[] getDefaultChildren(@NotNull Object node) {
      // A method listener has three phase nodes instead of direct actions. Actions and
      // placeholders are leaves.
      if (node instanceof MethodListener<?>) {
        MethodListener<?> methodListener = (MethodListener<?>) node;
        return new Object[] {new EnterNode(methodListener), new ReturnNode(methodListener), new ExceptionNode(methodListener)};
      } else if (node instanceof Action
          || node instanceof AddTriggerNode
          || node instanceof AddActionNode) {
        return ArrayUtils.EMPTY_OBJECT_ARRAY;
      } else {
        // Other trigger listeners and each phase node list their actions through getActionList,
        // followed by an AddActionNode. For a phase node this asks the model for its parent
        // listener.
        ArrayList<Object> actions = new ArrayList<Object>(getActionList(node));
        actions.add(new AddActionNode());
        return actions.toArray();
      }
    }
  }

  /**
   * Draws every node kind and opens the add menus from the placeholder rows. An unknown node type
   * reaches the throw.
   */
  private final class PopupMenuHandler extends ColumnHtmlRenderer<Object> {
    @Override
    protected void renderCell(@NotNull CellState<?> cellState) {
      Object object = cellState.value;
      if (object instanceof TriggerListener<?>) {
        setNodeLabel((TriggerListener<?>) object);
      } else if (object instanceof EnterNode) {
        appendText("on enter");
      } else if (object instanceof ReturnNode) {
        appendText("on return");
      } else if (object instanceof ExceptionNode) {
        appendText("on exception");
      } else if (object instanceof Action) {
        setNodeLabel((Action) object);
      } else if (object instanceof AddTriggerNode) {
        appendColored("Add trigger...", Style.ACCENT_TEXT);
      } else if (object instanceof AddActionNode) {
        appendColored("Add action...", Style.ACCENT_TEXT);
      } else {
        throw new UnsupportedOsException(object);
      }
    }

    /**
     * If serialize returns "kind a=1 b=2", the row shows the class's UI label, then " a=1 b=2" in
     * muted text. Serialized text without a space adds nothing after the label.
     */
    private void setNodeLabel(@NotNull Object obj) {
      String serialized = Serialization.serialize(obj);
      appendText(getUiLabel(obj.getClass()));
      int spaceIndex = serialized.indexOf(' ');
      if (spaceIndex != -1) {
        appendColored(serialized.substring(spaceIndex), Style.MUTED_TEXT);
      }
    }

    @Override
    protected void showContextMenu(@NotNull DataView<?> view, @NotNull Object value) {
      ContextMenu menu;
      if (value instanceof AddTriggerNode) {
        // The Add trigger row offers both the trigger classes and the templates. These menus are
        // built anew on each call.
        ActionGroup group = new ActionGroup(createTriggerMenu(), createTemplatesMenu());
        menu = new ContextMenu(group, myTreeView);
      } else {
        if (!(value instanceof AddActionNode)) {
          Checks.fail();
        }
        menu = new ContextMenu(createActionMenu(), myTreeView);
      }
      // The menu opens just below the lead selection row, 3 pixels in from its left edge.
      // Checks.fail runs if that row has no bounds.
      int row = myTreeView.getTable().getLeadSelectionRow();
      Rectangle bounds = myTreeView.getTable().getRowBounds(row);
      if (bounds == null) {
        Checks.fail();
      }
      menu.show(myTreeView, bounds.x + 3, bounds.y + bounds.height);
    }
  }

  /**
   * Phase nodes are created anew on each child query. Equality and hash follow the wrapped
   * listener, so a rebuilt node matches the earlier one for the same listener. The instanceof test
   * keeps the enter, return and exception nodes apart, even though they share a hash.
   */
  private static final class EnterNode {
    final MethodListener<?> listener;

    public EnterNode(MethodListener<?> listener) {
      this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof EnterNode)) return false;
      EnterNode enterNode = (EnterNode) o;
      if (!listener.equals(enterNode.listener)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  /**
   * Neither placeholder overrides equals, so each instance equals only itself; the model creates
   * new ones on every query.
   */
  private static final class AddTriggerNode {}

  private static final class AddActionNode {}

  /**
   * Same equality scheme as EnterNode, for the return phase.
   */
  private static final class ReturnNode {
    final MethodListener<?> listener;

    public ReturnNode(MethodListener<?> listener) {
      this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ReturnNode)) return false;
      ReturnNode enterNode = (ReturnNode) o;
      if (!listener.equals(enterNode.listener)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  /**
   * Same equality scheme as EnterNode, for the exception phase.
   */
  private static final class ExceptionNode {
    final MethodListener<?> listener;

    public ExceptionNode(MethodListener<?> listener) {
      this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ExceptionNode)) return false;
      ExceptionNode enterNode = (ExceptionNode) o;
      if (!listener.equals(enterNode.listener)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  /**
   * Creates an empty listener through the class's public no-argument constructor; any reflection
   * failure is rethrown unchecked.
   */
  private final class AddTriggerItem extends MenuAction {

    @NotNull private final Class<? extends TriggerListener> clazz;

    public AddTriggerItem(@NotNull Class<? extends TriggerListener> listenerType) {
      super();
      clazz = listenerType;
      setText(getUiLabel(clazz));
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      TriggerListener<?> triggerListener;
      try {
        triggerListener = clazz.getConstructor().newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // The listener is appended and the tree refreshed before expand and select, since the view
      // only has a node for it after refreshTree.
      myTriggers.add(triggerListener);
      refreshTree();
      myTreeView.expand(triggerListener, Integer.MAX_VALUE);
      myTreeView.selectElement(triggerListener);
      SwingUtils.requestFocusSafely(myTreeView);
    }
  }

  /**
   * Subclasses supply createListener. performAction is final, so every template is added, expanded
   * and selected the same way.
   */
  abstract class TemplateItem extends MenuAction {
    public TemplateItem(String name, @Nullable String description) {
      setText(name);
      setShortDescription(description);
    }

    public TemplateItem(String name) {
      this(name, null);
    }

    protected abstract TriggerListener<Action> createListener();

    @Override
    public final void performAction(@NotNull ActionContext actionContext) {
      TriggerListener<Action> listener = createListener();
      myTriggers.add(listener);
      refreshTree();
      myTreeView.expand(listener, Integer.MAX_VALUE);
      myTreeView.selectElement(listener);
      SwingUtils.requestFocusSafely(myTreeView);
    }
  }

  /**
   * The label comes from the serialized external name, not from UiLabel.
   */
  private final class AddActionItem extends MenuAction {

    @NotNull private final Class<? extends Action> clazz;

    public AddActionItem(@NotNull Class<? extends Action> actionClass) {
      super();
      clazz = actionClass;
      setText(Serialization.getExternalNameByClass(clazz));
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      Action action;
      try {
        action = clazz.getConstructor().newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // getActionList resolves the selection to the target list. An action or placeholder adds
      // beside itself, a phase node adds to that phase, and a trigger adds to its own actions.
      getActionList(node).add(action);
      refreshTree();
      myTreeView.selectElement(action);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      // WaitForEventToFinishAction is enabled only when the selection, or the parent of a selected
      // action or placeholder, is a CPU, heap or non-heap usage listener.
      Object node = myTreeView.getSelectedValue();
      if (clazz.equals(WaitForEventToFinishAction.class)) {
        if (node instanceof Action || node instanceof AddActionNode) {
          node = myTreeModel.getParent(node);
        }
        setEnabled(
            node instanceof CpuUsageListener
                || node instanceof HeapMemoryUsageListener
                || node instanceof NonHeapMemoryUsageListener);
      } else {
        // Other actions are disabled with no selection, on the Add trigger row, and on a
        // MethodListener itself, whose actions live under its phase nodes.
        setEnabled(node != null && !(node instanceof MethodListener) && !(node instanceof AddTriggerNode));
      }
    }
  }

  /**
   * Adds one stdout print action to each of the three phases of the selected method listener.
   * Checks.fail guards the no-listener case that beforeAction already disables.
   */
  private final class PrintDetailItem extends MenuAction {
    public PrintDetailItem() {
      setText("Print Method Invocation Detail");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      MethodListener<Action> methodListener = getSelectedMethodListener();
      if (methodListener == null) {
        Checks.fail();
      }
      PrintMessageAction enter = new PrintMessageAction();
      enter.myOutput = "stdout";
      enter.myMessage =
          "Entering: ${CLASS}:${METHOD}${PARAM_TYPES}\n"
              + "  this: ${THIS}\n"
              + "  params:\n"
              + "${PARAMS}";
      methodListener.getOnEnterActions().add(enter);
      PrintMessageAction exit = new PrintMessageAction();
      exit.myOutput = "stdout";
      exit.myMessage =
          "Exiting: ${CLASS}:${METHOD}${PARAM_TYPES}\n"
              + "  this: ${THIS}\n"
              + "  return value: ${RETURN_VALUE}";
      methodListener.getOnReturnActions().add(exit);
      PrintMessageAction exception = new PrintMessageAction();
      exception.myOutput = "stdout";
      exception.myMessage =
          "Uncaught exception at: ${CLASS}:${METHOD}${PARAM_TYPES}\n"
              + "  thrown exception: ${EXCEPTION}";
      methodListener.getOnExceptionActions().add(exception);
      refreshTree();
      myTreeView.selectElements(enter, exit, exception);
      myTreeView.selectElement(enter);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Adds a separate RecordMethodInvocationAction instance to each of the three phases of the
   * selected method listener.
   */
  private final class RecordInvocationItem extends MenuAction {
    public RecordInvocationItem() {
      setText("Record Method Invocation");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      final MethodListener<Action> methodListener = getSelectedMethodListener();
      if (methodListener == null) {
        Checks.fail();
      }
      // Only one set is allowed per listener. If one exists, the exception carries a message and a
      // callback that selects the existing enter-phase record action; MathUtils.throwMissing runs
      // when none is found there.
      if (methodListener.hasRecordMethodInvocationActions()) {
        throw new FileAccessException(
            "This action can be added only once",
            null,
            () -> {
              ArrayList<Action> onEnterActions = methodListener.getOnEnterActions();
              int index = methodListener.findRecordMethodInvocationAction(onEnterActions);
              if (index != -1) {
                myTreeView.selectElement(onEnterActions.get(index));
              } else {
                MathUtils.throwMissing();
              }
            });
      }
      RecordMethodInvocationAction enter = new RecordMethodInvocationAction();
      methodListener.getOnEnterActions().add(enter);
      RecordMethodInvocationAction exit = new RecordMethodInvocationAction();
      methodListener.getOnReturnActions().add(exit);
      RecordMethodInvocationAction exception = new RecordMethodInvocationAction();
      methodListener.getOnExceptionActions().add(exception);
      refreshTree();
      myTreeView.selectElements(enter, exit, exception);
      myTreeView.selectElement(enter);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Walks up at most two levels. An action under the return phase resolves to ReturnNode, then to
   * its MethodListener. An action under a timer trigger resolves to the TimerListener and yields
   * null.
   */
  @Nullable
  private MethodListener<Action> getSelectedMethodListener() {
    Object node = myTreeView.getSelectedValue();
    if (node instanceof Action || node instanceof AddActionNode) {
      node = myTreeModel.getParent(node);
    }
    if (node instanceof EnterNode || node instanceof ReturnNode || node instanceof ExceptionNode) {
      node = myTreeModel.getParent(node);
    }
    @SuppressWarnings("unchecked")
    MethodListener<Action> listener =
        node instanceof MethodListener<?> ? (MethodListener<Action>) node : null;
    return listener;
  }

  /**
   * Unlike PrintDetailItem, this adds a single stdout print action to the enter phase only.
   */
  private final class PrintEnteredItem extends MenuAction {
    public PrintEnteredItem() {
      setText("Print Method Entered");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      MethodListener<Action> methodListener = getSelectedMethodListener();
      if (methodListener == null) {
        Checks.fail();
      }
      PrintMessageAction printMessageAction = new PrintMessageAction();
      printMessageAction.myOutput = "stdout";
      printMessageAction.myMessage =
          "Method: ${CLASS}:${METHOD}${PARAM_TYPES}\n"
              + "  this: ${THIS}\n"
              + "  params:\n"
              + "${PARAMS}";
      methodListener.getOnEnterActions().add(printMessageAction);
      refreshTree();
      myTreeView.selectElement(printMessageAction);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Removes whatever is selected after a confirmation, where option 0 is Delete. A phase node
   * clears all its actions, an action removes itself, and anything else is treated as a trigger.
   */
  private final class RemoveItem extends MenuAction {
    public RemoveItem() {
      setText("Remove");
      setShortDescription("Remove Selected Action or Event");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      final Object node = myTreeView.getSelectedValue();
      // A phase node's actions are cleared as a whole; an empty phase throws a message instead of
      // asking.
      if (node instanceof EnterNode || node instanceof ReturnNode || node instanceof ExceptionNode) {
        ArrayList<Action> actions = getActionList(node);
        if (actions.isEmpty()) {
          throw new FileAccessException("No actions to delete");
        }
        if (Dialogs.showQuestionDialog(
                "Are you sure you want to delete " + CountFormat.formatCountWithUnit(actions.size(), "action") + "?",
                "Example Studio 2024.9-b159",
                new String[] {"Delete", "Cancel"},
                0)
            == 0) {
          // If the phase holds any record action, removeRecordMethodInvocationActions runs once on
          // the listener before the phase list is cleared.
          for (Action action : actions) {
            if (action instanceof RecordMethodInvocationAction) {
              MethodListener<Action> methodListener = getSelectedMethodListener();
              if (methodListener != null) {
                methodListener.removeRecordMethodInvocationActions();
              }
              break;
            }
          }
          actions.clear();
          refreshTree();
        }
      } else if (node instanceof Action) {
        if (Dialogs.showQuestionDialog(
                "Are you sure you want to delete the selected action?",
                "Example Studio 2024.9-b159",
                new String[] {"Delete", "Cancel"},
                0)
            != 0) {
          return;
        }
        // Record actions are removed through their method listener instead of from the one list
        // that holds them.
        if (node instanceof RecordMethodInvocationAction) {
          MethodListener<Action> methodListener = getSelectedMethodListener();
          if (methodListener != null) {
            methodListener.removeRecordMethodInvocationActions();
          } else {
            MathUtils.throwMissing();
          }
        } else {
          // Passing the parent makes getActionList return the list that holds this action;
          // remove(Object) drops the first element equal to it.
          ArrayList<Action> actions = getActionList(myTreeModel.getParent(node));
          if (actions.isEmpty()) {
            Checks.fail();
          }
          actions.remove(node);
        }
        refreshTree();
      } else {
        // beforeAction excludes null and the placeholders, so this branch sees only trigger
        // listeners.
        final TriggerListener<?> triggerListener = (TriggerListener<?>) node;
        if (triggerListener == null) {
          Checks.fail();
        }
        if (Dialogs.showQuestionDialog(
                "Are you sure you want to delete the selected trigger?",
                "Example Studio 2024.9-b159",
                new String[] {"Delete", "Cancel"},
                0)
            == 0) {
          myTriggers.remove(triggerListener);
          refreshTree();
        }
      }
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      // Enabled for any real node: a trigger, a phase node or an action.
      setEnabled(node != null && !(node instanceof AddTriggerNode) && !(node instanceof AddActionNode));
    }
  }

  private final class MoveUpItem extends MenuAction {
    public MoveUpItem() {
      setText("Move Action Up");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // For actions [A, B, C] with B selected, index 1: removing gives [A, C], and inserting at 0
      // gives [B, A, C]. beforeAction keeps the first action, index 0, out.
      Action action = (Action) myTreeView.getSelectedValue();
      ArrayList<Action> actions = getActionList(action);
      int index = actions.indexOf(action);
      actions.remove(index);
      actions.add(index - 1, action);
      refreshTree();
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      if (!(node instanceof Action)) {
        setEnabled(false);
        return;
      }
      ArrayList<Action> actions = getActionList(node);
      int index = actions.indexOf(node);
      // getActionList returns the list holding the action, so index is its position among its
      // siblings.
      setEnabled(index >= 1);
    }
  }

  private final class MoveDownItem extends MenuAction {
    public MoveDownItem() {
      setText("Move Action Down");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // For [A, B, C] with B selected: removing gives [A, C], and inserting at 2 gives [A, C, B].
      // beforeAction disables the last action, index 2 of 3.
      Action action = (Action) myTreeView.getSelectedValue();
      ArrayList<Action> actions = getActionList(action);
      int index = actions.indexOf(action);
      actions.remove(index);
      actions.add(index + 1, action);
      refreshTree();
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      if (!(node instanceof Action)) {
        setEnabled(false);
        return;
      }
      ArrayList<Action> actions = getActionList(node);
      int index = actions.indexOf(node);
      // Checks.fail runs for an action missing from the list it resolves to.
      if (index < 0) {
        Checks.fail();
      }
      setEnabled(index < actions.size() - 1);
    }
  }

  private final class ExportTriggersItem extends MenuAction {
    public ExportTriggersItem() {
      setText("Export Triggers...");
    }

    /**
     * Serializes every trigger into one text shown in a read-only export dialog.
     */
    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      String triggersDescription = Serialization.serializeListeners(getTriggers());
      TextExportDialog dialog = new TextExportDialog(triggersDescription, TextExportDialog.Wrap.NONE);
      dialog.setEditable(false);
      dialog.setTitle("Trigger Description");
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setEnabled(!myTriggers.isEmpty());
    }
  }

  private final class ImportTriggersItem extends MenuAction {
    public ImportTriggersItem() {
      setText("Import Triggers...");
    }

    /**
     * The current triggers are copied before the imported ones are appended. setTriggers clears
     * myTriggers before refilling it, so the copy keeps the existing ones. Cancelling the dialog
     * changes nothing.
     */
    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      ImportTriggersDialog dialog = new ImportTriggersDialog();
      if (!dialog.setTitle("Import Triggers").isConfirmed()) {
        return;
      }
      ArrayList<TriggerListener<?>> triggers = new ArrayList<TriggerListener<?>>();
      CollectionUtils.addAllCollection(triggers, myTriggers);
      triggers.addAll(myTriggerFactory.deserialize(dialog.getTriggersDescription()));
      setTriggers(triggers);
    }
  }

  private final class CloneTriggerItem extends MenuAction {
    public CloneTriggerItem() {
      setText("Clone Trigger");
      setShortDescription("Add Duplicate of Selected Trigger");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // Resolves the selection up to its trigger: an action moves to its parent, and a phase node
      // moves to its method listener.
      Object node = myTreeView.getSelectedValue();
      if (node instanceof Action) {
        node = myTreeModel.getParent(node);
      }
      TriggerListener<?> listener;
      if (node instanceof EnterNode || node instanceof ReturnNode || node instanceof ExceptionNode) {
        listener = (TriggerListener<?>) myTreeModel.getParent(node);
      } else {
        listener = (TriggerListener<?>) node;
      }
      if (listener == null) {
        Checks.fail();
      }
      // A serialize and deserialize round trip yields an independent copy, and the first parsed
      // trigger is appended at the end.
      listener = myTriggerFactory.deserialize(listener.serialize()).get(0);
      myTriggers.add(listener);
      refreshTree();
      myTreeView.expand(listener, Integer.MAX_VALUE);
      myTreeView.selectElement(listener);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      setEnabled(node != null && !(node instanceof AddTriggerNode) && !(node instanceof AddActionNode));
    }
  }

  private final class CloneActionItem extends MenuAction {
    public CloneActionItem() {
      setText("Clone Action");
      setShortDescription("Duplicate Selected Action");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // The copy is rebuilt from the action's serialized text and appended to the end of the
      // original's list.
      Action action = (Action) myTreeView.getSelectedNode();
      Object node = myTreeModel.getParent(action);
      action = myActionFactory.deserialize(action.serialize());
      if (action == null) {
        Checks.fail();
      }
      getActionList(node).add(action);
      refreshTree();
      myTreeView.selectElement(action);
      SwingUtils.requestFocusSafely(myTreeView);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setEnabled(myTreeView.getSelectedValue() instanceof Action);
    }
  }

  private final class ExportSelectedTriggerItem extends MenuAction {
    public ExportSelectedTriggerItem() {
      setText("Export Selected Trigger...");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      if (node instanceof Action) {
        node = myTreeModel.getParent(node);
      }
      TriggerListener<?> listener;
      if (node instanceof EnterNode || node instanceof ReturnNode || node instanceof ExceptionNode) {
        listener = (TriggerListener<?>) myTreeModel.getParent(node);
      } else {
        listener = (TriggerListener<?>) node;
      }
      if (listener == null) {
        Checks.fail();
      }
      String triggersDescription = listener.serialize();
      TextExportDialog dialog = new TextExportDialog(triggersDescription, TextExportDialog.Wrap.NONE);
      dialog.setEditable(false);
      dialog.setTitle("Trigger Description");
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      Object node = myTreeView.getSelectedValue();
      setEnabled(node != null && !(node instanceof AddTriggerNode) && !(node instanceof AddActionNode));
    }
  }

  /**
   * Inserts fixed macro text into the text component it was built for.
   */
  private static final class MacroItem extends MenuAction {

    private final String insertText;
    private final JTextComponent textComponent;

    public MacroItem(String name, String insertText, JTextComponent textComponent) {
      setText(name);
      this.textComponent = textComponent;
      this.insertText = insertText;
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // replaceSelection inserts at the caret, or replaces any selected text.
      textComponent.replaceSelection(insertText);
    }
  }

  @NotNull
  @SuppressWarnings("unchecked")
  private ArrayList<Action> getActionList(Object node) {
    // The parent is looked up before dispatch. Every branch except the trigger case uses it, the
    // action and placeholder case by recursing one level up. For example, an action under a return
    // phase resolves to ReturnNode, then to that listener's return actions.
    Object parent = myTreeModel.getParent(node);
    if (node instanceof Action || node instanceof AddTriggerNode || node instanceof AddActionNode) {
      return getActionList(parent);
    } else if (node instanceof EnterNode) {
      if (!(parent instanceof MethodListener<?>)) {
        throw new UnsupportedOsException(parent);
      }
      return ((MethodListener<Action>) parent).getOnEnterActions();
    } else if (node instanceof ReturnNode) {
      if (!(parent instanceof MethodListener<?>)) {
        throw new UnsupportedOsException(parent);
      }
      return ((MethodListener<Action>) parent).getOnReturnActions();
    } else if (node instanceof ExceptionNode) {
      if (!(parent instanceof MethodListener<?>)) {
        throw new UnsupportedOsException(parent);
      }
      return ((MethodListener<Action>) parent).getOnExceptionActions();
    } else {
      // Any node that is not a trigger listener throws, naming the node.
      if (!(node instanceof TriggerListener<?>)) {
        throw new UnsupportedOsException(node);
      }
      return ((TriggerListener<Action>) node).getActions();
    }
  }

  private void refreshTree() {
    // The view is refreshed before the model recomputes visibility, after each change to
    // myTriggers or an action list.
    myTreeView.refresh();
    myTreeModel.refreshVisibility();
  }
}
