package com.alvero.ae.threaddump;

import com.alvero.actions.BooleanToggleAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.VerticalSeparator;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.ColumnLayoutPanel;
import com.alvero.grid.ScrollLayer;
import com.alvero.ae.al.actions.CollapseAllAction;
import com.alvero.ae.al.actions.ExpandAllAction;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ao.clipboard.CopyAllStackTracesAction;
import com.alvero.ae.ao.clipboard.CopyStackTraceAction;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * Panel holding a tool strip, a separator and a scrolling thread grid. Subclasses add actions and
 * call hideHeader or addToggle before buildLayout, which reads the action lists and the header
 * flag.
 */
public class ThreadTreeModel extends JPanel {
  protected final @NotNull ColumnGrid<StackFrame> model = new ColumnGrid<>();
  /** The grid under the names the subclasses and ThreadsPanel use. */
  public final @NotNull ColumnGrid<StackFrame> table = model, tree = model, treeTable = model;
  protected final @NotNull ServiceComponent context;
  /** The same services under the name the stack-trace view hands to its column. */
  protected final @NotNull ServiceComponent settings, serviceComponent;
  private @Nullable BooleanPreference filterToggle;
  private boolean showHeader = true;
  private final @NotNull ArrayList<AppAction> leftActions = new ArrayList<>();
  private final @NotNull ArrayList<AppAction> rightActions = new ArrayList<>();

  protected ThreadTreeModel(@NotNull ServiceComponent context) {
    super(new GridBagLayout());
    this.context = context;
    this.settings = context;
    this.serviceComponent = context;
  }

  protected void hideHeader() {
    // Takes effect only if called before buildLayout.
    showHeader = false;
  }

  protected void addLeftAction(@NotNull AppAction action) {
    leftActions.add(action);
  }

  protected void addRightAction(@NotNull AppAction action) {
    rightActions.add(action);
  }

  /**
   * Adds an action to toggle the state of the custom filters.
   *
   * @param key the name of the preference used to store the toggle state
   * @param onModified what to do whenever the state has been modified
   */
  protected void addToggle(@NotNull String key, @NotNull Consumer<Boolean> onModified) {
    // Defaults to false. A second call replaces the preference that isFilterEnabled reads and adds
    // another toggle to the strip.
    filterToggle = new BooleanPreference(context.getRegistry(), key, false);
    BooleanToggleAction toggle = ThreadViews.applyFiltersAction(context.getIcons());
    leftActions.add(toggle);
    CheckBoxBinder.bindCheckBox(toggle.getSelected(), filterToggle, onModified);
  }

  /** The toggle's preference key and the callback run when it changes, under the callers' names. */
  public void listenTo(@NotNull String key, @NotNull Consumer<Boolean> onModified) { addToggle(key, onModified); }

  protected void onEvent(@NotNull String key, @NotNull Consumer<Boolean> onModified) { addToggle(key, onModified); }

  /** The filter toggle hides internal frames (ThreadStackBuilder.setIncludeInternal). */
  public boolean isInternalVisible() { return isFilterEnabled(); }

  /** Actions of the grid's context menu. */
  public void addAction(@NotNull AppAction action) { addRightAction(action); }

  public void build() { buildLayout(); }

  /** buildLayout under the name QuickInfoPanels' stack panel calls once its toggles are added. */
  protected void finishToolbar() { buildLayout(); }

  /** The strip itself is laid out by buildLayout from the action lists, so nothing is prepared before the toggles are added. */
  protected void createToolbar() {}

  public boolean isFilteringEnabled() { return isFilterEnabled(); }

  /** createToolbar, buildLayout and isFilterEnabled under the names StackTraceAction's view calls. */
  protected void initFilters() { createToolbar(); }

  protected void initListeners() { buildLayout(); }

  public boolean isIncludeInternal() { return isFilterEnabled(); }

  public boolean isFilterEnabled() {
    // False when addToggle was never called.
    return filterToggle != null && filterToggle.getValue();
  }

  protected void buildLayout() {
    // Menu actions fetch the selected thread and the thread rows when they run, not when the panel
    // is built.
    ActionContexts.put(this, MenuKeys.item, () -> ThreadViews.getSelectedNode(model));
    ActionContexts.put(this, MenuKeys.items, () -> ThreadViews.getThreadNodes(model));
    IconSet icons = context.getIcons();
    // Set up the left-hand strip
    ExpandAllAction expandAction = new ExpandAllAction(icons.expandAllIcon, model);
    expandAction.registerAcceleratorInWindow(this);
    leftActions.add(expandAction);
    CollapseAllAction collapseAction = new CollapseAllAction(icons.collapseAllIcon, model);
    collapseAction.registerAcceleratorInWindow(this);
    leftActions.add(collapseAction);
    CopyAllStackTracesAction copyAllAction = new CopyAllStackTracesAction(context);
    copyAllAction.attachTo(this);
    copyAllAction.registerAcceleratorAncestor(this);
    leftActions.add(copyAllAction);
    // Column 0 holds the strip at its natural width, column 1 a full-height separator, and column
    // 2 the grid, which takes all extra space.
    add(new ToolStrip(new ActionGroup(leftActions), 1),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(DpiScale.cellWidth(0.25), DpiScale.cellWidth(0.25), DpiScale.cellWidth(0.25), DpiScale.cellWidth(0.25)), 0, 0));
    // Set up the vertical separator
    add(VerticalSeparator.create().withColor(ThemeColors.gridColor),
            new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    // Set up the scroll pane
    JPanel scrollPanel = new JPanel(new BorderLayout());
    add(scrollPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The column header sits above the rows and is left out after hideHeader.
    if (showHeader) {
      scrollPanel.add(ColumnLayoutPanel.create(model), BorderLayout.NORTH);
    }
    ScrollLayer<StackFrame> jScrollPane = new ScrollLayer<>(this.model);
    scrollPanel.add(jScrollPane.getView(), BorderLayout.CENTER);
    // Actions of the scroll layer
    rightActions.add(new ExpandAllAction(icons.expandAllIcon, this.model));
    rightActions.add(new CollapseAllAction(icons.collapseAllIcon, this.model));
    rightActions.add(ActionGroup.DEFAULT_SEPARATOR);
    rightActions.add(new CopyAllStackTracesAction(context));
    rightActions.add(new CopyStackTraceAction(context));
    jScrollPane.subscribeActions(new ActionGroup(rightActions));
  }
}
