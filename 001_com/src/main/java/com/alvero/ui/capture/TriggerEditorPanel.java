/*
 * Edits an ordered list of trigger listeners and their actions as a tree on the left, with an
 * options form for the selected node on the right. The constructor parses a serialized description
 * into the shared triggers list. TriggerTreeChildren turns that list into tree rows. Each method
 * listener gets three phase group nodes, and placeholder rows open the add menus. Every popup item
 * that changes the list or an action list must call refreshTree afterwards. Selection changes
 * rebuild the options form by reflection over each node's serialized fields, and each widget
 * writes its value straight back into the selected object.
 */
package com.alvero.ui.capture;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.ArrayUtil;
import com.alvero.support.ClassNames;
import com.alvero.support.CollectionUtils;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.ActionButton;
import com.alvero.ui.CopyTextPanel;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PlaceholderAction;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ui.TypedComboBox;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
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

/**
 * The tree never holds trigger data itself: treeChildren reads the triggers field and each
 * trigger's action lists. That is why every structural change below is followed by refreshTree
 * before anything is expanded or selected.
 */
final class TriggerEditorPanel extends JPanel {
  /**
   * The selected value of this tree drives both the options form and the enabled state computed in
   * each menu item's prepare method.
   */
  @NotNull private final com.alvero.ae.tree.ActionGroup<Object> triggerTree;
  /**
   * Top-level triggers in display order, with the add-trigger placeholder appended after them when
   * the tree is built; getTriggers hands out this same list object, not a copy.
   */
  @NotNull private final ArrayList<TriggerListener<?>> triggers = new ArrayList<TriggerListener<?>>();

  /**
   * Supplies the macros offered by the "Insert macro..." menu of message fields.
   */
  @NotNull private final MacroTypeFactory macroTypeFactory = new MacroTypeFactoryYjpUi();
  /**
   * Same instance that is passed into triggerTypeFactory, so the add-action menu, action cloning
   * and trigger deserialization all work with one action type set.
   */
  @NotNull private final ActionTypeFactory<Action> actionTypeFactory;
  @NotNull private final TriggerListenerTypeFactory<Action> triggerTypeFactory;
  /**
   * Tree model over triggers; also answers getParent, which the menu items use to walk from an
   * action or group node up to its owning trigger.
   */
  @NotNull private final TriggerTreeChildren treeChildren;
  /**
   * Shown in snapshot-name fields when the stored value is passed through Strings.orDefault, and
   * stored as an empty string whenever the user's text equals it exactly.
   */
  @NotNull private final String defaultNamePattern;

  /**
   * Build order matters: the selection tracker is created before setTriggers fills the tree, and
   * syncFromSource runs last so the options form is built for whatever is selected once the
   * triggers are loaded.
   */
  public TriggerEditorPanel(@NotNull String triggersDescription, @NotNull final String defaultNamePattern, @NotNull PreferenceStore pref) {
    super(new BorderLayout());
    // One factory object serves both as the action factory and as the argument of the trigger
    // factory.
    ActionTypeFactoryYjpUi yjpUiFactory = new ActionTypeFactoryYjpUi();
    actionTypeFactory = yjpUiFactory;
    triggerTypeFactory = new TriggerListenerTypeFactoryYjpUi(yjpUiFactory);
    this.defaultNamePattern = defaultNamePattern;

    SplitPanel splitPanel = new SplitPanel(SplitPanel.SplitOrientation.LEFT_AND_RIGHT);
    splitPanel.setPreferredSize(new Dimension(1000, 380));
    splitPanel.setProportion(0.6);

    treeChildren = new TriggerTreeChildren();
    // A single "Triggers" column whose cells are rendered, and whose placeholder rows are handled,
    // by TriggerPopupHandler.
    triggerTree = new TreeTableBuilder<Object>()
      .setSource(treeChildren)
      .addColumn(new TreeColumn("Triggers", Utils.zeroComparator(), new TriggerPopupHandler()))
      .setName("Use popup menu to add triggers")
      .setBundle(pref, "triggers")
      .build();
    // With only one column the header carries no information, so it is hidden.
    triggerTree.getTreeHeader().setVisible(false);
    TableScrollPane treeScrollPane = new TableScrollPane(triggerTree);
    // A small minimum size lets the split divider shrink the tree almost completely.
    treeScrollPane.setMinimumSize(new Dimension(10, 10));
    splitPanel.setFirstComponent(treeScrollPane);

    // Declared final because the selection tracker below captures it and replaces its content on
    // every selection change.
    final JPanel optionsPanel = SwingUtils2.createBorderedPanel(new BorderLayout(), BorderFactory.createTitledBorder("Options"));
    splitPanel.setSecondComponent(optionsPanel);

    // One shared popup group for the tree; each item decides in its prepare method whether it
    // applies to the current selection.
    ActionGroup g = ActionGroup.create().add(createAddTriggerMenu()).add(createAddActionMenu()).addSeparator().add(createTemplatesMenu()).addSeparator().add(new MoveUpItem()).add(
        new MoveDownItem()).addSeparator().add(new RemoveItem()).addSeparator().add(new CloneActionItem()).add(new CloneTriggerItem()).addSeparator().add(new ExportTriggersItem()).add(
        new ExportSelectedTriggerItem()).add(new ImportTriggersItem());

    // Registering the tree as accelerator ancestor lets key strokes such as Delete on RemoveItem
    // fire while the tree has focus.
    g.registerAcceleratorAncestor(triggerTree.getTree());
    PopupMenus.attach(triggerTree, g);

    // On each selection change the whole form is discarded and rebuilt; context macros are offered
    // only when the selection resolves to a method listener through getSelectedMethodListener.
    SelectionTracker selectionTracker = new SelectionTracker<Object>(triggerTree) {
      @Override
      protected void onSelectionChanged(@Nullable2 Object value) {
        optionsPanel.removeAll();
        optionsPanel.add(buildOptionsPanel(value, getSelectedMethodListener() != null), BorderLayout.CENTER);
        optionsPanel.revalidate();
        // The parent is repainted as well as revalidating the options panel, so the area around
        // the replaced form is redrawn.
        optionsPanel.getParent().repaint();
      }
    };

    add(splitPanel, BorderLayout.CENTER);
    // Parses the incoming description with the trigger factory and loads it through setTriggers,
    // which also refreshes the tree and expands it fully.
    setTriggers(triggerTypeFactory.deserialize(triggersDescription));
    selectionTracker.syncFromSource();
  }

  /**
   * One item per listener class the factory reports; the raw class is cast unchecked to a
   * TriggerListener subtype. A fresh group is built on every call, including each time the
   * add-trigger placeholder is activated.
   */
  private ActionGroup createAddTriggerMenu() {
    ActionGroup menu = new ActionGroup();
    menu.setName("Add Trigger on Event");
    menu.setDisplayMode(PopupStyle.POPUP);
    for (Class<?> listenerType : triggerTypeFactory.getListeners())
      menu.add(new TriggerTypeItem((Class<? extends TriggerListener<?>>)listenerType));
    return menu;
  }

  /**
   * Each TemplateItem builds a brand-new trigger in createTrigger on every perform, so picking a
   * template twice yields two independent triggers.
   */
  private ActionGroup createTemplatesMenu() {
    ActionGroup menu = new ActionGroup();
    menu.setName("Templates");
    menu.setDisplayMode(PopupStyle.POPUP);
    menu.add(new TemplateItem("Periodically Capture Performance Snapshot") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        TimerListener<Action> trigger = new TimerListener<Action>();
        // Every timer template uses a five-minute delay and a maximum trigger count of -1.
        trigger.myDelay = new Duration(5, Duration.Unit.MINUTES);
        trigger.myMaxTriggerCount = -1;
        trigger.getActions().add(new CapturePerformanceSnapshotAction());
        return trigger;
      }
    });

    menu.add(new TemplateItem("Periodically Capture Memory Snapshot") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        TimerListener<Action> trigger = new TimerListener<Action>();
        trigger.myDelay = new Duration(5, Duration.Unit.MINUTES);
        trigger.myMaxTriggerCount = -1;
        trigger.getActions().add(new CaptureMemorySnapshotAction());
        return trigger;
      }
    });

    menu.add(new TemplateItem("Periodically Capture HPROF Snapshot") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        TimerListener<Action> trigger = new TimerListener<Action>();
        trigger.myDelay = new Duration(5, Duration.Unit.MINUTES);
        trigger.myMaxTriggerCount = -1;
        trigger.getActions().add(new CaptureHprofSnapshotAction());
        return trigger;
      }
    });

    menu.addSeparator();

    menu.add(new TemplateItem("Capture Memory Snapshot on High Heap Memory Usage") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        HeapMemoryUsageListener<Action> trigger = new HeapMemoryUsageListener<Action>();
        // Heap and non-heap templates fire at 70 percent usage with a zero minimum activation
        // time.
        trigger.myUsageThresholdPercent = 70;
        trigger.myMinimumTimeToActivate = Duration.ZERO;
        trigger.getActions().add(new CaptureMemorySnapshotAction());
        return trigger;
      }
    });

    menu.add(new TemplateItem("Capture HPROF Snapshot on High Heap Memory Usage") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        HeapMemoryUsageListener<Action> trigger = new HeapMemoryUsageListener<Action>();
        trigger.myUsageThresholdPercent = 70;
        trigger.myMinimumTimeToActivate = Duration.ZERO;
        trigger.getActions().add(new CaptureHprofSnapshotAction());
        return trigger;
      }
    });

    menu.add(new TemplateItem("Capture Memory Snapshot on High Non-Heap Memory Usage") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        NonHeapMemoryUsageListener<Action> trigger = new NonHeapMemoryUsageListener<Action>();
        trigger.myUsageThresholdPercent = 70;
        trigger.myMinimumTimeToActivate = Duration.ZERO;
        trigger.getActions().add(new CaptureMemorySnapshotAction());
        return trigger;
      }
    });

    menu.add(new TemplateItem("Capture HPROF Snapshot on High Non-Heap Memory Usage") {
      @Override
      protected TriggerListener<Action> createTrigger() {
        NonHeapMemoryUsageListener<Action> trigger = new NonHeapMemoryUsageListener<Action>();
        trigger.myUsageThresholdPercent = 70;
        trigger.myMinimumTimeToActivate = Duration.ZERO;
        trigger.getActions().add(new CaptureHprofSnapshotAction());
        return trigger;
      }
    });

    menu.addSeparator();

    menu.add(new TemplateItem(
        "Perform CPU sampling on High CPU Usage",
        "If CPU usage reaches specified threshold, perform the following actions:\n" +
        " - start CPU sampling\n" +
        " - wait until either the CPU usage drops below the threshold or specified time elapses\n" +
        " - capture performance snapshot and stop CPU sampling"
    ) {
      @Override
      protected TriggerListener<Action> createTrigger() {
        // Actions run in list order, so the order here is the sequence the description spells out:
        // start sampling, wait (capped by myMaxTimeToWait of 30 via the one-argument Duration
        // constructor), capture, stop profiling, then a 10-unit sleep.
        CpuUsageListener<Action> trigger = new CpuUsageListener<Action>();
        trigger.getActions().add(new StartSamplingAction());
        WaitForEventToFinishAction waitForEventToFinishAction = new WaitForEventToFinishAction();
        waitForEventToFinishAction.myMaxTimeToWait = new Duration(30);
        trigger.getActions().add(waitForEventToFinishAction);
        trigger.getActions().add(new CapturePerformanceSnapshotAction());
        trigger.getActions().add(new StopCpuProfilingAction());
        SleepAction sleepAction = new SleepAction();
        sleepAction.myDuration = new Duration(10);
        trigger.getActions().add(sleepAction);
        return trigger;
      }
    });

    menu.addSeparator();

    menu.add(new TemplateItem(
        "Dump all threads on particular exception",
        "Dump all threads when ConcurrentModificationException happens,\n" +
        "in order to understand what other threads are doing.\n\n" +
        "This is just an example. You can easily customize the exception class and the actions to take."
    ) {
      @Override
      protected TriggerListener<Action> createTrigger() {
        // The pattern becomes "java.util.ConcurrentModificationException : <init>(*)", matching
        // every constructor of that exception. The message action is added to the on-return list,
        // so it runs after a constructor returns, at most 10 times.
        MethodListener<Action> trigger = new MethodListener<Action>();
        trigger.myMaxTriggerCount = 10;
        trigger.myMethodPattern = ConcurrentModificationException.class.getName() + " : <init>(*)";

        ArrayList<Action> onReturnActions = trigger.getOnReturnActions();
        PrintMessageAction printMessageAction = new PrintMessageAction();
        printMessageAction.myMessage = "Exception of class ${CLASS}\nUptime: {$UPTIME}\n${THREAD_DUMP}";
        onReturnActions.add(printMessageAction);
        return trigger;
      }
    });

    return menu;
  }

  /**
   * The three method-invocation items come first, then the factory's action classes. A null in the
   * factory list is turned into a separator. RecordMethodInvocationAction is left out because
   * RecordInvocationItem adds it to all three phases at once, and EmptyAction appears only when
   * SystemProperties.isInternal() is true.
   */
  private ActionGroup createAddActionMenu() {
    ActionGroup menu = new ActionGroup();
    menu.setName("Add Action to Trigger");
    menu.setDisplayMode(PopupStyle.POPUP);
    menu.add(new PrintInvocationItem());
    menu.add(new PrintEnteredItem());
    menu.add(new RecordInvocationItem());
    menu.addSeparator();
    for (Class<?> action : actionTypeFactory.getActions()) {
      if (action == null) {
        menu.addSeparator();
        continue;
      }
      if (action.equals(RecordMethodInvocationAction.class))
        continue;
      if (action.equals(EmptyAction.class) && !SystemProperties.isInternal())
        continue;
      menu.add(new ActionTypeItem((Class<? extends Action>)action));
    }
    return menu;
  }

  /**
   * Only actions and triggers get a form; every other selection (group nodes, placeholders, null)
   * gets an empty label. For each field from Serialization.getFields the widget is chosen by type:
   * String, long or int fields get a text field or area, boolean fields a check box, and Duration
   * fields a number plus unit. Any other type throws. Each widget writes back on change and fires
   * fireElementAdded so the node's tree label is redrawn.
   */
  private JComponent buildOptionsPanel(@Nullable2 final Object selected, boolean withContextMacros) {
    if (selected instanceof Action || selected instanceof TriggerListener<?>) {
      GridBuilder gb = new GridBuilder(2, 5);
      for (final Field field : Serialization.getFields(selected)) {
        Class<?> type = field.getType();
        try {
          // For method listeners the trigger-count field gets no row, and the myFillThis field is
          // preceded by a heading explaining what the record action captures.
          if (selected instanceof MethodListener<?>) {
            if ("myMaxTriggerCount".equals(field.getName()))
              continue;
            if ("myFillThis".equals(field.getName())) {
              gb.addRowText("Action RecordMethodInvocation (if present) will record:").padTop(10);
              gb.addEmptyRow();
            }
          }

          if (type.equals(String.class) || type.equals(long.class) || type.equals(int.class)) {
            boolean isMessage = field.getAnnotation(UiLabelMessage.class) != null;
            boolean isMethodPattern = field.getAnnotation(UiLabelMethodPattern.class) != null;
            boolean isInstanceClassName = field.getAnnotation(UiLabelInstanceOf.class) != null;
            // The three label annotations are exclusive: at most one of message, method pattern or
            // instance-of may be present, otherwise requireTrue fails.
            Preconditions2.requireTrue((isMessage ? 1 : 0) + (isMethodPattern ? 1 : 0) + (isInstanceClassName ? 1 : 0) <= 1);
            boolean isSnapshotName = field.getAnnotation(UiLabelSnapshotFileName.class) != null;
            ArrayList<ActionButton> actions = new ArrayList<ActionButton>();
            final JTextComponent text;
            // Message fields get a multi-line monospaced area plus an "Insert macro..." button and
            // context menu built from the macro factory.
            if (isMessage) {
              final JTextArea component = SwingUtils2.createTextArea();
              SwingUtils2.setMonospaced(component);
              List<AppAction> actionItems = new ArrayList<AppAction>();
              for (Macro macro : macroTypeFactory.getMacros()) {
                if (!(withContextMacros) && macro instanceof MethodContextMacro)
                  continue; // exclude context-based macros in case of global triggers
                final String name = macro.getName();
                ArrayList<AppAction> items = new ArrayList<AppAction>();
                for (MacroOption option : macro.getOptions()) {
                  // For a macro named CLASS, an empty option gives "${CLASS}", and an option "x"
                  // gives "${CLASS x}".
                  String insertText = "${" + name + (option.myOption.isEmpty() ? "" : " " + option.myOption) + "}";
                  // The item label is the inserted text, " - ", then the option's own description,
                  // or the macro's description when the option's is empty.
                  items.add(new InsertMacroItem(insertText + " - " + (option.myDescription.isEmpty() ? macro.getDescription() : option.myDescription), insertText, component));
                }
                // A macro with exactly one option becomes a direct item. Several options are
                // grouped in a submenu titled like "${CLASS ...} - description".
                if (items.size() == 1)
                  actionItems.add(items.getFirst());
                else {
                  ActionGroup submenu = new ActionGroup(items);
                  submenu.setName("${" + name + " ...} - " + macro.getDescription());
                  submenu.setDisplayMode(PopupStyle.POPUP);
                  actionItems.add(submenu);
                }
              }
              // Sorting by clean name, ignoring case, places single items and submenus in one
              // alphabetical order.
              actionItems.sort(new Comparator<AppAction>() {
                @Override
                public int compare(AppAction a, AppAction b) {
                  return a.getCleanName().compareToIgnoreCase(b.getCleanName());
                }
              });
              ActionGroup insertMenu = new ActionGroup(actionItems);
              // The same menu serves as the text area's right-click popup and as the menu button
              // below it.
              PopupMenus.attach(component, insertMenu);
              actions.add(SwingUtils2.createMenuButton("Insert macro...", insertMenu));
              text = component;
            }
            else {
              JTextField component = SwingUtils2.createTextField();
              text = component;
              // Snapshot-name fields get the placeholder menu and a "Revert to default" button
              // that puts defaultNamePattern into the field. The text listener then stores it as
              // an empty string.
              if (isSnapshotName) {
                ActionGroup insertMacroMenu = PlaceholderAction.createPlaceholderMenu(component);
                PopupMenus.attach(component, insertMacroMenu);
                actions.add(SwingUtils2.createMenuButton("Insert macro...", insertMacroMenu));
                actions.add(new ActionButton("Revert to default", "Fill the field with the default name pattern", e -> component.setText(defaultNamePattern)));
              }
            }
            // The status line exists only for method patterns and class names. It starts as a
            // single space rather than empty text, so the label keeps the height of one text line.
            final JLabel status = isMethodPattern || isInstanceClassName ? new JLabel(" ") : null;
            // This listener is attached before the field receives its initial text at the end of
            // this branch. On each edit it stores the trimmed text, redraws the tree node and
            // re-validates.
            SwingUtils2.onTextChanged(text, () -> {
              String value = SwingUtils.getTrimmedText(text);
              // Text equal to the default pattern is stored as "" for snapshot names, so the
              // default pattern itself is never written into the object.
              if (isSnapshotName && value.equals(defaultNamePattern))
                value = "";
              try {
                // Any exception from the reflective write is swallowed; the tree redraw and
                // validation below still run.
                Serialization.setObjectField(selected, field, value);
              } catch (Exception ignore) {
              }
              // fireElementAdded is called for the edited object so the tree re-renders its label
              // with the new value.
              treeChildren.fireElementAdded(selected);
              if (isMethodPattern) {
                // A null result means the pattern is valid; otherwise the returned message is
                // shown in the error color.
                String error = Natives.validateMethodPattern(value);
                if (error != null) {
                  status.setForeground(ThemeColors.errorForeground);
                  status.setText("Error: " + error);
                } else {
                  status.setText(" ");
                }
              }
              else if (isInstanceClassName) {
                // Same scheme as the method pattern check: a null result from checkClassName
                // clears the status, and anything else is shown as an error.
                String error = ClassNames.checkClassName(value, false);
                if (error != null) {
                  status.setForeground(ThemeColors.errorForeground);
                  status.setText("Error: " + error);
                }
                else {
                  status.setText(" ");
                }
              }
            });
            // For snapshot names the stored value is passed through Strings.orDefault with
            // defaultNamePattern, the counterpart of storing the default as an empty string above.
            String value = String.valueOf(field.get(selected));
            if (isSnapshotName)
              value = Strings.orDefault(value, defaultNamePattern);
            text.setText(value);
            String labelText = labelOf(field);
            // Labels mentioning 'messages' are split on single quotes, with the quotes kept as
            // tokens. Unquoted text becomes plain labels, and each quoted word becomes a button
            // that fills the field with that word. For "Write to 'messages' log" the five tokens
            // give text "Write to ", a button "messages", and text " log" in a grid of six
            // columns.
            if (!labelText.contains("'messages'")) {
              gb.addRowText(labelText).padTop(10);
            }
            else {
              StringTokenizer st = new StringTokenizer(labelText, "'", true);
              GridBuilder labelGb = new GridBuilder(st.countTokens() + 1);
              while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (!"'".equals(token)) {
                  labelGb.addText(token);
                  continue;
                }
                // Each opening quote must be followed by a word and a closing quote; unbalanced
                // quotes fail these checks.
                Preconditions2.requireTrue(st.hasMoreTokens());
                final String replacement = st.nextToken();
                labelGb.addComponent(new ActionButton(replacement, "Use '" + replacement + "'", e -> text.setText(replacement)));
                Preconditions2.requireTrue(st.hasMoreTokens());
                st.nextToken();
              }
              gb.addRow(labelGb.createPanel()).padTop(10);
            }

            // Message areas sit in a 200 by 100 scroll pane that fills its row. Single-line fields
            // stretch horizontally and get their status line, when one exists, underneath.
            if (isMessage) {
              TitledScrollPane scroll = new TitledScrollPane(text);
              scroll.setPreferredSize(new Dimension(200, 100));
              gb.addFilledRow(scroll).padTop(10).padBottom(5);
            } else {
              gb.addStretchedRow(text).padTop(10).padBottom(5);
              if (status != null) {
                gb.addStretchedRow(status).padTop(10);
              }
            }

            if (!actions.isEmpty()) {
              // Buttons collected for this field (macro menu, revert) share one row, with one
              // extra column beyond the button count.
              GridBuilder snapshotNameGb = new GridBuilder(actions.size() + 1, 10);
              for (ActionButton b : actions)
                snapshotNameGb.addComponent(b).padBottom(10);
              gb.addRow(snapshotNameGb.createPanel()).padTop(10);
            }
          }
          else if (type.equals(boolean.class)) {
            // The toggle listener is attached before setSelected below. Values are written as the
            // strings "true" or "false" through setObjectField.
            JCheckBox checkBox = SwingUtils.createCheckBox(labelOf(field));
            SwingUtils2.onToggle(checkBox, () -> {
              Serialization.setObjectField(selected, field, String.valueOf(checkBox.isSelected()));
              treeChildren.fireElementAdded(selected);
            });
            gb.addRow(checkBox);
            checkBox.setSelected((Boolean)field.get(selected));
          }
          else if (type.equals(Duration.class)) {
            // Text and unit combo share one update runnable, so changing either rebuilds the
            // Duration from the number plus the unit's mySerializationPostfix. If construction
            // throws, only the error line is shown and the field keeps its old value; otherwise
            // the Duration is assigned directly with Field.set.
            Duration duration = (Duration)field.get(selected);
            final TypedComboBox<Duration.Unit> unit = SwingUtils2.createListModel(Duration.Unit.values());
            unit.setSelectedItem(duration.myUnit);
            final JTextField text = SwingUtils2.createTextField();
            final JLabel status = new JLabel(" ");
            final Runnable update = () -> {
              String value = SwingUtils.getTrimmedText(text);
              Duration.Unit u = unit.getSelected();
              final Duration d;
              try {
                d = new Duration(value + u.mySerializationPostfix);
              } catch (Exception e) {
                status.setForeground(ThemeColors.errorForeground);
                status.setText("Error: duration should be a number");
                return;
              }
              status.setText(" ");
              try {
                field.set(selected, d);
              } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
              }
              treeChildren.fireElementAdded(selected);
            };
            SwingUtils2.onTextChanged(text, update);
            SwingUtils2.onItemChanged(unit, update);
            // The field is filled only after both listeners are attached.
            text.setText(Long.toString(duration.myValue));
            gb.addRowText(labelOf(field)).padTop(10);
            gb.addStretched(text).padTop(10);
            gb.addComponent(unit).padTop(5).padBottom(5);
            gb.addStretchedRow(status).padTop(10);
          }
          else {
            // Field types outside String, long, int, boolean and Duration have no editor, so they
            // fail immediately instead of being silently hidden.
            throw new UnexpectedValueException(field);
          }
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
        // An empty row separates each field's block from the next.
        gb.addEmptyRow();
      }
      gb.addVerticalSpacer();
      return gb.createPanel();
    }

    return new JLabel("");
  }

  /**
   * Resolves display text for a field or class: the UiLabel value when present, else an action
   * class's external serialization name. Anything else throws. Errors raised while reading the
   * annotation are ignored and treated as no annotation.
   */
  private static String labelOf(@NotNull AnnotatedElement object) {
    UiLabel annotation = null;
    try {
      annotation = object.getAnnotation(UiLabel.class);
    }
    catch (Throwable ignore) {
    }
    if (annotation != null)
      return annotation.value();
    if (object instanceof Class<?>) {
      Class<?> cls = (Class<?>)object;
      if (Action.class.isAssignableFrom(cls))
        return Serialization.getExternalNameByClass((Class<? extends Action>)cls);
    }

    throw new RuntimeException("no annotation for " + object);
  }

  /**
   * Clears before adding, so a caller must not pass the triggers list itself; ImportTriggersItem
   * copies it first. After the tree is refreshed, every level is expanded.
   */
  private void setTriggers(@NotNull List<? extends TriggerListener<?>> trigs) {
    triggers.clear();
    triggers.addAll(trigs);
    refreshTree();
    triggerTree.expandToDepth(null, Integer.MAX_VALUE);
  }

  /**
   * Selects the given trigger in the tree.
   */
  public void addTrigger(TriggerListener<?> trigger) {
    triggerTree.selectValue(trigger);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public ArrayList<? extends TriggerListener<?>> getTriggers() {
    return triggers;
  }

  /**
   * Renders every tree cell by node kind and, through validateElement, opens the add menus when a
   * placeholder row is activated.
   */
  private final class TriggerPopupHandler extends ElementBuilder<Object> {
    @Override
    protected void configure(@NotNull com.alvero.ae.tree.ActionContext<?> cell) {
      Object value = cell.value;

      // Triggers and actions show their class label plus serialized details, the three group keys
      // show their phase heading, and placeholders show italic-style hint text.
      switch (value) {
        case TriggerListener<?> trigger -> showNodeLabel(trigger);
        case EnterNodeKey enterNodeKey -> addHeading("on enter");
        case ReturnNodeKey returnNodeKey -> addHeading("on return");
        case ExceptionNodeKey exceptionNodeKey -> addHeading("on exception");
        case Action action -> showNodeLabel(action);
        case AddTriggerNode addTriggerNode -> addText("Add trigger...", TextStyle.pinnedTab);
        case AddActionNode addActionNode -> addText("Add action...", TextStyle.pinnedTab);
        // Any other node kind means the tree model produced something this renderer does not know,
        // so it throws.
        default -> throw new UnexpectedValueException(value);
      }
    }

    /**
     * The heading is the class label from labelOf. If the serialized form contains a space,
     * everything from the first space on is shown after it: "name a=1 b=2" shows " a=1 b=2". With
     * no space only the heading appears.
     */
    private void showNodeLabel(@NotNull Object value) {
      String serialized = Serialization.serialize(value);
      addHeading(labelOf(value.getClass()));
      int spacePos = serialized.indexOf(' ');
      if (spacePos != -1)
        addText(serialized.substring(spacePos), TextStyle.focusedTab);
    }

    /**
     * For the add-trigger placeholder, a popup with trigger types and templates is shown; any
     * other value must be the add-action placeholder and gets the add-action menu. The menu opens
     * 3 pixels right of the lead selection row's left edge, just below that row, whose bounds must
     * exist.
     */
    @Override
    protected void validateElement(@NotNull com.alvero.ae.tree.ActionGroup<?> table, @NotNull Object value) {
      ContextMenu popupMenu;
      if (value instanceof AddTriggerNode)
        popupMenu = new ContextMenu(new ActionGroup(createAddTriggerMenu(), createTemplatesMenu()), triggerTree);
      else {
        Preconditions2.requireInstance(value, AddActionNode.class);
        popupMenu = new ContextMenu(createAddActionMenu(), triggerTree);
      }
      int row = triggerTree.getTree().getLeadSelectionRow();
      Rectangle r = Preconditions2.requireNonNull(triggerTree.getTree().getRowBounds(row));
      popupMenu.show(triggerTree, r.x + 3, r.y + r.height);
    }
  }

  /**
   * Menu item for one trigger class, labelled through labelOf on the class.
   */
  private final class TriggerTypeItem extends AppAction {
    @NotNull private final Class<? extends TriggerListener<?>> triggerClass;

    public TriggerTypeItem(@NotNull Class<? extends TriggerListener<?>> triggerClass) {
      this.triggerClass = triggerClass;
      setName(labelOf(triggerClass));
    }

    /**
     * Creates the trigger through its public no-argument constructor; any reflective failure is
     * rethrown unchecked. The tree is refreshed before expanding and selecting, because the new
     * node exists in the model only after refreshTree.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
      TriggerListener<Action> trigger;
      try {
        trigger = (TriggerListener<Action>)triggerClass.getConstructor().newInstance();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
      triggers.add(trigger);
      refreshTree();
      triggerTree.expandToDepth(trigger, Integer.MAX_VALUE);
      triggerTree.selectValue(trigger);
      SwingUtils2.focusComponent(triggerTree);
    }
  }

  /**
   * Base for the template menu items; subclasses only supply the preset trigger.
   */
  abstract class TemplateItem extends AppAction {
    public TemplateItem(String name, @Nullable2 String description) {
      setName(name);
      setDescription(description);
    }

    public TemplateItem(String name) {
      this(name, null);
    }

    protected abstract TriggerListener<Action> createTrigger();

    /**
     * Final so every template follows the same add, refresh, expand, select and focus sequence as
     * TriggerTypeItem.
     */
    @Override
    public final void perform(@NotNull ActionContext context) {
      TriggerListener<Action> trigger = createTrigger();
      triggers.add(trigger);
      refreshTree();
      triggerTree.expandToDepth(trigger, Integer.MAX_VALUE);
      triggerTree.selectValue(trigger);
      SwingUtils2.focusComponent(triggerTree);
    }
  }

  /**
   * Menu item that appends a new action of one class to the list actionsOf resolves for the
   * current selection.
   */
  private final class ActionTypeItem extends AppAction {
    @NotNull private final Class<? extends Action> actionClass;

    public ActionTypeItem(@NotNull Class<? extends Action> actionClass) {
      this.actionClass = actionClass;
      setName(Serialization.getExternalNameByClass(actionClass));
    }

    /**
     * Through actionsOf, a selected trigger gives its own action list, a phase group node gives
     * that phase's list, and an action or add-action placeholder gives the list it sits in. The
     * new action goes at the end of that list.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      Action action;
      try {
        action = actionClass.getConstructor().newInstance();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
      actionsOf(selected).add(action);
      refreshTree();
      triggerTree.selectValue(action);
      SwingUtils2.focusComponent(triggerTree);
    }

    /**
     * WaitForEventToFinishAction is offered only under CPU, heap or non-heap usage listeners,
     * reached directly or from one of their actions or their placeholder. Every other type is
     * disabled when nothing is selected, when a method listener row itself is selected, or on the
     * add-trigger placeholder.
     */
    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      if (actionClass.equals(WaitForEventToFinishAction.class)) {
        if (selected instanceof Action || selected instanceof AddActionNode)
          selected = treeChildren.getParent(selected);
        setEnabled(selected instanceof CpuUsageListener || selected instanceof HeapMemoryUsageListener || selected instanceof NonHeapMemoryUsageListener);
        return;
      }
      setEnabled(selected != null && !(selected instanceof MethodListener<?>) && !(selected instanceof AddTriggerNode));
    }
  }

  /**
   * Adds three stdout print actions to a method listener, one per phase, reporting entry with
   * parameters, exit with return value, and uncaught exception.
   */
  private final class PrintInvocationItem extends AppAction {
    public PrintInvocationItem() {
      setName("Print Method Invocation Detail");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // prepare enables this item only when a method listener can be resolved, so requireNonNull
      // here just asserts that.
      MethodListener<Action> trigger = Preconditions2.requireNonNull(getSelectedMethodListener());
      PrintMessageAction enterAction = new PrintMessageAction();
      enterAction.myOutput = "stdout";
      enterAction.myMessage = "Entering: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  params:\n${PARAMS}";
      trigger.getOnEnterActions().add(enterAction);

      PrintMessageAction returnAction = new PrintMessageAction();
      returnAction.myOutput = "stdout";
      returnAction.myMessage = "Exiting: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  return value: ${RETURN_VALUE}";
      trigger.getOnReturnActions().add(returnAction);

      PrintMessageAction exceptionAction = new PrintMessageAction();
      exceptionAction.myOutput = "stdout";
      exceptionAction.myMessage = "Uncaught exception at: ${CLASS}:${METHOD}${PARAM_TYPES}\n  thrown exception: ${EXCEPTION}";
      trigger.getOnExceptionActions().add(exceptionAction);

      refreshTree();
      // The new actions' group nodes are expanded so all three additions are visible, and the
      // on-enter one is selected.
      triggerTree.expandValues(enterAction, returnAction, exceptionAction);
      triggerTree.selectValue(enterAction);
      SwingUtils2.focusComponent(triggerTree);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Adds one RecordMethodInvocationAction to each phase of the selected method listener; a
   * listener may carry this set only once.
   */
  private final class RecordInvocationItem extends AppAction {
    public RecordInvocationItem() {
      setName("Record Method Invocation");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      MethodListener<Action> trigger = Preconditions2.requireNonNull(getSelectedMethodListener());
      // A second attempt throws with a callback that looks up the existing on-enter record action
      // and selects it when found.
      if (trigger.hasRecordMethodInvocationActions())
        throw new SnapshotException("This action can be added only once", null, () -> {
          ArrayList<Action> actions = trigger.getOnEnterActions();
          int index = trigger.findRecordMethodInvocationAction(actions);
          if (index != -1)
            triggerTree.selectValue(actions.get(index));
          else
            Utils.noOp();
        });
      final RecordMethodInvocationAction enterAction = new RecordMethodInvocationAction();
      trigger.getOnEnterActions().add(enterAction);

      final RecordMethodInvocationAction returnAction = new RecordMethodInvocationAction();
      trigger.getOnReturnActions().add(returnAction);

      final RecordMethodInvocationAction exceptionAction = new RecordMethodInvocationAction();
      trigger.getOnExceptionActions().add(exceptionAction);

      refreshTree();
      triggerTree.expandValues(enterAction, returnAction, exceptionAction);
      triggerTree.selectValue(enterAction);
      SwingUtils2.focusComponent(triggerTree);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Walks up at most two levels. An action or add-action placeholder goes to its parent, and a
   * phase group node goes to its listener. For an action under "on return" of method listener M,
   * the walk is action, then ReturnNodeKey, then M. For an action of a timer trigger it ends at
   * that trigger and returns null.
   */
  @Nullable2
  private MethodListener<Action> getSelectedMethodListener() {
    Object selected = triggerTree.getSelectedValue();
    if (selected instanceof Action || selected instanceof AddActionNode)
      selected = treeChildren.getParent(selected);
    if (selected instanceof EnterNodeKey || selected instanceof ReturnNodeKey || selected instanceof ExceptionNodeKey)
      selected = treeChildren.getParent(selected);
    return selected instanceof MethodListener ? (MethodListener<Action>)selected : null;
  }

  /**
   * Adds a single stdout print action to the on-enter list of the selected method listener.
   */
  private final class PrintEnteredItem extends AppAction {
    public PrintEnteredItem() {
      setName("Print Method Entered");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      MethodListener<Action> trigger = Preconditions2.requireNonNull(getSelectedMethodListener());
      final PrintMessageAction printMessageAction = new PrintMessageAction();
      printMessageAction.myOutput = "stdout";
      printMessageAction.myMessage = "Method: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  params:\n${PARAMS}";
      trigger.getOnEnterActions().add(printMessageAction);
      refreshTree();
      triggerTree.selectValue(printMessageAction);
      SwingUtils2.focusComponent(triggerTree);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(getSelectedMethodListener() != null);
    }
  }

  /**
   * Deletes what is selected after a confirmation dialog whose first option, index 0, means
   * Delete. The Delete key is bound to it.
   */
  private final class RemoveItem extends AppAction {
    public RemoveItem() {
      setName("Remove");
      setDescription("Remove Selected Action or Event");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      // A phase group node deletes every action in that phase. If any of them is a record action,
      // the listener's removeRecordMethodInvocationActions is called once, because the loop breaks
      // after the first match, before the phase list is cleared.
      if (selected instanceof EnterNodeKey || selected instanceof ReturnNodeKey || selected instanceof ExceptionNodeKey) {
        ArrayList<Action> actions = actionsOf(selected);
        // Deleting an empty phase is refused with a message instead of showing a pointless
        // confirmation.
        if (actions.isEmpty())
          throw new SnapshotException("No actions to delete");

        if (Dialogs.showQuestionDialog("Are you sure you want to delete " + TimeLabels.formatPlural(actions.size(), "action") + "?", "Acme Studio 2026.3.171", new String[]{"Delete", "Cancel"}, 0) == 0) {
          for (Action action : actions) {
            if (!(action instanceof RecordMethodInvocationAction))
              continue;
            MethodListener<Action> listener = getSelectedMethodListener();
            if (listener != null)
              listener.removeRecordMethodInvocationActions();
            break;
          }
          actions.clear();
          refreshTree();
        }
      }
      else if (selected instanceof Action) {
        if (Dialogs.showQuestionDialog("Are you sure you want to delete the selected action?", "Acme Studio 2026.3.171", new String[]{"Delete", "Cancel"}, 0) != 0)
          return;

        // A record action is removed through the listener's removeRecordMethodInvocationActions;
        // any other action is removed from its parent's list.
        if (selected instanceof RecordMethodInvocationAction) {
          MethodListener<Action> listener = getSelectedMethodListener();
          if (listener != null)
            listener.removeRecordMethodInvocationActions();
          else
            Utils.noOp();
        }
        else {
          Object parent = treeChildren.getParent(selected);
          ArrayList<Action> actions = actionsOf(parent);
          Preconditions2.requireNonEmpty(actions);
          actions.remove(selected);
        }
        refreshTree();
      }
      else {
        // Any remaining selection is treated as a trigger; prepare already rules out null and both
        // placeholders.
        TriggerListener<Action> trigger = Preconditions2.requireNonNull((TriggerListener<Action>)selected);
        if (Dialogs.showQuestionDialog("Are you sure you want to delete the selected trigger?", "Acme Studio 2026.3.171", new String[]{"Delete", "Cancel"}, 0) == 0) {
          triggers.remove(trigger);
          refreshTree();
        }
      }
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      // Enabled for any real node; placeholders and an empty selection cannot be removed.
      setEnabled(selected != null && !(selected instanceof AddTriggerNode) && !(selected instanceof AddActionNode));
    }
  }

  /**
   * Swaps the selected action with its predecessor. For [A,B,C] with B at index 1, removal gives
   * [A,C] and reinserting at 0 gives [B,A,C].
   */
  private final class MoveUpItem extends AppAction {
    public MoveUpItem() {
      setName("Move Action Up");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Action action = (Action)triggerTree.getSelectedValue();
      ArrayList<Action> actions = actionsOf(action);
      int index = actions.indexOf(action);
      actions.remove(index);
      actions.add(index - 1, action);
      refreshTree();
    }

    /**
     * Enabled only for an action at index 1 or higher, so perform never inserts at -1.
     */
    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      if (!(selected instanceof Action)) {
        setEnabled(false);
        return;
      }
      ArrayList<Action> actions = actionsOf(selected);
      setEnabled(actions.indexOf(selected) >= 1);
    }
  }

  /**
   * Swaps the selected action with its successor. For [A,B,C] with B at index 1, removal gives
   * [A,C] and reinserting at 2 gives [A,C,B].
   */
  private final class MoveDownItem extends AppAction {
    public MoveDownItem() {
      setName("Move Action Down");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Action action = (Action)triggerTree.getSelectedValue();
      ArrayList<Action> actions = actionsOf(action);
      int index = actions.indexOf(action);
      actions.remove(index);
      actions.add(index + 1, action);
      refreshTree();
    }

    /**
     * Enabled only when the action is in its list and not last, so index + 1 never exceeds the
     * shortened list's size. requireNonNegative asserts the action was found.
     */
    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      if (!(selected instanceof Action)) {
        setEnabled(false);
        return;
      }
      ArrayList<Action> actions = actionsOf(selected);
      setEnabled(Preconditions2.requireNonNegative(actions.indexOf(selected)) < actions.size() - 1);
    }
  }

  private final class ExportTriggersItem extends AppAction {
    public ExportTriggersItem() {
      setName("Export Triggers...");
    }

    /**
     * Serializes every trigger into one description and shows it in a copyable text panel without
     * line wrapping.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
      // NOTE this element is enabled only if `triggers` is not empty
      String description = Serialization.serializeListeners(getTriggers());
      CopyTextPanel panel = new CopyTextPanel(description, CopyTextPanel.SplitMode.NONE);
      panel.setLineWrap(false);
      panel.findHandle("Trigger Description");
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(!triggers.isEmpty());
    }
  }

  private final class ImportTriggersItem extends AppAction {
    public ImportTriggersItem() {
      setName("Import Triggers...");
    }

    /**
     * Nothing changes unless the import dialog is confirmed; the parsed triggers are placed after
     * the current ones.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
      final TriggersPanel panel = new TriggersPanel();
      if (!panel.findHandle("Import Triggers").isConfirmed())
        return;
      // appended to the existing
      ArrayList<TriggerListener<?>> newTriggers = new ArrayList<TriggerListener<?>>();
      // The current triggers are copied into a new list because setTriggers clears triggers before
      // adding from its argument.
      CollectionUtils.addAll(newTriggers, triggers);
      newTriggers.addAll(triggerTypeFactory.deserialize(panel.getTriggersDescription()));
      setTriggers(newTriggers);
    }
  }

  /**
   * Duplicates the trigger that owns the selection and appends the copy at the end of the trigger
   * list.
   */
  private final class CloneTriggerItem extends AppAction {
    public CloneTriggerItem() {
      setName("Clone Trigger");
      setDescription("Add Duplicate of Selected Trigger");
    }

    /**
     * The selection is resolved upward: an action goes to its parent, and a phase group node goes
     * to its listener. The copy comes from a serialize and deserialize round trip through the
     * trigger factory, taking the first parsed trigger, so it shares no objects with the original.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      if (selected instanceof Action)
        selected = treeChildren.getParent(selected);
      TriggerListener<Action> trigger;
      if (selected instanceof EnterNodeKey || selected instanceof ReturnNodeKey || selected instanceof ExceptionNodeKey)
        trigger = (TriggerListener<Action>)treeChildren.getParent(selected);
      else
        trigger = (TriggerListener<Action>)selected;
      Preconditions2.requireNonNull(trigger);
      TriggerListener<Action> cloned = triggerTypeFactory.deserialize(trigger.serialize()).getFirst();
      triggers.add(cloned);
      refreshTree();
      triggerTree.expandToDepth(cloned, Integer.MAX_VALUE);
      triggerTree.selectValue(cloned);
      SwingUtils2.focusComponent(triggerTree);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      setEnabled(selected != null && !(selected instanceof AddTriggerNode) && !(selected instanceof AddActionNode));
    }
  }

  /**
   * Duplicates the selected action through a serialize and deserialize round trip and appends the
   * copy to the end of the same list, not directly after the original.
   */
  private final class CloneActionItem extends AppAction {
    public CloneActionItem() {
      setName("Clone Action");
      setDescription("Duplicate Selected Action");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Action selected = (Action)triggerTree.requireSelectedValue();
      Object parent = treeChildren.getParent(selected);
      Action cloned = Preconditions2.requireNonNull(actionTypeFactory.deserialize(selected.serialize()));
      actionsOf(parent).add(cloned);
      refreshTree();
      triggerTree.selectValue(cloned);
      SwingUtils2.focusComponent(triggerTree);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(triggerTree.getSelectedValue() instanceof Action);
    }
  }

  /**
   * Same owner resolution as CloneTriggerItem, but only that one trigger is serialized and shown
   * for copying.
   */
  private final class ExportSelectedTriggerItem extends AppAction {
    public ExportSelectedTriggerItem() {
      setName("Export Selected Trigger...");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      if (selected instanceof Action)
        selected = treeChildren.getParent(selected);
      TriggerListener<Action> trigger;
      if (selected instanceof EnterNodeKey || selected instanceof ReturnNodeKey || selected instanceof ExceptionNodeKey)
        trigger = (TriggerListener<Action>)treeChildren.getParent(selected);
      else
        trigger = (TriggerListener<Action>)selected;
      Preconditions2.requireNonNull(trigger);
      String description = trigger.serialize();
      CopyTextPanel panel = new CopyTextPanel(description, CopyTextPanel.SplitMode.NONE);
      panel.setLineWrap(false);
      panel.findHandle("Trigger Description");
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      Object selected = triggerTree.getSelectedValue();
      setEnabled(selected != null && !(selected instanceof AddTriggerNode) && !(selected instanceof AddActionNode));
    }
  }

  /**
   * Inserts the macro text into the target component, replacing any selected text there.
   */
  private static final class InsertMacroItem extends AppAction {
    private final JTextComponent target;
    private final String insertText;

    public InsertMacroItem(String name, String insertText, JTextComponent target) {
      setName(name);
      this.target = target;
      this.insertText = insertText;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      target.replaceSelection(insertText);
    }
  }

  /**
   * Maps a tree node to the action list it belongs to. Actions and placeholders defer to their
   * parent. Phase group nodes require a method listener parent and give that phase's list. A
   * trigger gives its getActions list, and anything else throws.
   */
  @NotNull
  private ArrayList<Action> actionsOf(Object object) {
    // The parent is looked up once up front because both the recursive case and the phase cases
    // use it.
    Object parent = treeChildren.getParent(object);
    if (object instanceof Action || object instanceof AddTriggerNode || object instanceof AddActionNode)
      return actionsOf(parent);
    if (object instanceof EnterNodeKey) {
      if (!(parent instanceof MethodListener))
        throw new UnexpectedValueException(parent);
      return ((MethodListener<Action>)parent).getOnEnterActions();
    }
    if (object instanceof ReturnNodeKey) {
      if (!(parent instanceof MethodListener))
        throw new UnexpectedValueException(parent);
      return ((MethodListener<Action>)parent).getOnReturnActions();
    }
    if (object instanceof ExceptionNodeKey) {
      if (!(parent instanceof MethodListener))
        throw new UnexpectedValueException(parent);
      return ((MethodListener<Action>)parent).getOnExceptionActions();
    }
    if (object instanceof TriggerListener)
      return ((TriggerListener<Action>)object).getActions();
    throw new UnexpectedValueException(object);
  }

  /**
   * refreshModel runs before traverseAll; every menu item calls this after changing triggers or an
   * action list and before selecting or expanding new nodes.
   */
  private void refreshTree() {
    triggerTree.refreshModel();
    treeChildren.traverseAll();
  }

  /**
   * Roots are the triggers followed by one add-trigger placeholder. A method listener's children
   * are its three phase group nodes. Actions and placeholders are leaves, and any other node's
   * children are its action list plus an add-action placeholder.
   */
  private final class TriggerTreeChildren extends AbstractListModel<Object> {
    public TriggerTreeChildren() {
      super(ArrayUtil.EMPTY_OBJECTS);
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // A new placeholder is created on each rebuild; it has no equals override, so each rebuild's
      // placeholder is a distinct object.
      ArrayList<Object> children = new ArrayList<Object>(triggers);
      children.add(new AddTriggerNode());
      return children.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    protected Object[] getChildren(@NotNull Object object) {
      if (object instanceof MethodListener) {
        MethodListener<Action> trigger = (MethodListener<Action>)object;
        // Fresh keys are created on every call, but their equals and hashCode depend only on the
        // listener, so keys from different rebuilds compare equal for the same listener.
        final Object[] children = {new EnterNodeKey(trigger), new ReturnNodeKey(trigger), new ExceptionNodeKey(trigger),};
        return children;
      }
      if (object instanceof Action || object instanceof AddTriggerNode || object instanceof AddActionNode) {
        return ArrayUtil.EMPTY_OBJECTS;
      }

      // A timer trigger with actions [A,B] gets the children [A, B, add-action placeholder]; a
      // phase group node gets its phase's actions the same way.
      ArrayList<Object> children = new ArrayList<Object>(actionsOf(object));
      children.add(new AddActionNode());
      return children.toArray();
    }
  }

  // Tree node grouping the on-enter actions of a method trigger
  private static final class EnterNodeKey {
    /**
     * The key's identity rests entirely on this listener.
     */
    final MethodListener<?> listener;

    public EnterNodeKey(MethodListener<?> tableElement) {
      listener = tableElement;
    }

    /**
     * Equal only to another on-enter key for an equal listener; keys of the other two phases never
     * match even for the same listener.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof EnterNodeKey)) return false;

      final EnterNodeKey that = (EnterNodeKey)o;

      if (!listener.equals(that.listener)) return false;

      return true;
    }

    /**
     * Uses the listener's hash, consistent with equals above.
     */
    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  // Tree node grouping the on-return actions of a method trigger
  private static final class ReturnNodeKey {
    /**
     * The key's identity rests entirely on this listener.
     */
    final MethodListener<?> listener;

    public ReturnNodeKey(MethodListener<?> tableElement) {
      listener = tableElement;
    }

    /**
     * Equal only to another on-return key for an equal listener, never to the enter or exception
     * key of the same listener.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ReturnNodeKey)) return false;

      final ReturnNodeKey that = (ReturnNodeKey)o;

      if (!listener.equals(that.listener)) return false;

      return true;
    }

    /**
     * Uses the listener's hash, consistent with equals above.
     */
    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  // Tree node grouping the on-exception actions of a method trigger
  private static final class ExceptionNodeKey {
    /**
     * The key's identity rests entirely on this listener.
     */
    final MethodListener<?> listener;

    public ExceptionNodeKey(MethodListener<?> tableElement) {
      listener = tableElement;
    }

    /**
     * Equal only to another on-exception key for an equal listener, never to the enter or return
     * key of the same listener.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ExceptionNodeKey)) return false;

      final ExceptionNodeKey that = (ExceptionNodeKey)o;

      if (!listener.equals(that.listener)) return false;

      return true;
    }

    /**
     * Uses the listener's hash, consistent with equals above.
     */
    @Override
    public int hashCode() {
      return listener.hashCode();
    }
  }

  // Placeholder row that opens the "add trigger" popup
  private static final class AddTriggerNode {
  }

  // Placeholder row that opens the "add action" popup
  private static final class AddActionNode {
  }
}
