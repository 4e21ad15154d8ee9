/*
 * Swing editor for a list of profiling triggers: a tree shows each trigger with its actions, or
 * the on-enter, on-return and on-exception action groups of a method listener, plus trailing add
 * rows. Beside the tree is a form built by reflection over the selected object's serializable
 * fields. The panel owns the triggers list, and every menu item and form control edits those
 * trigger and action objects in place. Structural edits then call refreshTree so TreeChildren
 * rebuilds rows from the list. Triggers come in from a serialized description at construction,
 * imports, templates and add items, and go out through getTriggers and the export dialogs.
 */
package com.alvero.ae.agent;

import com.alvero.Natives;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.probes.triggers.CpuUsageListener;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.HeapMemoryUsageListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.NonHeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.TriggerListenerTypeFactory;
import com.alvero.probes.triggers.TriggerListenerTypeFactoryYnpUi;
import com.alvero.probes.triggers.UiLabel;
import com.alvero.probes.triggers.UiLabelInstanceOf;
import com.alvero.probes.triggers.UiLabelMessage;
import com.alvero.probes.triggers.UiLabelMethodPattern;
import com.alvero.probes.triggers.UiLabelSnapshotFileName;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.ActionTypeFactory;
import com.alvero.probes.triggers.actions.ActionTypeFactoryYnpUi;
import com.alvero.probes.triggers.actions.EmptyAction;
import com.alvero.probes.triggers.actions.PrintMessageAction;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import com.alvero.probes.triggers.actions.WaitForEventToFinishAction;
import com.alvero.probes.triggers.macros.Macro;
import com.alvero.probes.triggers.macros.MacroOption;
import com.alvero.probes.triggers.macros.MacroTypeFactory;
import com.alvero.probes.triggers.macros.MacroTypeFactoryYnpUi;
import com.alvero.probes.triggers.macros.MethodContextMacro;
import com.alvero.settings.Settings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LinkButton;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SnapshotNameMacros;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextDialog;
import com.alvero.ui.TextRenderer;
import com.alvero.ui.TextStyles;
import com.alvero.ui.TypedComboBox;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.format.Plurals;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.ActionPopupMenu;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.menu.MenuPopupType;
import com.alvero.ui.text.TextScrollPane;
import com.alvero.ui.theme.colors.ThemeColors;
import com.alvero.ui.tree.RenderContext;
import com.alvero.ui.tree.SelectionListener;
import com.alvero.ui.tree.TreeChildrenProvider;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeScrollPane;
import com.alvero.ui.tree.TreeView;
import com.alvero.ui.tree.TreeViewBuilder;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.ClassPatterns;
import com.alvero.support.CollectionUtils;
import com.alvero.util.ConfigKey;
import com.alvero.util.Dialogs;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.NegativeValueException;
import com.alvero.util.NumberParser;
import com.alvero.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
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

final class TriggerEditorPanel extends JPanel {
    @NotNull
    private final MacroTypeFactory macroTypeFactory;
    @NotNull
    private final ActionTypeFactory<Action> actionTypeFactory;
    @NotNull
    private final TriggerListenerTypeFactory<Action> triggerListenerTypeFactory;
    @NotNull
    private final TreeView<Object> triggerTree;
    /**
     * Rebuilds rows from the triggers list and answers getParent, which actionsOf and the menu
     * items use to climb from an action or event row to its owner.
     */
    @NotNull
    private final TreeChildren treeChildren;
    /**
     * The edited model in display order; getTriggers returns this same list, so a caller sees
     * later edits.
     */
    @NotNull
    private final ArrayList<TriggerListener<?>> triggers = new ArrayList<>();
    /**
     * Snapshot file-name pattern shown when a snapshot-name field is empty; an entered value equal
     * to it is stored as an empty string.
     */
    @NotNull
    private final String defaultName;

    /**
     * The trigger factory is built on the same action factory used later to add and clone actions,
     * so parsed and newly created actions come from one source.
     */
    public TriggerEditorPanel(@NotNull String triggersDescription, @NotNull String defaultName, @NotNull Settings settings) {
        super(new BorderLayout());
        macroTypeFactory = new MacroTypeFactoryYnpUi();
        ActionTypeFactoryYnpUi actionTypeFactory = new ActionTypeFactoryYnpUi();
        this.actionTypeFactory = actionTypeFactory;
        this.triggerListenerTypeFactory = new TriggerListenerTypeFactoryYnpUi(actionTypeFactory);
        this.defaultName = defaultName;
        SplitPanel splitPane = new SplitPanel(SplitPanel.Orientation.LEFT_AND_RIGHT);
        splitPane.setPreferredSize(new Dimension(1000, 380));
        splitPane.setProportion(0.6);
        this.treeChildren = new TreeChildren();
        // The single column's renderer, ContextMenuHandler, also receives clicks on the add
        // placeholder rows.
        this.triggerTree = new TreeViewBuilder<>().withChildren(this.treeChildren).withColumn(new TreeColumn("Triggers", Util.columnDefaults(), new ContextMenuHandler())).withEmptyText("Use popup menu to add triggers").withSettings(settings, "triggers").build();
        this.triggerTree.getHeader().setVisible(false);
        TreeScrollPane treePane = new TreeScrollPane(this.triggerTree);
        treePane.setMinimumSize(new Dimension(10, 10));
        splitPane.setFirst(treePane);
        JPanel optionsPanels = ComponentUtils.createPanel(new BorderLayout(), BorderFactory.createTitledBorder("Options"));
        splitPane.setSecond(optionsPanels);
        // One builder serves as both the popup menu and the shortcut source for the tree, so item
        // shortcuts such as Remove's work without opening the menu.
        MenuBuilder contextMenuBuilder = MenuBuilder.create().add(buildAddTriggerMenu()).add(buildAddActionMenu()).addSeparator().add(buildTemplatesMenu()).addSeparator().add(new MoveActionUpItem()).add(new MoveActionDownItem()).addSeparator().add(new RemoveItem()).addSeparator().add(new CloneActionItem()).add(new CloneTriggerItem()).addSeparator().add(new ExportTriggersItem()).add(new ExportSelectedTriggerItem()).add(new ImportTriggersItem());
        contextMenuBuilder.installShortcuts(this.triggerTree.getTree());
        PopupMenus.install(this.triggerTree, contextMenuBuilder);
        // Each selection change discards the old form and builds a new one for the selected
        // object; whether the selection sits inside a method listener decides if method-context
        // macros are offered.
        SelectionListener<Object> selectionListener = new SelectionListener<Object>(this.triggerTree) {
            @Override
            protected void selectionChanged(@Nullable Object caption) {
                optionsPanels.removeAll();
                optionsPanels.add(TriggerEditorPanel.this.buildOptionsPanel(caption, TriggerEditorPanel.this.getSelectedMethodListener() != null), "Center");
                optionsPanels.revalidate();
                optionsPanels.getParent().repaint();
            }
        };
        add(splitPane, "Center");
        setTriggers(this.triggerListenerTypeFactory.deserialize(triggersDescription));
        // Builds the options area once for the current selection before the user changes it.
        selectionListener.fireSelectionChanged();
    }

    /**
     * One item per trigger class in the factory's order; each caption comes from labelOf, so every
     * listed class needs a UiLabel.
     */
    private MenuBuilder buildAddTriggerMenu() {
        MenuBuilder menuBuilder = new MenuBuilder();
        menuBuilder.setCaption("Add Trigger on Event");
        menuBuilder.setPresentation(MenuPopupType.POPUP);
        for (Class triggerClass : this.triggerListenerTypeFactory.getListeners()) {
            menuBuilder.add(new AddTriggerItem(triggerClass));
        }
        return menuBuilder;
    }

    /**
     * Each call creates new template items bound to this panel; nodeClicked calls it again for the
     * Add trigger row.
     */
    private MenuBuilder buildTemplatesMenu() {
        MenuBuilder menuBuilder = new MenuBuilder();
        menuBuilder.setCaption("Templates");
        menuBuilder.setPresentation(MenuPopupType.POPUP);
        menuBuilder.add(new PeriodicPerformanceSnapshotTemplateItem(this, "Periodically Capture Performance Snapshot"));
        menuBuilder.add(new PeriodicMemorySnapshotTemplateItem(this, "Periodically Capture Memory Snapshot"));
        menuBuilder.addSeparator();
        menuBuilder.add(new HighMemorySnapshotTemplateItem(this, "Capture Snapshot on High Memory Usage"));
        menuBuilder.addSeparator();
        menuBuilder.add(new CpuSamplingTemplateItem(this, "Perform CPU sampling on High CPU Usage",
                "If CPU usage reaches specified threshold, perform the following actions:\n" +
                        " - start CPU sampling\n" +
                        " - wait until either the CPU usage drops below the threshold or specified time elapses\n" +
                        " - capture performance snapshot and stop CPU sampling"));
        return menuBuilder;
    }

    /**
     * Null entries in the factory's list become separators; RecordMethodInvocationAction is never
     * offered here, and EmptyAction appears only while ConfigKey.isInternal() is true.
     */
    private MenuBuilder buildAddActionMenu() {
        MenuBuilder menuBuilder = new MenuBuilder();
        menuBuilder.setCaption("Add Action to Trigger");
        menuBuilder.setPresentation(MenuPopupType.POPUP);
        for (Class action : this.actionTypeFactory.getActions()) {
            if (action == null) {
                menuBuilder.addSeparator();
            } else if (!action.equals(RecordMethodInvocationAction.class) && (!action.equals(EmptyAction.class) || ConfigKey.isInternal())) {
                menuBuilder.add(new AddActionItem(action));
            }
        }
        return menuBuilder;
    }

    /**
     * Anything other than an Action or TriggerListener, including event nodes, placeholders and
     * null, gets an empty label. Otherwise each field from Serialization.getFields gets one grid
     * row: String, long and int fields get a text editor, Duration a number plus unit combo, and
     * boolean a check box; any other type throws. Each control writes back into the selected
     * object on change and calls nodeChanged, so the row's serialized description in the tree
     * follows the edit.
     */
    private JComponent buildOptionsPanel(@Nullable Object caption, final boolean hasMethodContext) {
        if (!(caption instanceof Action) && !(caption instanceof TriggerListener)) {
            return new JLabel("");
        }
        final GridBuilder panel = new GridBuilder(2, 5);
        final Object finalCaption = caption;
        for (Field fld : Serialization.getFields(caption)) {
            Class<?> fldType = fld.getType();
            try {
                // Method listeners hide their trigger-count field, and a heading about
                // RecordMethodInvocation is placed before the myFillThis field.
                if (caption instanceof MethodListener) {
                    if ("myMaxTriggerCount".equals(fld.getName())) {
                        continue;
                    }
                    if ("myFillThis".equals(fld.getName())) {
                        panel.addLabel("Action RecordMethodInvocation (if present) will record:").spaceBefore(10);
                        panel.nextRow();
                    }
                }
                if (fldType.equals(String.class) || fldType.equals(Long.TYPE) || fldType.equals(Integer.TYPE)) {
                    boolean singleExpression = fld.getAnnotation(UiLabelMessage.class) != null;
                    boolean shouldBeMethodPattern = fld.getAnnotation(UiLabelMethodPattern.class) != null;
                    boolean shouldBeClassPattern = fld.getAnnotation(UiLabelInstanceOf.class) != null;
                    // At most one of the message, method-pattern and instance-of annotations is
                    // allowed per field; the sum of the three flags must be 0 or 1.
                    Checks.check((singleExpression ? 1 : 0) + (shouldBeMethodPattern ? 1 : 0) + (shouldBeClassPattern ? 1 : 0) <= 1);
                    final boolean isSnapshotName = fld.getAnnotation(UiLabelSnapshotFileName.class) != null;
                    // Link buttons collected here are laid out in one row under the editor.
                    ArrayList arrayList = new ArrayList();
                    JTextComponent component;
                    // Message fields get a multi-line area whose sorted macro menu opens both from
                    // the area's popup and from an 'Insert macro...' link.
                    if (singleExpression) {
                        JTextArea area = ComponentUtils.createTextArea();
                        ComponentUtils.setupTextArea(area);
                        ArrayList arrayList2 = new ArrayList();
                        for (Macro macro : this.macroTypeFactory.getMacros()) {
                            // Macros that need a method context are dropped when the selection is
                            // not inside a method listener.
                            if (!hasMethodContext && macro instanceof MethodContextMacro) {
                                continue;
                            }
                            String macroName = macro.getName();
                            ArrayList arrayList3 = new ArrayList();
                            for (MacroOption option : macro.getOptions()) {
                                // Each option becomes '${NAME option}', or '${NAME}' when the
                                // option is empty; the caption appends the option's description,
                                // or the macro's when that is empty. For macro M with options ''
                                // and 'x' this gives ${M} and ${M x}.
                                String macroString = "${" + macroName + (option.myOption.isEmpty() ? "" : " " + option.myOption) + "}";
                                arrayList3.add(new InsertMacroItem(macroString + " - " + (option.myDescription.isEmpty() ? macro.getDescription() : option.myDescription), macroString, area));
                            }
                            // A single-option macro is added directly, while several options are
                            // grouped into a submenu captioned '${M ...} - description'.
                            if (arrayList3.size() == 1) {
                                arrayList2.add((AbstractMenuItem) arrayList3.getFirst());
                            } else {
                                MenuBuilder macroMenu = new MenuBuilder(arrayList3);
                                macroMenu.setCaption("${" + macroName + " ...} - " + macro.getDescription());
                                macroMenu.setPresentation(MenuPopupType.POPUP);
                                arrayList2.add(macroMenu);
                            }
                        }
                        // Items and submenus are sorted together, case-insensitively by caption.
                        arrayList2.sort((Comparator<AbstractMenuItem>) (first, second) -> first.getCaption().compareToIgnoreCase(second.getCaption()));
                        MenuBuilder builder = new MenuBuilder(arrayList2);
                        PopupMenus.install(area, builder);
                        arrayList.add(ComponentUtils.createMenuLink("Insert macro...", builder));
                        component = area;
                    } else {
                        JTextField editField = ComponentUtils.createTextField();
                        component = editField;
                        // Snapshot-name fields also get snapshot-name macros and a link that puts
                        // the default pattern back.
                        if (isSnapshotName) {
                            MenuBuilder builder2 = SnapshotNameMacros.createMenu(editField, true);
                            PopupMenus.install(editField, builder2);
                            arrayList.add(ComponentUtils.createMenuLink("Insert macro...", builder2));
                            arrayList.add(new LinkButton("Revert to default", "Fill the field with the default name pattern", e2 -> editField.setText(this.defaultName)));
                        }
                    }
                    // Only pattern fields have a feedback line; it starts as a single space, the
                    // same text it returns to when the value is valid.
                    final JLabel feedbackLabel = shouldBeMethodPattern || shouldBeClassPattern ? new JLabel(" ") : null;
                    ComponentUtils.onTextChange(component, () -> {
                        String newValue = SwingUtils.textOf(component);
                        // Storing the default as an empty string mirrors the display rule below,
                        // where an empty stored name is shown as the default.
                        if (isSnapshotName && newValue.equals(this.defaultName)) {
                            newValue = "";
                        }
                        // Exceptions from setObjectField are dropped here, and the tree row is
                        // refreshed either way.
                        try {
                            Serialization.setObjectField(finalCaption, fld, newValue);
                        } catch (Exception e2) {
                        }
                        this.treeChildren.nodeChanged(finalCaption);
                        // Validation runs after the value has been stored, so an invalid pattern
                        // is still saved and only the feedback line reports it.
                        if (shouldBeMethodPattern) {
                            String complaint = Natives.validateMethodPattern(newValue);
                            if (complaint != null) {
                                feedbackLabel.setForeground(ThemeColors.ERROR);
                                feedbackLabel.setText("Error: " + complaint);
                                return;
                            }
                            feedbackLabel.setText(" ");
                        } else if (shouldBeClassPattern) {
                            String complaint2 = ClassPatterns.validate(newValue, false);
                            if (complaint2 != null) {
                                feedbackLabel.setForeground(ThemeColors.ERROR);
                                feedbackLabel.setText("Error: " + complaint2);
                                return;
                            }
                            feedbackLabel.setText(" ");
                        }
                    });
                    // The editor's initial text is the field's current value turned into a string,
                    // so numbers appear as decimal text.
                    String sValue = String.valueOf(fld.get(caption));
                    if (isSnapshotName) {
                        // An empty stored snapshot name is displayed as the default pattern.
                        sValue = NumberParser.defaultIfEmpty(sValue, this.defaultName);
                    }
                    component.setText(sValue);
                    String label = labelOf(fld);
                    if (label.contains("'messages'")) {
                        // quoted words of the label become links that put the word into the field
                        StringTokenizer tokenizer = new StringTokenizer(label, "'", true);
                        GridBuilder quotedPanelBuilder = new GridBuilder(tokenizer.countTokens() + 1);
                        while (tokenizer.hasMoreTokens()) {
                            String token = tokenizer.nextToken();
                            if ("'".equals(token)) {
                                // Each opening quote must be followed by a word and a closing
                                // quote; the closing quote token is read and discarded.
                                Checks.check(tokenizer.hasMoreTokens());
                                final String token2 = tokenizer.nextToken();
                                quotedPanelBuilder.add(new LinkButton(token2, "Use '" + token2 + "'", ex -> component.setText(token2)));
                                Checks.check(tokenizer.hasMoreTokens());
                                tokenizer.nextToken();
                            } else {
                                quotedPanelBuilder.addText(token);
                            }
                        }
                        panel.addFullRow(quotedPanelBuilder.getPanel()).spaceBefore(10);
                    } else {
                        panel.addLabel(label).spaceBefore(10);
                    }
                    // Message areas sit in a scroll pane with a fixed preferred size that expands
                    // in the grid; single-line fields span the full width, with any feedback line
                    // below them.
                    if (singleExpression) {
                        TextScrollPane messageField = new TextScrollPane(component);
                        messageField.setPreferredSize(new Dimension(200, 100));
                        panel.addExpanded(messageField).spaceBefore(10).spaceAfter(5);
                    } else {
                        panel.addFullWidth(component).spaceBefore(10).spaceAfter(5);
                        if (feedbackLabel != null) {
                            panel.addFullWidth(feedbackLabel).spaceBefore(10);
                        }
                    }
                    if (!arrayList.isEmpty()) {
                        GridBuilder builder4 = new GridBuilder(arrayList.size() + 1, 10);
                        for (LinkButton link : (ArrayList<LinkButton>) arrayList) {
                            builder4.add(link).spaceAfter(10);
                        }
                        panel.addFullRow(builder4.getPanel()).spaceBefore(10);
                    }
                } else {
                    if (!fldType.equals(Boolean.TYPE)) {
                        // A Duration field gets a number field and a unit combo that share one
                        // listener, and that listener rebuilds the whole Duration from both.
                        if (fldType.equals(Duration.class)) {
                            Duration value = (Duration) fld.get(caption);
                            final TypedComboBox comboModel = ComponentUtils.createComboBox(Duration.Unit.values());
                            comboModel.setSelectedItem(value.myUnit);
                            final JTextField tf = ComponentUtils.createTextField();
                            final JLabel actionLabel = new JLabel(" ");
                            // Parses the text with the selected unit's serialization postfix
                            // appended, so text '5' is parsed together with that unit's postfix.
                            // On a parse error the field keeps its previous Duration and an error
                            // line is shown instead.
                            Runnable listener = () -> {
                                String text = SwingUtils.textOf(tf);
                                Duration.Unit unit = (Duration.Unit) comboModel.getSelected();
                                Duration duration;
                                try {
                                    duration = new Duration(text + unit.mySerializationPostfix);
                                } catch (Exception e3) {
                                    actionLabel.setForeground(ThemeColors.ERROR);
                                    actionLabel.setText("Error: duration should be a number");
                                    return;
                                }
                                actionLabel.setText(" ");
                                try {
                                    fld.set(finalCaption, duration);
                                } catch (IllegalAccessException e2) {
                                    throw new RuntimeException(e2);
                                }
                                this.treeChildren.nodeChanged(finalCaption);
                            };
                            ComponentUtils.onTextChange(tf, listener);
                            ComponentUtils.onSelectionChange(comboModel, listener);
                            // The combo was already set to the stored unit, so this text is paired
                            // with the unit the value was saved in.
                            tf.setText(Long.toString(value.myValue));
                            panel.addLabel(labelOf(fld)).spaceBefore(10);
                            panel.addField(tf).spaceBefore(10);
                            panel.add(comboModel).spaceBefore(5).spaceAfter(5);
                            panel.addFullWidth(actionLabel).spaceBefore(10);
                        } else {
                            // Field types other than String, long, int, boolean and Duration end
                            // form building with an exception.
                            throw new NegativeValueException(fld);
                        }
                    } else {
                        // Boolean fields become a check box whose toggle writes 'true' or 'false'
                        // through setObjectField.
                        final JCheckBox jCheckBox = SwingUtils.createCheckBox(labelOf(fld));
                        ComponentUtils.onToggle(jCheckBox, () -> {
                            Serialization.setObjectField(finalCaption, fld, String.valueOf(jCheckBox.isSelected()));
                            this.treeChildren.nodeChanged(finalCaption);
                        });
                        panel.addFullRow(jCheckBox);
                        jCheckBox.setSelected(((Boolean) fld.get(caption)).booleanValue());
                    }
                }
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            // Only fields not skipped above reach this point, so a hidden field leaves no empty
            // row.
            panel.nextRow();
        }
        panel.fillRemaining();
        return panel.getPanel();
    }

    /**
     * Returns the UiLabel value when present, and an exception while reading the annotation counts
     * as no annotation. Action classes without a label fall back to their external serialization
     * name; anything else without one throws, so each shown field and each trigger class must be
     * annotated.
     */
    private static String labelOf(@NotNull AnnotatedElement annot) {
        UiLabel ann = null;
        try {
            ann = annot.getAnnotation(UiLabel.class);
        } catch (Throwable th) {
        }
        if (ann != null) {
            return ann.value();
        }
        if ((annot instanceof Class) && Action.class.isAssignableFrom((Class) annot)) {
            return Serialization.getExternalNameByClass((Class) annot);
        }
        throw new RuntimeException("no annotation for " + annot);
    }

    /**
     * Refills the existing list object instead of replacing it, so a list returned earlier by
     * getTriggers stays current; it then rebuilds the tree and expands every level.
     */
    private void setTriggers(@NotNull List<? extends TriggerListener<?>> triggers) {
        this.triggers.clear();
        this.triggers.addAll(triggers);
        refreshTree();
        this.triggerTree.expand(null, Integer.MAX_VALUE);
    }

    public void addTrigger(TriggerListener<?> trigger) {
        this.triggerTree.select(trigger);
    }

    @NotNull
    public ArrayList<? extends TriggerListener<?>> getTriggers() {
        return this.triggers;
    }

    /**
     * The root lists every trigger followed by one Add trigger row. A method listener has exactly
     * three event nodes, and any other trigger or an event node lists its actions followed by an
     * Add action row. Actions and placeholder rows are leaves.
     */
    private final class TreeChildren extends TreeChildrenProvider<Object> {
        public TreeChildren() {
            super(ArrayUtils.EMPTY_OBJECT_ARRAY);
        }

        @Override
        @NotNull
        protected Object[] rootChildren() {
            ArrayList<Object> roots = new ArrayList<>(TriggerEditorPanel.this.triggers);
            roots.add(new AddTriggerNode());
            return roots.toArray();
        }

        @Override
        @NotNull
        protected Object[] childrenOf(@NotNull Object node) {
            if (node instanceof MethodListener) {
                return new Object[]{new OnEnterNode((MethodListener) node), new OnReturnNode((MethodListener) node), new OnExceptionNode((MethodListener) node)};
            } else if ((node instanceof Action) || (node instanceof AddTriggerNode) || (node instanceof AddActionNode)) {
                return ArrayUtils.EMPTY_OBJECT_ARRAY;
            } else {
                // Event nodes and non-method triggers both reach this branch, and actionsOf picks
                // the right list; copying it keeps the placeholder out of the model.
                List<Object> children = new ArrayList<>(TriggerEditorPanel.this.actionsOf(node));
                children.add(new AddActionNode());
                return children.toArray();
            }
        }
    }

    /**
     * Draws every row kind and opens the add menus when a placeholder row is clicked; a row of an
     * unknown type throws.
     */
    private final class ContextMenuHandler extends TextRenderer<Object> {
        ContextMenuHandler() {
        }

        @Override
        protected void customizeCell(@NotNull RenderContext<?> context) {
            Object caption = context.value;
            if (caption instanceof TriggerListener) {
                appendDescription(caption);
            } else if (caption instanceof OnEnterNode) {
                appendText("on enter");
            } else if (caption instanceof OnReturnNode) {
                appendText("on return");
            } else if (caption instanceof OnExceptionNode) {
                appendText("on exception");
            } else if (caption instanceof Action) {
                appendDescription(caption);
            } else if (caption instanceof AddTriggerNode) {
                appendStyled("Add trigger...", TextStyles.LINK);
            } else if (caption instanceof AddActionNode) {
                appendStyled("Add action...", TextStyles.LINK);
            } else {
                throw new NegativeValueException(caption);
            }
        }

        /**
         * Shows the class's label, then, in dimmed style, the serialized text from the first
         * occurrence of character 32 onward; when that character is absent only the label appears.
         */
        private void appendDescription(@NotNull Object trigger) {
            String serialized = Serialization.serialize(trigger);
            appendText(TriggerEditorPanel.labelOf(trigger.getClass()));
            int idx = serialized.indexOf(32);
            if (idx != -1) {
                appendStyled(serialized.substring(idx), TextStyles.DIMMED);
            }
        }

        // opens the menu of the "Add trigger..." or "Add action..." node below its row
        @Override
        protected void nodeClicked(@NotNull TreeView<?> tree, @NotNull Object node) {
            ActionPopupMenu popupMenu;
            if (node instanceof AddTriggerNode) {
                // The Add trigger row offers both the trigger classes and the templates in one
                // popup.
                popupMenu = new ActionPopupMenu(new MenuBuilder(TriggerEditorPanel.this.buildAddTriggerMenu(), TriggerEditorPanel.this.buildTemplatesMenu()), TriggerEditorPanel.this.triggerTree);
            } else {
                // Any other clicked node must be the Add action row.
                Checks.checkInstanceOf(node, AddActionNode.class);
                popupMenu = new ActionPopupMenu(TriggerEditorPanel.this.buildAddActionMenu(), TriggerEditorPanel.this.triggerTree);
            }
            // The popup is anchored to the lead selection row, 3 pixels in and just below it; that
            // row's bounds must exist or the notNull check fails.
            int row = TriggerEditorPanel.this.triggerTree.getTree().getLeadSelectionRow();
            Rectangle bounds = Checks.notNull(TriggerEditorPanel.this.triggerTree.getTree().getRowBounds(row));
            popupMenu.show(TriggerEditorPanel.this.triggerTree, bounds.x + 3, bounds.y + bounds.height);
        }
    }

    /**
     * Wraps one listener's on-enter actions. childrenOf creates new wrappers on each call, so
     * equality and hash come from the listener alone, while the class check keeps the three event
     * wrappers of one listener distinct.
     */
    private static final class OnEnterNode {
        final MethodListener<?> listener;

        public OnEnterNode(MethodListener<?> listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof OnEnterNode)) {
                return false;
            }
            OnEnterNode that = (OnEnterNode) o;
            return this.listener.equals(that.listener);
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }
    }

    /**
     * Same equality scheme as OnEnterNode, standing for the listener's on-return actions.
     */
    private static final class OnReturnNode {
        final MethodListener<?> listener;

        public OnReturnNode(MethodListener<?> listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof OnReturnNode)) {
                return false;
            }
            OnReturnNode that = (OnReturnNode) o;
            return this.listener.equals(that.listener);
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }
    }

    /**
     * Same equality scheme as OnEnterNode, standing for the listener's on-exception actions.
     */
    private static final class OnExceptionNode {
        final MethodListener<?> listener;

        public OnExceptionNode(MethodListener<?> listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof OnExceptionNode)) {
                return false;
            }
            OnExceptionNode that = (OnExceptionNode) o;
            return this.listener.equals(that.listener);
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }
    }

    /**
     * Marker for the trailing Add trigger row; it has no state and compares by identity.
     */
    private static final class AddTriggerNode {
    }

    /**
     * Creates a trigger through its public no-argument constructor, and any reflection failure
     * becomes a RuntimeException. The trigger is appended, then expanded, selected and focused.
     */
    private final class AddTriggerItem extends AbstractMenuItem {
        @NotNull
        private final Class<? extends TriggerListener> triggerClass;

        public AddTriggerItem(@NotNull Class<? extends TriggerListener> triggerClass) {
            this.triggerClass = triggerClass;
            setCaption(TriggerEditorPanel.labelOf(this.triggerClass));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            TriggerListener<?> trigger;
            try {
                trigger = (TriggerListener) this.triggerClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            TriggerEditorPanel.this.triggers.add(trigger);
            TriggerEditorPanel.this.refreshTree();
            // Expanding and selecting rely on the refreshed tree already containing the trigger,
            // so refreshTree comes first.
            TriggerEditorPanel.this.triggerTree.expand(trigger, Integer.MAX_VALUE);
            TriggerEditorPanel.this.triggerTree.select(trigger);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }
    }

    /**
     * Marker for the trailing Add action row under a trigger or event node.
     */
    private static final class AddActionNode {
    }

    /**
     * Menu item that adds a ready-made trigger: subclasses only build it, and the final perform
     * appends, refreshes, expands, selects and focuses it. Because it is an inner class,
     * subclasses in other files construct it with panel.super(...).
     */
    abstract class TemplateItem extends AbstractMenuItem {
        public TemplateItem(String caption) {
            this(caption, null);
        }

        public TemplateItem(String caption, @Nullable String description) {
            setCaption(caption);
            setDescription(description);
        }

        /**
         * Called on every perform; the returned object goes straight into the triggers list, so
         * returning a shared instance would list the same trigger twice.
         */
        protected abstract TriggerListener<Action> createTrigger();

        @Override
        public final void perform(@NotNull ActionContext context) {
            TriggerListener<Action> trigger = createTrigger();
            TriggerEditorPanel.this.triggers.add(trigger);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.expand(trigger, Integer.MAX_VALUE);
            TriggerEditorPanel.this.triggerTree.select(trigger);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }
    }

    /**
     * The caption is the action's external serialization name rather than a UiLabel.
     */
    private final class AddActionItem extends AbstractMenuItem {
        @NotNull
        private final Class<? extends Action> actionClass;

        public AddActionItem(@NotNull Class<? extends Action> actionClass) {
            this.actionClass = actionClass;
            setCaption(Serialization.getExternalNameByClass(this.actionClass));
        }

        /**
         * Appends a new action to the list that actionsOf resolves from the selection. That list
         * is a trigger's own actions or an event node's list; for a selected action or Add action
         * row it is the owner's list.
         */
        @Override
        public void perform(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            Action action;
            try {
                action = (Action) this.actionClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            TriggerEditorPanel.this.actionsOf(source).add(action);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.select(action);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        /**
         * WaitForEventToFinishAction is enabled only when the selection, or the owner of a
         * selected action or Add action row, is a CPU, heap or non-heap usage listener. Other
         * actions are disabled with no selection, on a method listener, whose actions live under
         * its event nodes, and on the Add trigger row.
         */
        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            if (this.actionClass.equals(WaitForEventToFinishAction.class)) {
                if ((source instanceof Action) || (source instanceof AddActionNode)) {
                    source = TriggerEditorPanel.this.treeChildren.getParent(source);
                }
                setEnabled((source instanceof CpuUsageListener) || (source instanceof HeapMemoryUsageListener) || (source instanceof NonHeapMemoryUsageListener));
                return;
            }
            setEnabled((source == null || (source instanceof MethodListener) || (source instanceof AddTriggerNode)) ? false : true);
        }
    }

    /**
     * Adds three print actions, one to each of the selected method listener's on-enter, on-return
     * and on-exception lists, all writing to 'stdout' with macro-based messages.
     */
    private final class PrintMethodInvocationItem extends AbstractMenuItem {
        public PrintMethodInvocationItem() {
            setCaption("Print Method Invocation Detail");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            MethodListener<Action> listener = Checks.notNull(TriggerEditorPanel.this.getSelectedMethodListener());
            PrintMessageAction a1 = new PrintMessageAction();
            a1.myOutput = "stdout";
            a1.myMessage = "Entering: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  params:\n${PARAMS}";
            listener.getOnEnterActions().add(a1);
            PrintMessageAction a2 = new PrintMessageAction();
            a2.myOutput = "stdout";
            a2.myMessage = "Exiting: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  return value: ${RETURN_VALUE}";
            listener.getOnReturnActions().add(a2);
            PrintMessageAction a3 = new PrintMessageAction();
            a3.myOutput = "stdout";
            a3.myMessage = "Uncaught exception at: ${CLASS}:${METHOD}${PARAM_TYPES}\n  thrown exception: ${EXCEPTION}";
            listener.getOnExceptionActions().add(a3);
            TriggerEditorPanel.this.refreshTree();
            // All three new rows are made visible, but only the on-enter one is selected.
            TriggerEditorPanel.this.triggerTree.makeVisible(a1, a2, a3);
            TriggerEditorPanel.this.triggerTree.select(a1);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        @Override
        public void update(@NotNull ActionContext context) {
            setEnabled(TriggerEditorPanel.this.getSelectedMethodListener() != null);
        }
    }

    /**
     * Adds one RecordMethodInvocationAction to each of the three event lists. If the listener
     * already has them, it throws IdeConnectionException with a callback that selects the existing
     * on-enter action, or reports an unexpected state when none is found there.
     */
    private final class RecordMethodInvocationItem extends AbstractMenuItem {
        public RecordMethodInvocationItem() {
            setCaption("Record Method Invocation");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            final MethodListener<Action> listener = Checks.notNull(TriggerEditorPanel.this.getSelectedMethodListener());
            if (listener.hasRecordMethodInvocationActions()) {
                throw new IdeConnectionException("This action can be added only once", null, () -> {
                    ArrayList<Action> actions = listener.getOnEnterActions();
                    int idx = listener.findRecordMethodInvocationAction(actions);
                    if (idx != -1) {
                        TriggerEditorPanel.this.triggerTree.select(actions.get(idx));
                    } else {
                        Util.reportUnexpected();
                    }
                });
            }
            RecordMethodInvocationAction a1 = new RecordMethodInvocationAction();
            listener.getOnEnterActions().add(a1);
            RecordMethodInvocationAction a2 = new RecordMethodInvocationAction();
            listener.getOnReturnActions().add(a2);
            RecordMethodInvocationAction a3 = new RecordMethodInvocationAction();
            listener.getOnExceptionActions().add(a3);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.makeVisible(a1, a2, a3);
            TriggerEditorPanel.this.triggerTree.select(a1);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        @Override
        public void update(@NotNull ActionContext context) {
            setEnabled(TriggerEditorPanel.this.getSelectedMethodListener() != null);
        }
    }

    /**
     * Climbs at most two levels from the selection: an action or Add action row goes to its owner,
     * then an event node goes to its method listener. Selecting an action under 'on return' yields
     * its OnReturnNode, then the MethodListener. The result is null when that is not a
     * MethodListener, as for an action of a non-method trigger.
     */
    @Nullable
    private MethodListener<Action> getSelectedMethodListener() {
        Object source = this.triggerTree.getSelected();
        if ((source instanceof Action) || (source instanceof AddActionNode)) {
            source = this.treeChildren.getParent(source);
        }
        if ((source instanceof OnEnterNode) || (source instanceof OnReturnNode) || (source instanceof OnExceptionNode)) {
            source = this.treeChildren.getParent(source);
        }
        return source instanceof MethodListener ? (MethodListener) source : null;
    }

    /**
     * Adds a single on-enter print action to the selected method listener and selects it.
     */
    private final class PrintMethodEnteredItem extends AbstractMenuItem {
        public PrintMethodEnteredItem() {
            setCaption("Print Method Entered");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            MethodListener<Action> listener = Checks.notNull(TriggerEditorPanel.this.getSelectedMethodListener());
            PrintMessageAction action = new PrintMessageAction();
            action.myOutput = "stdout";
            action.myMessage = "Method: ${CLASS}:${METHOD}${PARAM_TYPES}\n  this: ${THIS}\n  params:\n${PARAMS}";
            listener.getOnEnterActions().add(action);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.select(action);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        @Override
        public void update(@NotNull ActionContext context) {
            setEnabled(TriggerEditorPanel.this.getSelectedMethodListener() != null);
        }
    }

    /**
     * Deletes the selection after a confirmation dialog in which option 0 is Delete; any other
     * result leaves everything unchanged.
     */
    private final class RemoveItem extends AbstractMenuItem {
        public RemoveItem() {
            setCaption("Remove");
            setDescription("Remove Selected Action or Event");
            setShortcut(KeyStroke.getKeyStroke(127, 0));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Object selectedObject = TriggerEditorPanel.this.triggerTree.getSelected();
            // An event node clears its whole list, and an empty list throws IdeConnectionException
            // before any prompt. If the list holds a RecordMethodInvocationAction, the listener's
            // own removal method runs before the list is cleared.
            if ((selectedObject instanceof OnEnterNode) || (selectedObject instanceof OnReturnNode) || (selectedObject instanceof OnExceptionNode)) {
                ArrayList<Action> actions2 = TriggerEditorPanel.this.actionsOf(selectedObject);
                if (actions2.isEmpty()) {
                    throw new IdeConnectionException("No actions to delete");
                }
                if (Dialogs.showOptions("Are you sure you want to delete " + Plurals.count(actions2.size(), "action") + "?", "Example .NET Profiler 2025.9-b193", new String[]{"Delete", "Cancel"}, 0) != 0) {
                    return;
                }
                for (Action action : actions2) {
                    if (!(action instanceof RecordMethodInvocationAction)) {
                        continue;
                    }
                    MethodListener<Action> listener = TriggerEditorPanel.this.getSelectedMethodListener();
                    if (listener != null) {
                        listener.removeRecordMethodInvocationActions();
                    }
                    break;
                }
                actions2.clear();
                TriggerEditorPanel.this.refreshTree();
            } else if (selectedObject instanceof Action) {
                if (Dialogs.showOptions("Are you sure you want to delete the selected action?", "Example .NET Profiler 2025.9-b193", new String[]{"Delete", "Cancel"}, 0) != 0) {
                    return;
                }
                // A RecordMethodInvocationAction is removed only through the listener's method,
                // while other actions are removed from their owner's list.
                if (selectedObject instanceof RecordMethodInvocationAction) {
                    MethodListener<Action> listener2 = TriggerEditorPanel.this.getSelectedMethodListener();
                    if (listener2 != null) {
                        listener2.removeRecordMethodInvocationActions();
                    } else {
                        Util.reportUnexpected();
                    }
                } else {
                    List<Action> actions3 = TriggerEditorPanel.this.actionsOf(TriggerEditorPanel.this.treeChildren.getParent(selectedObject));
                    Checks.checkNotNull(actions3);
                    actions3.remove(selectedObject);
                }
                TriggerEditorPanel.this.refreshTree();
            } else {
                // Any other selection is treated as a trigger; update has already excluded null
                // and both placeholder rows.
                TriggerListener listener3 = Checks.notNull((TriggerListener) selectedObject);
                if (Dialogs.showOptions("Are you sure you want to delete the selected trigger?", "Example .NET Profiler 2025.9-b193", new String[]{"Delete", "Cancel"}, 0) == 0) {
                    TriggerEditorPanel.this.triggers.remove(listener3);
                    TriggerEditorPanel.this.refreshTree();
                }
            }
        }

        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            setEnabled((source == null || (source instanceof AddTriggerNode) || (source instanceof AddActionNode)) ? false : true);
        }
    }

    /**
     * Swaps the selected action with its predecessor in the same list, so [A, B, C] with C
     * selected becomes [A, C, B]. update enables this only at index 1 or later, so idx - 1 is
     * never negative.
     */
    private final class MoveActionUpItem extends AbstractMenuItem {
        public MoveActionUpItem() {
            setCaption("Move Action Up");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Action action = (Action) TriggerEditorPanel.this.triggerTree.getSelected();
            List<Action> actions = TriggerEditorPanel.this.actionsOf(action);
            int idx = actions.indexOf(action);
            actions.remove(idx);
            actions.add(idx - 1, action);
            TriggerEditorPanel.this.refreshTree();
        }

        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            if (!(source instanceof Action)) {
                setEnabled(false);
            } else {
                setEnabled(TriggerEditorPanel.this.actionsOf(source).indexOf(source) >= 1);
            }
        }
    }

    /**
     * Copies the lead-selected action by serializing it and parsing the result with the action
     * factory, so the copy shares no fields with the original. The copy is appended to the end of
     * the same owner's list rather than placed next to the original.
     */
    private final class CloneActionItem extends AbstractMenuItem {
        public CloneActionItem() {
            setCaption("Clone Action");
            setDescription("Duplicate Selected Action");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Action selectedAction = (Action) TriggerEditorPanel.this.triggerTree.getLeadSelected();
            Object triggerOrEvent = TriggerEditorPanel.this.treeChildren.getParent(selectedAction);
            Action copy = Checks.notNull(TriggerEditorPanel.this.actionTypeFactory.deserialize(selectedAction.serialize()));
            TriggerEditorPanel.this.actionsOf(triggerOrEvent).add(copy);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.select(copy);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        @Override
        public void update(@NotNull ActionContext context) {
            setEnabled(TriggerEditorPanel.this.triggerTree.getSelected() instanceof Action);
        }
    }

    /**
     * update requires the index to be below size - 1: for [A, B, C] it is enabled on A and B, and
     * moving A down gives [B, A, C].
     */
    private final class MoveActionDownItem extends AbstractMenuItem {
        public MoveActionDownItem() {
            setCaption("Move Action Down");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Action action = (Action) TriggerEditorPanel.this.triggerTree.getSelected();
            List<Action> actions = TriggerEditorPanel.this.actionsOf(action);
            int idx = actions.indexOf(action);
            actions.remove(idx);
            actions.add(idx + 1, action);
            TriggerEditorPanel.this.refreshTree();
        }

        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            if (!(source instanceof Action)) {
                setEnabled(false);
            } else {
                List<Action> actions = TriggerEditorPanel.this.actionsOf(source);
                setEnabled(Checks.nonNegative(actions.indexOf(source)) < actions.size() - 1);
            }
        }
    }

    /**
     * Shows all triggers serialized in a read-only text dialog; the item is disabled while the
     * list is empty.
     */
    private final class ExportTriggersItem extends AbstractMenuItem {
        public ExportTriggersItem() {
            setCaption("Export Triggers...");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            String descr = Serialization.serializeListeners(TriggerEditorPanel.this.getTriggers());
            TextDialog dialog = new TextDialog(descr, TextDialog.Mode.NONE);
            dialog.setEditable(false);
            dialog.showDialog("Trigger Description");
        }

        @Override
        public void update(@NotNull ActionContext context) {
            setEnabled(!TriggerEditorPanel.this.triggers.isEmpty());
        }
    }

    /**
     * Appends the triggers parsed from the dialog text to the current ones instead of replacing
     * them. It then goes through setTriggers, so the whole tree is rebuilt and expanded.
     */
    private final class ImportTriggersItem extends AbstractMenuItem {
        public ImportTriggersItem() {
            setCaption("Import Triggers...");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            ImportTriggersDialog dialog = new ImportTriggersDialog();
            if (!dialog.open("Import Triggers").isConfirmed()) {
                return;
            }
            ArrayList newTriggers = new ArrayList<>();
            CollectionUtils.addAll(newTriggers, TriggerEditorPanel.this.triggers);
            newTriggers.addAll(TriggerEditorPanel.this.triggerListenerTypeFactory.deserialize(dialog.getTriggersDescription()));
            TriggerEditorPanel.this.setTriggers(newTriggers);
        }
    }

    /**
     * Finds the trigger that owns the selection: an action climbs to its owner, and an event node
     * climbs once more to its method listener. Only that trigger is serialized.
     */
    private final class ExportSelectedTriggerItem extends AbstractMenuItem {
        public ExportSelectedTriggerItem() {
            setCaption("Export Selected Trigger...");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Object triggerOrEvent = TriggerEditorPanel.this.triggerTree.getSelected();
            if (triggerOrEvent instanceof Action) {
                triggerOrEvent = TriggerEditorPanel.this.treeChildren.getParent(triggerOrEvent);
            }
            TriggerListener trigger = (!(triggerOrEvent instanceof OnEnterNode) && !(triggerOrEvent instanceof OnReturnNode) && !(triggerOrEvent instanceof OnExceptionNode)) ? (TriggerListener) triggerOrEvent : (TriggerListener) TriggerEditorPanel.this.treeChildren.getParent(triggerOrEvent);
            String descr = Checks.notNull(trigger).serialize();
            TextDialog dialog = new TextDialog(descr, TextDialog.Mode.NONE);
            dialog.setEditable(false);
            dialog.showDialog("Trigger Description");
        }

        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            setEnabled((source == null || (source instanceof AddTriggerNode) || (source instanceof AddActionNode)) ? false : true);
        }
    }

    /**
     * Uses the same owner lookup as ExportSelectedTriggerItem, then copies the trigger by parsing
     * its serialized form with the trigger factory and taking the first result. The copy is
     * appended at the end of the list, expanded and selected.
     */
    private final class CloneTriggerItem extends AbstractMenuItem {
        public CloneTriggerItem() {
            setCaption("Clone Trigger");
            setDescription("Add Duplicate of Selected Trigger");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            Object trigger = TriggerEditorPanel.this.triggerTree.getSelected();
            if (trigger instanceof Action) {
                trigger = TriggerEditorPanel.this.treeChildren.getParent(trigger);
            }
            TriggerListener trigger2 = (!(trigger instanceof OnEnterNode) && !(trigger instanceof OnReturnNode) && !(trigger instanceof OnExceptionNode)) ? (TriggerListener) trigger : (TriggerListener) TriggerEditorPanel.this.treeChildren.getParent(trigger);
            TriggerListener copy = (TriggerListener) TriggerEditorPanel.this.triggerListenerTypeFactory.deserialize(Checks.notNull(trigger2).serialize()).getFirst();
            TriggerEditorPanel.this.triggers.add(copy);
            TriggerEditorPanel.this.refreshTree();
            TriggerEditorPanel.this.triggerTree.expand(copy, Integer.MAX_VALUE);
            TriggerEditorPanel.this.triggerTree.select(copy);
            ComponentUtils.focus(TriggerEditorPanel.this.triggerTree);
        }

        @Override
        public void update(@NotNull ActionContext context) {
            Object source = TriggerEditorPanel.this.triggerTree.getSelected();
            setEnabled((source == null || (source instanceof AddTriggerNode) || (source instanceof AddActionNode)) ? false : true);
        }
    }

    /**
     * Replaces the target component's selected text with the macro text; with nothing selected
     * this inserts at the caret.
     */
    private static final class InsertMacroItem extends AbstractMenuItem {
        private final String insertText;
        private final JTextComponent targetComponent;

        public InsertMacroItem(String caption, String textToInsert, JTextComponent targetComponent) {
            setCaption(caption);
            this.targetComponent = targetComponent;
            this.insertText = textToInsert;
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            this.targetComponent.replaceSelection(this.insertText);
        }
    }

    /**
     * Returns the live action list a row stands for, so callers edit the model directly. Actions
     * and placeholder rows resolve through their parent, event nodes map to the method listener's
     * matching list, a trigger returns its own actions, and anything else throws. For an action
     * under an OnExceptionNode, the first pass reaches that node and the second returns
     * getOnExceptionActions().
     */
    @NotNull
    private ArrayList<Action> actionsOf(Object triggerOrEventOrAction) {
        // The parent is looked up once, before the type checks, and the branches below reuse it.
        Object realTriggerOrEvent = this.treeChildren.getParent(triggerOrEventOrAction);
        if ((triggerOrEventOrAction instanceof Action) || (triggerOrEventOrAction instanceof AddTriggerNode) || (triggerOrEventOrAction instanceof AddActionNode)) {
            return actionsOf(realTriggerOrEvent);
        }
        if (triggerOrEventOrAction instanceof OnEnterNode) {
            if (realTriggerOrEvent instanceof MethodListener) {
                return ((MethodListener) realTriggerOrEvent).getOnEnterActions();
            }
            throw new NegativeValueException(realTriggerOrEvent);
        } else if (triggerOrEventOrAction instanceof OnReturnNode) {
            if (realTriggerOrEvent instanceof MethodListener) {
                return ((MethodListener) realTriggerOrEvent).getOnReturnActions();
            }
            throw new NegativeValueException(realTriggerOrEvent);
        } else if (triggerOrEventOrAction instanceof OnExceptionNode) {
            if (realTriggerOrEvent instanceof MethodListener) {
                return ((MethodListener) realTriggerOrEvent).getOnExceptionActions();
            }
            throw new NegativeValueException(realTriggerOrEvent);
        } else if (triggerOrEventOrAction instanceof TriggerListener) {
            return ((TriggerListener) triggerOrEventOrAction).getActions();
        } else {
            throw new NegativeValueException(triggerOrEventOrAction);
        }
    }

    /**
     * Saves the tree's state before children are rebuilt from the triggers list; structural edits
     * in this class call this after changing the model.
     */
    private void refreshTree() {
        this.triggerTree.storeState();
        this.treeChildren.refresh();
    }
}
