package com.alvero.ae.tree;

import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.CopyAction;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.ThemedTreeUI;
import com.alvero.ag.log.LogFormat;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.ArrayUtil;
import com.alvero.ui.tree.TreeModes;
import com.alvero.support.EventDispatch;
import com.alvero.support.MethodInvoker;
import com.alvero.support.Pair;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.tooltip.TooltipProvider;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.GridCellMapper;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.tree.TreeView;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Position;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import static com.alvero.annotations.Preconditions2.checkNoNullElements;
import static com.alvero.annotations.Preconditions2.require;
import static com.alvero.annotations.Preconditions2.requireNonEmpty;
import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static com.alvero.annotations.Preconditions2.requireNonNull;

/**
 * A JTable whose rows come from a hidden JTree (tree): expansion, selection and row geometry live
 * in the tree. The table paints the cells, sizes the columns and routes mouse and key input. Rows
 * are elements of an AbstractListModel, and columns come from a ColumnSet. The ColumnSet's
 * selected index (getSortColumnIndex) picks the tree column that draws the hierarchy. The table
 * must sit in a JViewport inside a TableScrollPane before it is shown, or addNotify throws.
 */
public class ActionGroup<T> extends JTable implements TreeView<T>, com.alvero.ui.tree.TreeTableScrollPane {
   /**
    * Fired by setEmptyText with the previous and new text, only when they differ.
    */
   public static final @NotNull String emptyTextProperty = "emptyText";
   /**
    * Fired by setModels with the previous ColumnSet (null the first time) and the new one.
    */
   public static final @NotNull String columnModelProperty = "ttcm";
   /**
    * Filled only when the debug.absent.menu system property is true. An entry is removed when its
    * table is first shown, and the weak keys drop tables that are collected before that.
    */
   public static final @NotNull WeakHashMap<ActionGroup<?>, String> creationTraces = new WeakHashMap<>();
   /**
    * Ids set on ancestor components; getHiddenColumnsState joins them into the preference key.
    */
   private static final @NotNull ComponentProperty<String> componentIds = new ComponentProperty<>();
   public static final String emptyString = "";
   /**
    * Lower bound for every column width. It is set as the Swing minimum in setModels and applied
    * by clampColumnWidth.
    */
   static final int minColumnWidth = 37;
   /**
    * Caps measured widths only (computeColumnWidth); stored and dragged widths can exceed it.
    */
   private static final int maxColumnWidth = 200;

   private @Nullable2 String emptyText = null;
   private Palette context;
   /**
    * One renderer per column, indexed by model column; setModels sizes the list to the column
    * count.
    */
   private final @NotNull ArrayList<AbstractCellRenderer<T>> columns = new ArrayList<>();
   final @NotNull TreeView tree;
   private AbstractListModel<T> dataModel;
   private ColumnSet<T> columnDefs;
   private @Nullable2 TableCellEditor activeEditor;
   private @Nullable2 HoverState hoverState;
   /**
    * Above 0 while paint or paintComponent runs; isEditing reports false then.
    */
   private int paintDepth;
   /**
    * Changed only by suspend and resume; layout is not allowed while it is above 0.
    */
   private int suspendDepth;
   /**
    * Nesting depth of beginBatch; it never goes negative.
    */
   private int batchDepth;
   /**
    * Expansions counted inside a batch; endBatch turns a non-zero count into a single root
    * expansion event.
    */
   private int pendingRootExpand;
   private final @NotNull TreeTableSearch<T> eventHandler;

   private boolean zebraEnabled = true;
   /**
    * -1 when the pointer is over no row.
    */
   private int hoverRow = -1;
   /**
    * Null until setColumnStateKey is called; while it is null, hidden columns are neither restored
    * nor saved.
    */
   private @Nullable2 Pair<PreferenceStore, String> columnStateKey;

   /**
    * Scrolling brings other rows into view; their cells are measured, and layout runs only if a
    * measured width changed.
    */
   private final @NotNull AdjustmentListener scrollListener = event -> {
      //scrolling brings other rows into view, their cells are measured again
      if (updateVisibleWidths(false)) {
         doLayout();
      }
   };
   /**
    * Set once by autoSelectRoot and never cleared, not even when the model is replaced.
    */
   private boolean initialSelectionDone;
   /**
    * When this returns true, a double-click press is consumed without toggling, running a task or
    * changing the selection.
    */
   private @Nullable2 Function<ActionGroup<T>, Boolean> expandFilter;
   /**
    * When this returns true, Enter neither expands nor collapses.
    */
   private @Nullable2 Function<ActionGroup<T>, Boolean> selectFilter;
   private @Nullable2 Boolean multiSelect;

   public ActionGroup(@NotNull AbstractListModel<T> model, @NotNull ColumnSet<T> columns, @Nullable2 String emptyText, @NotNull Palette context) {
      super();
      if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (columns == null) throw new IllegalArgumentException("Parameter 2 must not be null");
      if (context == null) throw new IllegalArgumentException("Parameter 4 must not be null");

      if (SystemProperties.getBooleanProperty("debug.absent.menu", false)) {
         creationTraces.put(this, captureCreationStack());
      }
      // Columns are created explicitly in setModels instead.
      setAutoCreateColumnsFromModel(false);
      setEmptyText(emptyText);
      setContext(context);
      // JTable's constructor calls updateUI and setRowHeight before this field is set; both check
      // tree for null.
      tree = new TreeView();
      eventHandler = new TreeTableSearch<>(this);
      // Needs tree and eventHandler, so it follows them.
      setModels(model, columns);
      // Grid lines and gaps are off here; applyGridStyle turns the vertical lines and a 1 px gap
      // back on.
      setShowGrid(false);
      setIntercellSpacing(new Dimension(0, 0));
      // Runs after tree is set, so setRowHeight also gives the tree the same row height.
      updateRowHeight();
      // Must come before applyDefaultSort: sortColumn goes through getTreeSelectionModel, which
      // casts the selection model to SelectionModel.
      setMultiSelect(false);
      // setModels installed only the comparator. This call also sets the header's sort order and
      // keeps expansion and selection across the reorder.
      applyDefaultSort();
      // selectRow does nothing when there is no row 0.
      selectRow(0);
      setAutoscrolls(false);

      // Copy puts the single selected row's cells on the clipboard as text.
      setTransferHandler(new CopyTransfer());

      ActionMapHelper.addRefreshActionFromTable(this, "selectChild");
      ActionMapHelper.addRefreshActionFromTable(this, "selectFirst");
      ActionMapHelper.addRefreshActionFromTable(this, "selectFirstChangeLead");
      ActionMapHelper.addRefreshActionFromTable(this, "selectLast");
      ActionMapHelper.addRefreshActionFromTable(this, "selectLastChangeLead");
      ActionMapHelper.addRefreshActionFromTable(this, "selectNext");
      ActionMapHelper.addRefreshActionFromTable(this, "selectNextExtendSelection");
      ActionMapHelper.addRefreshActionFromTable(this, "selectParent");
      ActionMapHelper.addRefreshActionFromTable(this, "selectPrevious");
      ActionMapHelper.addRefreshActionFromTable(this, "selectPreviousExtendSelection");

      ActionMapHelper.addRefreshAction(this, "scrollDownChangeSelection");
      ActionMapHelper.addRefreshAction(this, "scrollUpChangeSelection");

      //F8 is removed from every input map of the table and its parents
      KeyStroke copySearchKey = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
      // Each map's parent chain is walked too, so an inherited binding does not bring F8 back.
      for (int mode : List.of(JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, JComponent.WHEN_IN_FOCUSED_WINDOW)) {
         InputMap input = getInputMap(mode);
         while (input != null) {
            input.remove(copySearchKey);
            input = input.getParent();
         }
      }

      // Makes the process*Event overrides run even when no listeners are registered.
      enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      // Column changes revalidate the table, and a moved column also updates which columns can be
      // resized.
      getColumnModel().addColumnModelListener(new ColumnListener());
      // Needs tree, which exists by now.
      bindToggleKey();

      // Tooltips come from getTooltipObject and are always drawn with the arrow on the bottom
      // side.
      TooltipManager.getInstance().register(this).
         setTooltipProvider(this, (TooltipProvider) this::getTooltipObject).
         setAnchor(this, LabelPosition.CUSTOM).
         setAnchorFunction(this, (Function<MouseEvent, ArrowSide>) event -> ArrowSide.BOTTOM);
   }

   /**
    * Never null.
    */
   public final @NotNull AbstractListModel<T> getDataModel() {return dataModel;}

   public final @NotNull AbstractListModel<T> getTreeModel() {return dataModel;}

   public final @NotNull AbstractListModel<T> getRowModel() {return dataModel;}

   public final @NotNull AbstractListModel<T> getListModel() {return dataModel;}

   /**
    * Enter in the tree's input map toggles the single selected value. The existing action key is
    * reused when Enter is already bound, so that binding's action is replaced. Nothing happens
    * when the select filter returns true or the selection is not exactly one value.
    */
   private void bindToggleKey() {
      var input = requireNonNull(tree.getInputMap());
      KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      Object actionId = input.get(stroke);
      if (actionId == null) {
         actionId = new Object();
         input.put(stroke, actionId);
      }
      requireNonNull(tree.getActionMap()).put(actionId, new AbstractAction() {
         @Override public void actionPerformed(@NotNull ActionEvent event) {
            if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");

            if (matchesSelectFilter()) return;
            T selected = getSelectedValue();
            if (selected == null) return;
            if (isExpandedValue(selected)) {
               collapseValue(selected);
            } else {
               expandValue(selected);
            }
         }
      });
   }

   /**
    * Never null.
    */
   public @NotNull ArrayList<? extends AbstractCellRenderer<T>> getColumns() {return columns;}

   public void addEventListener(@NotNull RowFilterOptions filterOptions) {
      if (filterOptions == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      eventHandler.setMode(filterOptions);
   }

   public final @Nullable2 Function<ActionGroup<T>, Boolean> getExpandFilter() {return expandFilter;}

   public final void setExpandFilter(@Nullable2 Function<ActionGroup<T>, Boolean> expandFilter) {this.expandFilter = expandFilter;}

   private boolean matchesExpandFilter() {
      var filter = getExpandFilter();
      return filter != null && filter.apply(this);
   }

   public final @Nullable2 Function<ActionGroup<T>, Boolean> getSelectFilter() {return selectFilter;}

   public final void setSelectFilter(@Nullable2 Function<ActionGroup<T>, Boolean> filter) {this.selectFilter = filter;}

   public final void setVisibilityFilter(@Nullable2 Function<ActionGroup<T>, Boolean> filter) {setExpandFilter(filter);}

   public final void setSelectionFilter(@Nullable2 Function<ActionGroup<T>, Boolean> filter) {setSelectFilter(filter);}

   private boolean matchesSelectFilter() {
      var filter = getSelectFilter();
      return filter != null && filter.apply(this);
   }

   /**
    * Returns the hovered element index only for the hovered cell, -1 everywhere else.
    */
   public final int getHoverValueAt(int row, int column) {
      var state = hoverState;
      return state != null ? state.row == row && state.column == column ? state.value : -1 : -1;
   }

   /**
    * ctl.active is set before the hit test, so createComponent can store tooltip data in
    * ctl.userData. A point outside the drawn component gives no tooltip. Otherwise the element
    * under the point wins over userData.
    */
   private @Nullable2 Object getTooltipObject(@NotNull MouseEvent event) {
      if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      var ctl = new ActionContext<T>();
      ctl.active = true;
      CellHit<T> hit = hitTest(event.getPoint(), ctl);
      if (hit == null) return null;
      int x = hit.offsetX;
      int y = hit.offsetY;
      if (x < 0 || x >= hit.componentWidth || y < 0 || y >= hit.componentHeight) return null;

      var handler = hit.renderer.getColumnProperties();
      if (handler != null) {
         Object value = handler.getElementAt(x, y);
         if (value != null) {
            return value;
         }
      }
      // userData is whatever createComponent stored in the context, or null if it stored nothing.
      return ctl.userData;
   }

   /** Whether the root row shows (InspectionPanel2 hides it and shows the handles, as its twins do). */
   public final void setShowRoot(boolean value) {
      setRootVisible(value);
   }

   public final void setRootVisible(boolean value) {
      tree.setRootVisible(value);
   }

   public final void setRootHandlesVisible(boolean value) {
      // The same value fires nothing. A change reports every row as changed, since the handles
      // shift the tree column's layout on each row.
      if (tree.getShowsRootHandles() == value) return;
      tree.setShowsRootHandles(value);
      ((TreeTableModel) getModel()).fireTableDataChanged();
   }

   public static @Nullable2 String getComponentId(@NotNull JComponent component) {
      if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      return componentIds.peek(component);
   }

   public static void setComponentId(@NotNull JComponent cmp, @Nullable2 String id) {
      if (cmp == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      componentIds.set(cmp, id);
   }

   /**
    * Throws until the constructor's setMultiSelect has run.
    */
   public final boolean isMultiSelect() {return requireNonNull(multiSelect);}

   /**
    * Switches between the multiple and the single selection model.
    */
   public final void setMultiSelect(boolean value) {
      // multiSelect starts as null, so the first call (from the constructor) always installs a
      // model; isMultiSelect fails before that.
      if (Objects.equals(value, multiSelect)) {
         return;
      }
      multiSelect = value;

      //the selection is carried over to the new model
      final TreePath[] selected = tree.getSelectionPaths();

      final SelectionModel newModel;
      if (value) {
         newModel = new JTreeSelectionModel(tree);
      } else {
         newModel = new TreeRowSelectionModel(tree);
      }
      // The same object serves as the tree's and the table's selection model, so table selection
      // is tree selection.
      tree.setSelectionModel(newModel);
      setSelectionModel(newModel);
      // Editing stops whenever a selection change settles (is no longer adjusting).
      newModel.addListSelectionListener(event -> {
         if (!event.getValueIsAdjusting()) {
            editingStopped(null);
         }
      });
      // Runs after the listener is added, so a restore that changes the selection also stops
      // editing.
      newModel.setSelectionPaths(selected);
   }

   @Guarded
   public final void setDataModel(@NotNull AbstractListModel<T> model) {
      // Event thread only.
      Preconditions2.checkMainThread();
      if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      //detach the previous model
      if (getModel() instanceof TreeTableModel<?> prevModel) {
         // The old table model stops following the tree's expansion.
         prevModel.removeExpansionListener();
      }

      //nothing to preserve the first time
      final ModelSync<T> sync;
      // The snapshot must be taken before the model swap; on the first call there is no previous
      // state.
      if (dataModel != null) {
         sync = new ModelSync<>(this, true);
      } else {
         sync = null;
      }

      // Unlike setModels, this keeps the columns and does not install a comparator; the new model
      // keeps its own.
      dataModel = model;
      // The tree gets the new model before the table model is rebuilt around this table.
      tree.setModel(new ElementTreeModel<>(model));
      super.setModel(new TreeTableModel<>(this));

      if (sync != null) {
         // Restored after the new tree and table models are in place, so paths are resolved
         // against the new rows.
         sync.flush();
      }
   }

   /**
    * Replaces the rows and the columns together once a background query has finished (hotspots'
    * HotSpotsPanel calls it off the event thread): setModels runs on the event thread.
    */
   public final void update(@NotNull AbstractListModel<T> model, @NotNull ColumnSet<T> columns) {
      EventDispatch.runLater(() -> setModels(model, columns));
   }

   @Guarded
   public final void setModels(@NotNull AbstractListModel<T> model, @NotNull ColumnSet<T> columns) {
      Preconditions2.checkMainThread();
      if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (columns == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      //detach the previous model
      if (getModel() instanceof TreeTableModel<?> prevModel) {
         prevModel.removeExpansionListener();
      }

      int columnCount = columns.size();

      //nothing to preserve the first time
      final ModelSync<T> sync;
      if (dataModel != null) {
         // The snapshot is taken from the previous model, before anything is replaced.
         sync = new ModelSync<>(this, true);
      } else {
         sync = null;
      }

      dataModel = model;
      // Kept for the property change event at the end.
      ColumnSet<T> prevCols = columnDefs;
      // Replaced before buildComparator below, which reads the tree column from columnDefs for its
      // tie-breaker.
      columnDefs = columns;
      TreeColumn<T> active = columns.getActive();
      // The comparator is installed before the tree model is created from this model.
      model.setComparator(active != null ? buildComparator(active, active.getSortOrder()) : null);
      tree.setModel(new ElementTreeModel<>(model));
      super.setModel(new TreeTableModel<>(this));
      // Needed because auto-creation of columns is turned off in the constructor.
      createDefaultColumnsFromModel();

      // Filled with nulls so installColumnRenderer can set any index.
      this.columns.clear();
      for (int i = 0; i < columnCount; i++) {
         this.columns.add(null);
      }
      // Right after createDefaultColumnsFromModel, every model column is shown in model order.
      // Columns hidden before are not hidden again here.
      for (int i = columnCount - 1; i >= 0; i--) {
         TreeColumn<T> column = columns.get(i);
         TableColumn swingColumn = columnModel.getColumn(convertColumnIndexToView(i));
         // The Swing minimum as well, so a drag cannot go below 37 either.
         swingColumn.setMinWidth(minColumnWidth);
         // installColumnRenderer reads tableColumn, so this link must be set first.
         column.tableColumn = swingColumn;
         installColumnRenderer(i);
      }
      // The resizable flags depend on the auto-resize mode and on the column order just created.
      updateColumnResizable();
      if (sync != null) {
         // Expansion and selection are restored only after the columns and the tree column's
         // renderer are installed.
         sync.flush();
      }
      // On the first call, from the constructor, listeners get null as the previous value.
      firePropertyChange(columnModelProperty, prevCols, columns);
   }

   int getColumnWidthAt(int columnModelIndex) {
      // The widest cell measured so far by that column's renderer.
      return columns.get(columnModelIndex).getMaxWidth();
   }

   /**
    * Width = max(header width, widest measured cell, 37), no narrower than the current width when
    * defn.visible is false, capped at 200. Example: header 50 and cells 260 give 200; header 20
    * and cells 30 give 37.
    */
   private int computeColumnWidth(TableColumn swingColumn) {
      int modelIndex = swingColumn.getModelIndex();
      TreeColumn<T> defn = columnDefs.get(modelIndex);
      int viewIndex = convertColumnIndexToView(modelIndex);
      int width = Math.max(
         Math.max(getTreeHeader().measureColumnWidth(viewIndex), columns.get(modelIndex).getMaxWidth()),
         minColumnWidth
      );
      if (!defn.visible) {
         width = Math.max(width, swingColumn.getWidth());
      }
      return Math.min(width, maxColumnWidth);
   }

   private static void applyColumnWidth(@NotNull TableColumn column, int width) {
      if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // Callers clamp first; a width below 37 throws.
      require(width >= minColumnWidth);
      column.setWidth(width);
      column.setPreferredWidth(width);
   }

   /**
    * View indexes, end exclusive: sumColumnWidths(0, 3) adds view columns 0, 1 and 2.
    */
   private int sumColumnWidths(int col1, int col2Exclusive) {
      int sum = 0;
      for (int i = col1; i < col2Exclusive; i++) {
         sum += columnModel.getColumn(i).getWidth();
      }
      return sum;
   }

   /**
    * Lower bound only: 20 gives 37, and 300 stays 300.
    */
   private static int clampColumnWidth(int width) {
      return Math.max(width, minColumnWidth);
   }

   /**
    * Preferred widths follow the actual widths, so JTable's own layout does not undo them.
    */
   private void applyGridColumnPreferredWidths() {
      for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
         final TableColumn column = columnModel.getColumn(i);
         column.setPreferredWidth(column.getWidth());
      }
   }

   /**
    * Stored widths (TreeColumn.index, -1 for none) take precedence over measured ones. In
    * AUTO_RESIZE_OFF every column is set and from is ignored. In AUTO_RESIZE_SUBSEQUENT_COLUMNS
    * only columns from `from` on are touched, and any leftover table width is spread over them.
    * Other modes throw.
    */
   private void resizeColumnsFrom(int from) {
      int mode = getAutoResizeMode();
      int columnCount = columnModel.getColumnCount();
      switch (mode) {
      case AUTO_RESIZE_OFF:
         for (int i = 0; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            TreeColumn<T> defn = columnDefs.get(column.getModelIndex());
            // A stored width wins; it is clamped to 37 but not capped at 200.
            if (defn.index != -1) {
               applyColumnWidth(column, clampColumnWidth(defn.index));
            } else {
               applyColumnWidth(column, clampColumnWidth(computeColumnWidth(column)));
            }
         }
         break;
      case AUTO_RESIZE_SUBSEQUENT_COLUMNS:
         ArrayList<TreeColumn<T>> resizable = new ArrayList<>();
         for (int i = from; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            TreeColumn<T> defn = columnDefs.get(column.getModelIndex());
            // Columns with a nonzero minimum width absorb the leftover width. If there are none,
            // every column from `from` does, so requireNonEmpty holds whenever from is below the
            // column count.
            if (defn.getMinWidth() != 0) {
               resizable.add(defn);
            } else {
               Utils.noOp();
            }
         }
         if (resizable.isEmpty()) {
            for (int i = from; i < columnCount; i++) {
               TableColumn column = columnModel.getColumn(i);
               resizable.add(columnDefs.get(column.getModelIndex()));
            }
         }
         requireNonEmpty(resizable);
         for (int i = from; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            TreeColumn<T> defn = columnDefs.get(column.getModelIndex());
            if (defn.index != -1) {
               applyColumnWidth(column, clampColumnWidth(defn.index));
            } else if (defn.getMinWidth() == 0) {
               applyColumnWidth(column, computeColumnWidth(column));
            }
         }
         // Positive when the table is wider than its columns, negative when it is narrower.
         int diffWidth = getWidth() - sumColumnWidths(0, columnCount);
         // diffWidth is recomputed after each pass; each pass splits it evenly
         // over the columns still listed, going from the end, and removes every column it touches.
         // If a column's width does not change (clamped at minColumnWidth, or a share of 0), the
         // pass stops there and the next pass splits what is still left over fewer columns.
         // Example: 90 px over three columns gives each +30 and empties the list in one pass; if
         // the last one cannot shrink below 37 when diffWidth is -90, the next pass gives the
         // other two -45 each.
         while (!resizable.isEmpty() && diffWidth != 0) {
            // The share is rounded. For example, 100 px over three columns gives 33 each; all
            // three leave the list in that pass, so 1 px stays unspread.
            int inc = Utils.roundToInt((double) diffWidth / resizable.size());
            //from end eliminates skipping due to removal of processed elements
            for (int i = resizable.size() - 1; i >= 0; i--) {
               TableColumn swingColumn = requireNonNull(resizable.get(i).tableColumn);
               int prev = swingColumn.getWidth();
               int width = clampColumnWidth(prev + inc);
               swingColumn.setWidth(width);
               // Every visited column leaves the list, including the one whose width did not
               // change.
               resizable.remove(i);
               if (prev == width) {
                  break;
               }
            }
            diffWidth = getWidth() - sumColumnWidths(0, columnCount);
         }
         break;
      default:
         // Only the two modes above are handled.
         throw new IllegalArgumentException("Unknown autoResizeMode: " + mode);
      }
   }

   /**
    * Called while the user drags a column edge; the dragged width is stored in TreeColumn.index so
    * that later layouts keep it.
    */
   private void onColumnResized(@NotNull TableColumn swingColumn) {
      if (swingColumn == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      int mode = getAutoResizeMode();
      int modelColumnIndex = swingColumn.getModelIndex();
      int viewColumnIndex = convertColumnIndexToView(modelColumnIndex);
      switch (mode) {
      case AUTO_RESIZE_OFF:
         TreeColumn<T> defn = columnDefs.get(modelColumnIndex);
         int width = clampColumnWidth(swingColumn.getWidth());
         defn.index = width;
         applyColumnWidth(swingColumn, width);
         // In this mode resizeColumnsFrom resets every column from its stored or measured width.
         // The dragged column keeps its width because that width was just stored.
         resizeColumnsFrom(viewColumnIndex + 1);
         break;
      case AUTO_RESIZE_SUBSEQUENT_COLUMNS:
         int columnCount = columnModel.getColumnCount();
         // The last column is not resizable in this mode (see updateColumnResizable); it only
         // takes what is left of the table width.
         if (viewColumnIndex == columnCount - 1) {
            // The width is not stored in index, so the last column keeps following the table
            // width.
            swingColumn.setWidth(getWidth() - sumColumnWidths(0, viewColumnIndex));
         } else {
            width = clampColumnWidth(swingColumn.getWidth());
            TreeColumn<T> treeColumn = columnDefs.get(modelColumnIndex);
            treeColumn.index = width;
            applyColumnWidth(swingColumn, width);
            resizeColumnsFrom(viewColumnIndex + 1);

            // A positive value means the columns now overflow the table; the overflow is taken
            // back from the dragged column.
            int diffWidth = sumColumnWidths(0, columnCount) - getWidth();
            if (diffWidth != 0) {
               width = clampColumnWidth(swingColumn.getWidth() - diffWidth);
               columnDefs.get(modelColumnIndex).index = width;
               applyColumnWidth(swingColumn, width);
            }
            // Widths from the dragged column to the end are stored, so the next doLayout
            // reproduces this arrangement.
            for (int i = viewColumnIndex; i < columnCount; i++) {
               TableColumn column = columnModel.getColumn(i);
               columnDefs.get(column.getModelIndex()).index = column.getWidth();
            }
            if (diffWidth != 0) {
               // The scroll pane is laid out again only when part of the drag was taken back.
               getScrollPane().doLayout();
            }
         }
         break;
      default:
         throw new UnexpectedValueException(mode);
      }
   }

   /**
    * Visible cells are measured first, so computeColumnWidth sees current maxima. A column being
    * resized from the header means a user drag is in progress. Preferred widths are synced last so
    * JTable's own layout keeps the result.
    */
   @Override
   public final void doLayout() {
      // With no columns there is nothing to size.
      if (getColumnCount() == 0) return;

      updateVisibleWidths(false);

      TableColumn swingColumn = getTreeHeader().getResizingColumn();
      if (swingColumn != null) {
         onColumnResized(swingColumn);
      } else {
         resizeColumnsFrom(0);
      }
      applyGridColumnPreferredWidths();
   }

   /**
    * Measures the cells of the visible rows.
    * Returns true if the measured width of any column changed.
    */
   private boolean updateVisibleWidths(boolean force) {
      // With no rows or an empty visible area, nothing is measured and false is returned.
      if (getRowCount() == 0) return false;

      Rectangle viewRect = getVisibleRect();
      if (viewRect.height == 0 || viewRect.width == 0) {
         return false;
      }
      int firstRow = rowAtPoint(viewRect.getLocation());
      if (firstRow == -1) {
         //location is in margin
         return false;
      }
      boolean changed = false;
      int selectedCol = -1;
      int selectedIndex = columnDefs.getSelectedIndex();
      // With force, the tree column's maximum is reset and taken from row 0 alone, so it can
      // shrink. The loop below skips that column.
      if (force && selectedIndex != -1) {
         AbstractCellRenderer<T> column = columns.get(selectedIndex);
         int prevWidth = column.getMaxWidth();
         column.resetMaxWidth();
         selectedCol = convertColumnIndexToView(selectedIndex);
         column.setExpandToFit(true);
         prepareRenderer(column, 0, selectedCol);
         column.setExpandToFit(false);
         changed |= prevWidth != column.getMaxWidth();
      }

      TableColumnModel columnModel = getColumnModel();
      Point bottomLeft = viewRect.getLocation();
      //otherwise turns to next row
      bottomLeft.y += viewRect.height - 1;
      int lastRow = rowAtPoint(bottomLeft);

      for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
         if (i != selectedCol) {
            int colIndex = convertColumnIndexToModel(i);
            var column = columns.get(colIndex);
            int prevWidth = column.getMaxWidth();
            column.setExpandToFit(true);
            for (int row = firstRow; row <= lastRow; row++) {
               prepareRenderer(column, row, i);
            }
            column.setExpandToFit(false);
            changed |= prevWidth != column.getMaxWidth();
         }
      }
      return changed;
   }

   /**
    * A point resolved to one cell: the renderer, the view row and column, the point's offset from
    * the cell component's top-left corner, and that component's size.
    */
   public static final class CellHit<T> {
      public final @NotNull CellRenderer<? super T> renderer;
      public final int row;
      public final int column;
      public final int offsetX;
      public final int offsetY;
      public final int componentWidth;
      public final int componentHeight;

      public CellHit(@NotNull CellRenderer<? super T> renderer, int row, int column, int offsetX, int offsetY,
                     int componentWidth, int componentHeight) {
         if (renderer == null) throw new IllegalArgumentException("Parameter 1 must not be null");

         this.renderer = renderer;
         this.row = row;
         this.column = column;
         this.offsetX = offsetX;
         this.offsetY = offsetY;
         this.componentWidth = componentWidth;
         this.componentHeight = componentHeight;
      }
   }

   /**
    * The row's renderer and component are rebuilt to locate the point within the component that
    * the cell draws. Returns null outside rows or columns. context is filled in as a side effect,
    * including the hover element index in context.column (-1 unless this cell is hovered). Every
    * row in range must have a non-null value.
    */
   public @Nullable2 CellHit<T> hitTest(@NotNull Point location, @NotNull ActionContext<T> context) {
      if (location == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      int row = rowAtPoint(location);
      if (row == -1) {
         return null; //location outside of list
      }
      int col = columnAtPoint(location);
      if (col == -1) {
         return null; //location outside of list
      }
      requireNonNegative(row);
      requireNonNegative(col);
      int colIndex = convertColumnIndexToModel(col);
      requireNonNegative(colIndex);
      context.column = getHoverValueAt(row, col);
      AbstractCellRenderer<T> column = columns.get(colIndex);
      var defn = column.renderer;
      T item = requireNonNull(getRowValue(row));
      // The renderer is prepared for this row, as for painting, before the component is built.
      column.getTableCellRendererComponent(this, item, false, false, row, col);
      // The context gets the element, the row and the search pattern.
      context.set(item, false, row, eventHandler.pattern);
      var component = defn.createComponent(context);
      Rectangle rect = getCellRect(row, col, false);
      component.setSize(component.getPreferredSize());
      component.doLayout();
      // The renderer is sized to the cell so that computeLeft/computeTop give the component's
      // offset within the cell.
      column.setBounds(0, 0, rect.width, rect.height);
      column.doLayout();
      // Offsets are relative to the component's top-left corner and can be negative or beyond its
      // size; callers check bounds.
      int x = location.x - rect.x - column.computeLeft();
      int y = location.y - rect.y - column.computeTop();
      return new CellHit<>(
         defn, row, col, x, y,
         component.getWidth(), component.getHeight()
      );
   }

   /**
    * An edit area: bounds in table coordinates, and offset, the pixels of the label clipped on the
    * left.
    */
   private static final class CellArea {
      public final @NotNull Rectangle bounds;
      public final int offset;

      public CellArea(@NotNull Rectangle bounds, int offset) {
         if (bounds == null) throw new IllegalArgumentException("Parameter 1 must not be null");

         this.bounds = bounds;
         this.offset = offset;
      }
   }

   /**
    * The bounds are shrunk by 1 px at the top and at the bottom. Example: y=40, h=20 becomes y=41,
    * h=18. A null area refuses editing.
    */
   private CellArea getEditBounds(int row, int col, EventObject event) {
      CellArea area;
      // Only the tree column edits the label area under the mouse; other columns use the whole
      // cell.
      if (convertColumnIndexToModel(col) == columnDefs.getSelectedIndex()) {
         area = getMouseHitArea(row, event);
         if (area == null) {
            return null;
         }
         area.bounds.x += AbstractCellRenderer.CELL_INSETS.left;
      } else {
         area = getCellBounds(row, col);
      }
      Rectangle bounds = area.bounds;
      bounds.y++;
      bounds.height -= 2;
      return area;
   }

   /**
    * Won't return null.
    */
   private @NotNull CellArea getCellBounds(int row, int col) {
      Rectangle bounds = getCellRect(row, col, true);
      return new CellArea(bounds, 0);
   }

   /**
    * For the tree column the edit area is the node label under the mouse, not the whole cell. The
    * label is taken from the tree row bounds, shifted by the column's scroll offset and clipped to
    * the cell. offset is the number of pixels cut off on the left. Example: cell x=100 w=150,
    * label x=30, offsetX=50 gives left=80, so 20 px are clipped: left=100, offset=20. Returns null
    * for non-mouse events, when nothing is left after clipping, or when the mouse is outside the
    * label.
    */
   private @Nullable2 CellArea getMouseHitArea(int row, EventObject event) {
      if (!(event instanceof MouseEvent)) {
         return null;
      }
      MouseEvent mouseEvent = (MouseEvent) event;
      int col = getSortColumnIndex();
      int viewCol = convertColumnIndexToView(col);
      int offsetX = columns.get(col).getOffsetX();
      Rectangle bounds = getCellRect(row, viewCol, true);
      Rectangle treeBounds = tree.getRowBounds(row);
      int left = bounds.x + treeBounds.x - offsetX;
      int width = treeBounds.width;
      int offset = 0;
      if (left < bounds.x) {
         width -= bounds.x - left;
         offset = bounds.x - left;
         left = bounds.x;
      }
      if (width <= 0 || left >= bounds.x + bounds.width) {
         return null;
      }
      // The area is clipped on the right too: left 100 and width 170 in a cell ending at 250
      // become width 150.
      width = Math.min(width, bounds.x + bounds.width - left);
      bounds = new Rectangle(left, bounds.y, width, bounds.height);
      if (!bounds.contains(mouseEvent.getX(), mouseEvent.getY())) {
         //tree margins
         return null;
      }
      return new CellArea(bounds, offset);
   }

   /**
    * This replaces JTable's version so the editor can cover only the label area. Editing is
    * refused when the current editor will not stop, the cell is out of range or not editable, or
    * the event does not start editing. The editor is cast to TreeTableCellEditor.
    */
   @Override
   public boolean editCellAt(int row, int col, EventObject event) {
      if (cellEditor != null && !cellEditor.stopCellEditing()) {
         return false;
      }
      if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
         return false;
      }
      if (!isCellEditable(row, col)) {
         return false;
      }
      // Every editor installed on these columns must be a ScrollingCellEditor, or this cast
      // throws.
      var cellEditor = (ScrollingCellEditor<?>) getCellEditor(row, col);
      if (cellEditor == null || !cellEditor.isCellEditable(event)) {
         return false;
      }

      // editorComp is JTable's field; removeEditor clears it when the edit is refused below.
      editorComp = prepareEditor(cellEditor, row, col);
      if (editorComp == null) {
         removeEditor();
         return false;
      }

      CellArea cellRect = getEditBounds(row, col, event);
      if (cellRect == null) {
         removeEditor();
         return false;
      }

      editorComp.setBounds(cellRect.bounds);
      add(editorComp);
      editorComp.validate();
      // The clipped-off width is passed on so the editor's contents line up with the partly
      // scrolled label.
      cellEditor.setOffset(cellRect.offset);
      editorComp.repaint();

      // JTable's editing state is set only once the component is placed, so a refused edit leaves
      // none behind.
      setCellEditor(cellEditor);
      setEditingRow(row);
      setEditingColumn(col);
      // The table listens for stop and cancel, which end in editingStopped or editingCanceled.
      cellEditor.addCellEditorListener(this);

      return true;
   }

   /**
    * In AUTO_RESIZE_SUBSEQUENT_COLUMNS the last view column only fills the remaining width, so it
    * cannot be dragged; other modes throw.
    */
   private void updateColumnResizable() {
      int mode = getAutoResizeMode();
      TableColumnModel columnModel = getColumnModel();
      int columnCount = columnModel.getColumnCount();
      for (int i = 0; i < columnCount; i++) {
         TableColumn column = columnModel.getColumn(i);
         boolean resizable;
         switch (mode) {
         case AUTO_RESIZE_OFF:
            resizable = true;
            break;
         case AUTO_RESIZE_SUBSEQUENT_COLUMNS:
            resizable = i != columnCount - 1;
            break;
         default:
            throw new UnexpectedValueException(mode);
         }
         column.setResizable(resizable);
      }
   }

   @Override
   public void editingCanceled(ChangeEvent event) {
      super.editingCanceled(event);
      // Cleared so that a later drag does not cancel an editor that has already ended.
      activeEditor = null;
   }

   @Override
   public void editingStopped(@Nullable2 ChangeEvent event) {
      super.editingStopped(event);
      activeEditor = null;
   }

   final @NotNull SelectionModel getTreeSelectionModel() {
      // Holds once setMultiSelect has installed a SelectionModel; JTable's default selection model
      // would fail the cast.
      return (SelectionModel) getSelectionModel();
   }

   /**
    * JTable's column selection is not used.
    */
   @Override
   public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      //component is in table, selection is in separate tree
      getTreeSelectionModel().selectRow(rowIndex, toggle, extend);
   }

   public final @Nullable2 String getEmptyText() {
      return emptyText;
   }

   public void setEmptyText(@Nullable2 String value) {
      String prev = emptyText;
      // Equal texts fire nothing.
      if (Objects.equals(prev, value)) {
         return;
      }
      emptyText = value;
      firePropertyChange(emptyTextProperty, prev, value);
   }

   /**
    * Never null.
    */
   public final @NotNull Palette getContext() {return context;}

   public final @NotNull Palette getOptions() {return context;}

   public final @NotNull Palette getPalette() {return context;}

   public final void setContext(@NotNull Palette value) {
      if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      context = value;
   }

   /**
    * Stops editing and snapshots state without restoring expansion (false), runs the action, then
    * reapplies state. Hover is recomputed because other rows may now be under the pointer.
    */
   public final void runAndRefresh(@NotNull Runnable action) {
      if (action == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      editingStopped(null);
      ModelSync<T> sync = new ModelSync<>(this, false);
      action.run();
      sync.flush();
      // A model that had no visible roots at first gets its one-time root expansion here, once it
      // has some.
      autoSelectRoot();
      if (hoverState != null) {
         updateHover(hoverState.point, false);
      }
   }

   public final void copyStateFrom(@NotNull ActionGroup<T> source) {
      if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      editingStopped(null);
      // Only the selection part is applied; the expansion snapshot is never flushed.
      ModelSync<T> sync = new ModelSync<>(source, false);
      // The selection captured from source is applied to this table's rows.
      sync.treeState.table = this;
      sync.treeState.restoreSelection();
   }

   public final void setRowFilter(@NotNull ElementFilter<T> filter) { applyFilter(filter); }

   public final void applyFilter(@NotNull ElementFilter<T> filter) {
      if (filter == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      // Goes through runAndRefresh so the selection survives the filter change.
      runAndRefresh(() -> dataModel.setFilter(filter));
   }

   /**
    * The table must sit in a JViewport inside a TableScrollPane; other parents make the casts
    * fail.
    */
   final @Nullable2 TableScrollPane findScrollPane() {
      JViewport viewport = (JViewport) getParent();
      return viewport != null ? (TableScrollPane) viewport.getParent() : null;
   }

   /**
    * Never null.
    */
   final @NotNull TableScrollPane getScrollPane() {
      TableScrollPane component = requireNonNull(findScrollPane(), "ttsp");
      return component;
   }

   /**
    * getScrollPane throws when the table is not in a TableScrollPane. Hidden columns are read
    * after super.addNotify, while the parent chain that forms the preference key is in place.
    */
   @Override
   public void addNotify() {
      TableScrollPane sp = getScrollPane(); //for internal verification

      // Removed on first show, so the warning prints at most once per table.
      String ctorTrace = creationTraces.remove(this);
      if (ctorTrace != null) {
         System.out.println("****** warning *******: table without a popup menu is shown; it was created at:\n" + ctorTrace);
      }

      super.addNotify();

      LocalizedString state = getHiddenColumnsState();
      if (state != null) {
         String[] hidden = state.getValues();
         // Columns are matched by name, from the last model index down.
         for (int i = columnDefs.size() - 1; i >= 0; i--) {
            if (ArrayUtil.containsObject(hidden, columnDefs.get(i).name)) {
               setColumnVisible(i, false);
            }
         }
      }

      autoSelectRoot();
      // Added here and removed in removeNotify, so measuring on scroll runs only while the table
      // is shown.
      sp.getVerticalScrollBar().addAdjustmentListener(scrollListener);
   }

   /**
    * Runs before super.removeNotify while the scroll pane and parents are still reachable;
    * saveHiddenColumns builds its key from them.
    */
   @Override
   public void removeNotify() {
      getScrollPane().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
      // Editing ends before the component goes away.
      editingStopped(null);
      eventHandler.removeNotify();
      saveHiddenColumns();
      super.removeNotify();
   }

   /**
    * Runs once, when visible top-level elements first appear. Only a single top-level element is
    * expanded, and the selection is kept around the expansion; with several, the flag is still
    * set.
    */
   private void autoSelectRoot() {
      Object[] visibleRoots = dataModel.getRootVisibleChildren();
      if (!initialSelectionDone && visibleRoots.length != 0) {
         initialSelectionDone = true;
         if (visibleRoots.length == 1) {
            ArrayList<TreePath> selection = getSelectedPaths();
            // The top-level element is taken as T without a check.
            expandValue((T) visibleRoots[0]);
            //restore the selection
            selectPaths(selection.toArray(new TreePath[0]));
         }
      }
   }

   final void updateColumnCell(int columnModelIndex, int offsetX) {
      // Editing stops because the offset shifts what the cell shows.
      editingStopped(null);
      columns.get(columnModelIndex).setOffsetX(offsetX);
      Rectangle rect = getTreeHeader().getColumnHeaderRect(columnModelIndex);
      repaint(rect.x, 0, rect.width, getHeight());
   }

   public void setColumnSort(int sort, @NotNull SortOrder order) {
      if (order == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      sortColumn(sort, order);
   }

   public final void sortBy(int column, @NotNull SortOrder order) {setColumnSort(column, order);}

   public final void applyDefaultSort() {
      TreeColumn<T> column = columnDefs.getActive();
      // With no active column, nothing is sorted.
      if (column != null) {
         setColumnSort(column.getIndex(), column.getSortOrder());
      }
   }

   /**
    * Override point.
    */
   protected void sortColumn(int column, @NotNull SortOrder order) {
      if (order == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      // An index outside the ColumnSet throws.
      if (column < 0 || column >= columnDefs.size()) {
         throw new UnexpectedValueException(column);
      }
      var treeCol = columnDefs.get(column);
      // Captured before the reorder and expanded again after it.
      ArrayList<TreePath> paths = getVisibleLeafPaths();
      ArrayList<TreePath> selection = getSelectedPaths();
      int[] rows = getSelectedRows();
      // When only row 0 was selected, row 0 is selected again afterwards, whatever element lands
      // there. Otherwise the same elements are selected again by path.
      boolean rootSelected = rows.length == 1 && rows[0] == 0;
      SelectionModel model = getTreeSelectionModel();
      // The selection model's begin/endUpdate brackets the header, comparator and expansion
      // changes, so the intermediate selection states are grouped into one update.
      model.beginUpdate();
      getTreeHeader().setSortOrder(column, order);
      dataModel.setComparator(buildComparator(treeCol, order));
      expandPaths(paths);
      model.endUpdate();
      if (rootSelected) {
         selectRow(0);
      } else {
         selectPaths(selection.toArray(new TreePath[0]));
      }
      // The lead row is scrolled into view.
      SwingUtils2.scrollToLeadSelection(this);
   }

   @SuppressWarnings("ComparatorMethodParameterNotUsed")
   private @NotNull Comparator<? super T> buildComparator(@NotNull TreeColumn<T> treeColumn, @NotNull SortOrder order) {
      if (treeColumn == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (order == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      Comparator<? super T> comparator = treeColumn.getComparator();
      Comparator<? super T> fromOrder;
      // With no comparator, or UNSORTED, every pair compares equal and the model order stays.
      if (comparator == null || order == SortOrder.UNSORTED) {
         fromOrder = (a,b) -> 0;
      } else if (order == SortOrder.ASC) {
         fromOrder = (a,b) -> {
            // TableMarker elements sort after all others in both directions, since the marker
            // result is not negated for DESC. A marker against a plain element gives 1, so the
            // marker goes last.
            int aMarker = compareSentinels(a, b);
            return aMarker != 0 ? aMarker : comparator.compare(a, b);
         };
      } else if (order == SortOrder.DESC) {
         fromOrder = (a,b) -> {
            int aMarker = compareSentinels(a, b);
            return aMarker != 0 ? aMarker : -comparator.compare(a, b);
         };
      } else {
         throw new UnexpectedValueException(order);
      }
      TreeColumn<T> active = getSortColumn();
      Comparator<? super T> activeDefn = comparatorForColumn(active);
      // Ties are broken by the tree column's comparator, ascending whatever the order. This does
      // not happen when that column is the one being sorted, is hidden, or has no comparator.
      if (treeColumn == active || activeDefn == null) {
         return fromOrder;
      }
      return new ChainedComparator<>(fromOrder, activeDefn);
   }

   private @Nullable2 Comparator<? super T> comparatorForColumn(@Nullable2 TreeColumn<T> defn) {
      if (defn == null) return null;

      return isColumnVisible(defn) ? defn.getComparator() : null;
   }

   /**
    * 1 for a TableMarker and 0 otherwise; two markers, or two plain elements, give 0 and fall
    * through.
    */
   private static <T> int compareSentinels(T a, T b) {
      return Utils.compare(a instanceof TableMarker ? 1 : 0, b instanceof TableMarker ? 1 : 0);
   }

   /**
    * second decides only when first returns 0.
    */
   private static final class ChainedComparator<T> implements Comparator<T> {

      private final @NotNull Comparator<? super T> first;

      private final @NotNull Comparator<? super T> second;

      public ChainedComparator(@NotNull Comparator<? super T> first, @NotNull Comparator<? super T> second)
      {
         if (first == null) throw new IllegalArgumentException("Parameter 1 must not be null");
         if (second == null) throw new IllegalArgumentException("Parameter 2 must not be null");

         this.first = first;
         this.second = second;
      }

      @Override public int compare(T a, T b) {
         int result = first.compare(a, b);
         return result != 0 ? result : second.compare(a, b);
      }
   }

   public final int getHeaderLevel() {
      return getTreeHeader().sortedColumn;
   }

   /**
    * Returns the sort order of the column.
    */
   public final SortOrder getSortOrder(int column) {
      return getTreeHeader().sortOrders.get(column);
   }

   @Override
   protected final JTableHeader createDefaultTableHeader() {
      // getTreeHeader's cast relies on this header type; a header of another type set later makes
      // it fail.
      return new SortableTableHeader<>(this);
   }

   /**
    * Never return null
    */
   public final @NotNull SortableTableHeader<T> getTreeHeader() {
      return (SortableTableHeader<T>) getTableHeader();
   }

   /**
    * Only the tree column has expand controls. x is converted into tree coordinates: minus the
    * cell origin, plus the column's horizontal scroll offset, minus the cell inset.
    * BasicTreeUI.isLocationInExpandControl is protected, so it is called reflectively. Any
    * failure, including a tree UI that is not a BasicTreeUI, counts as "not on the control".
    */
   final boolean isOnExpandControl(int row, int column, int displayColumn, int x, int y) {
      if (column != getSortColumnIndex()) {
         return false;
      }
      Rectangle rect = getCellRect(row, displayColumn, true);
      // For example, pointer x=130, cell at x=100, column offset 20 and a left inset of 4 give 46
      // in tree coordinates.
      int left = x - rect.x + columns.get(column).getOffsetX() - AbstractCellRenderer.CELL_INSETS.left;
      boolean handle;
      try {
         TreePath treePath = tree.getPathForRow(row);
         BasicTreeUI ui = (BasicTreeUI) tree.getUI();
         MethodInvoker method = new MethodInvoker(
            BasicTreeUI.class,
            "isLocationInExpandControl",
            TreePath.class, int.class, int.class);
         handle = (Boolean) method.invoke(ui, treePath, left, y);
      } catch (Exception e) {
         handle = false;
      }
      return handle;
   }

   /**
    * The search handler sees keys first. Page up and page down always go to the table. Any other
    * key bound in the tree's input map goes to the tree, unless the table's ancestor map binds the
    * same key to the copy action's name.
    */
   @Override
   protected void processKeyEvent(KeyEvent event) {
      eventHandler.processKeyEvent(event);
      if (event.isConsumed()) {
         return;
      }
      int keyCode = event.getKeyCode();
      if (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN) {
         super.processKeyEvent(event);
         return;
      }

      KeyStroke key = KeyStroke.getKeyStroke(keyCode, event.getModifiersEx());
      InputMap input = requireNonNull(getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
      Action copyAction = requireNonNull(TransferHandler.getCopyAction());
      // This keeps a copy key with the table even when the tree binds the same key.
      if (requireNonNull(tree.getInputMap()).get(key) == null || copyAction.getValue(Action.NAME).equals(input.get(key))) {
         super.processKeyEvent(event);
      } else {
         //keys bound in the tree, except copy, are handled by the tree
         tree.dispatchEvent(event);
      }
   }

   private void clearHover() {
      if (hoverState == null) {
         return;
      }
      Rectangle bounds = hoverState.getBounds();
      // Cleared before the repaint, so the old cell paints without the highlight.
      hoverState = null;
      repaint(bounds);
   }

   /**
    * exec marks the context dirty, and only then is the task collected by createComponent
    * (ctl.owner) returned. Both the previous and the new hover cells are repainted, so the
    * highlight moves.
    */
   public @Nullable2 Task updateHover(@NotNull Point location, boolean exec) {
      if (location == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      final HoverState prevState = hoverState;
      var ctl = new ActionContext<T>();
      if (exec) {
         ctl.dirty = true;
      }
      CellHit<T> hit = hitTest(location, ctl);
      if (hit == null) {
         clearHover();
         return null;
      }
      var handler = hit.renderer.getColumnProperties();
      HoverState newHover;
      if (handler != null) {
         int value = handler.getElementIndexAt(
            hit.offsetX,
            hit.offsetY);
         // -1 means no element under the point: no hover and the default cursor.
         if (value != -1) {
            newHover = new HoverState(handler, hit.row, hit.column, value, location);
         } else {
            newHover = null;
         }
      } else {
         newHover = null;
      }
      hoverState = newHover;
      setCursor(newHover != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      if (newHover != null) {
         repaint(newHover.getBounds());
      }
      if (prevState != null) {
         repaint(prevState.getBounds());
      }
      return exec ? ctl.owner : null;
   }

   /**
    * Every mouse event first recomputes hover. exec is a left-button press with click count 2.
    * That press runs the hovered cell's task when there is one; otherwise it toggles expansion.
    */
   @Override
   protected void processMouseEvent(MouseEvent event) {
      int type = event.getID();
      boolean exec = event.getClickCount() == 2 && type == MouseEvent.MOUSE_PRESSED && event.getButton() == MouseEvent.BUTTON1;
      Point location = event.getPoint();
      // Hover is updated first, even for events that end up outside the rows.
      Task task = updateHover(location, exec);
      if (type == MouseEvent.MOUSE_EXITED) {
         // Leaving the table clears the hover row; motion events set it otherwise.
         setHoverRow(-1);
      }
      int row = rowAtPoint(location);
      // Outside the rows or columns, JTable handles the event unchanged.
      if (row == -1) {
         super.processMouseEvent(event);
         return;
      }
      int displayColumn = columnAtPoint(location);
      if (displayColumn == -1) {
         super.processMouseEvent(event);
         return;
      }
      // Events on the expand control are consumed here, before selection and editing logic. A left
      // press toggles the node; every other event on the control is swallowed.
      if (isOnExpandControl(row, convertColumnIndexToModel(displayColumn), displayColumn, event.getX(), event.getY())) {
         //bypass regular mouse handling for tree node handler mouse events
         if (type == MouseEvent.MOUSE_PRESSED && event.getButton() == MouseEvent.BUTTON1) {
            TreePath path = tree.getPathForRow(row);
            if (tree.isExpanded(path)) {
               tree.collapsePath(path);
            } else {
               tree.expandPath(path);
            }
            event.consume();
         } else {
            //other events on the expand control are swallowed
            event.consume();
         }
         return;
      }

      // When the expand filter returns true, a double-click press is consumed with no toggle, task
      // or selection change.
      if (exec && matchesExpandFilter()) {
         event.consume();
         return;
      }
      TreePath treePath = requireNonNull(tree.getPathForRow(row));
      Rectangle pathBounds = tree.getPathBounds(treePath);
      requireNonNull(pathBounds);
      // A left release over a hover target assigns the hovered element to the row's value and
      // skips all further handling, including JTable's.
      if (hoverState != null && type == MouseEvent.MOUSE_RELEASED && event.getButton() == MouseEvent.BUTTON1) {
         T item = getRowValue(row);
         // A row without a value drops the release, with no further handling.
         if (item == null) {
            return;
         }
         hoverState.handler.assign(this, item, hoverState.value);
         return;
      }

      boolean editable = isCellEditable(row, displayColumn);

      if (type == MouseEvent.MOUSE_PRESSED && event.getButton() == MouseEvent.BUTTON1) {
         SwingUtils2.focusComponent(this);
         int clicks = event.getClickCount();
         if (clicks == 1) {
            // The column argument is ignored by changeSelection; only the row goes to the tree
            // selection model.
            changeSelection(row, 0, SwingUtils.isPrimaryModifierDown(event), event.isShiftDown());
         } else if (clicks % 2 == 0) {
            if (task != null) {
               task.run();
            } else {
               TreePath path = tree.getPathForRow(row);
               if (tree.isExpanded(path)) {
                  tree.collapsePath(path);
               } else {
                  tree.expandPath(path);
               }
            }
         }
         if (editable) {
            // After the editor is installed, the same press is re-sent to the deepest component
            // under the pointer, so a single press both starts editing and reaches the editor's
            // control.
            if (editCellAt(row, displayColumn, event)) {
               Component baseComp = SwingUtilities.getDeepestComponentAt(this, event.getX(), event.getY());
               requireNonNull(baseComp);
               // When the pointer is not over the editor, the press stays with the table and is
               // not consumed.
               if (baseComp == this) {
                  return;
               }
               MouseEvent event2 = SwingUtilities.convertMouseEvent(this, event, baseComp);
               baseComp.dispatchEvent(event2);
               // Remembered so that a drag which moves the selection can cancel this editor.
               activeEditor = cellEditor;
               event.consume();
            }
         } else {
            // A press on a non-editable cell ends any editing.
            editingStopped(null);
         }
      } else if (type == MouseEvent.MOUSE_RELEASED && event.getButton() == MouseEvent.BUTTON1) {
         if (isEditing()) {
            // A release while editing goes to the component under the pointer, so the editor's
            // control sees both press and release.
            Component baseComp = SwingUtilities.getDeepestComponentAt(this, event.getX(), event.getY());
            if (baseComp == this) {
               return;
            }
            if (baseComp == null) {
               return;
            }
            MouseEvent event2 = SwingUtilities.convertMouseEvent(this, event, baseComp);
            baseComp.dispatchEvent(event2);

            event.consume();
         }
      } else if (type == MouseEvent.MOUSE_CLICKED && event.getButton() == MouseEvent.BUTTON1) {
         // Clicks on editable cells are consumed, because editing was already started on the
         // press.
         if (editable) {
            event.consume();
         } else {
            super.processMouseEvent(event);
         }
      } else {
         super.processMouseEvent(event);
      }
   }

   @Override
   protected void processMouseMotionEvent(@NotNull MouseEvent event) {
      if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      updateHover(event.getPoint(), false);
      int row = rowAtPoint(event.getPoint());
      // -1 outside the rows, which clears the hover row highlight.
      setHoverRow(row);
      if (row == -1) {
         super.processMouseMotionEvent(event);
         return;
      }
      int displayColumn = columnAtPoint(event.getPoint());
      if (displayColumn == -1) {
         super.processMouseMotionEvent(event);
         return;
      }
      int column = convertColumnIndexToModel(displayColumn);

      if (event.getID() == MouseEvent.MOUSE_DRAGGED && isOnExpandControl(row, column, displayColumn, event.getX(), event.getY())) {
         //if mouse is over expand or collapse control, then doesn't processed dragging event
         return;
      }

      if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
         // A drag that moves the selection cancels the editor started by the press and scrolls to
         // the new lead.
         int prevRow = getSelectedRow();
         super.processMouseMotionEvent(event);
         int selectedRow = getSelectedRow();
         if (prevRow != selectedRow) {
            if (activeEditor != null) {
               activeEditor.cancelCellEditing();
            }
            SwingUtils2.scrollToLeadSelection(this);
         }
      } else {
         super.processMouseMotionEvent(event);
      }
   }

   /**
    * Reports no editing while the table is being painted.
    */
   @Override
   public boolean isEditing() {
      return paintDepth == 0 && super.isEditing();
   }

   @Override
   public void paint(Graphics g) {
      // Nesting is counted, and finally keeps the depth balanced if painting throws.
      paintDepth++;
      try {
         super.paint(g);
      } finally {
         paintDepth--;
      }
   }

   @Override
   protected void paintComponent(Graphics g) {
      paintDepth++;
      try {
         super.paintComponent(g);
      } finally {
         paintDepth--;
      }
   }

   /**
    * The tree column gets a TreeTableCell and ColumnWidthCellEditor, other columns
    * ColumnCellRenderer and ColumnCellEditor. Without a cell factory there is no editor. The
    * choice depends on the sort column index, so changing that index requires reinstalling both
    * columns.
    */
   private void installColumnRenderer(int index) {
      TreeColumn<T> columnDefn = columnDefs.get(index);
      TableColumn column = columnDefn.tableColumn;
      int selectedIndex = getSortColumnIndex();
      var def = columnDefn.getLayout();

      //create cell renderer
      AbstractCellRenderer<T> output = index == selectedIndex
         ? new TreeTableCell<>(this, def)
         : new ColumnCellRenderer<>(this, def);
      // setModels must have sized columns first, or set throws.
      columns.set(index, output);
      column.setCellRenderer(output);

      //create cell editor
      NodeView<T> factory = columnDefn.getCellFactory();
      if (factory != null) {
         if (index == selectedIndex) {
            column.setCellEditor(new ColumnWidthCellEditor<>(this, factory));
         } else {
            column.setCellEditor(new ColumnCellEditor<>(this, factory, index));
         }
      } else {
         column.setCellEditor(null);
      }
   }

   @SuppressWarnings("SuspiciousMethodCalls")
   public final @Nullable2 T getRowValue(int rowIndex) {
      // Column 0 of the table model holds the wrapped row element; the data model unwraps it.
      Object path = getModel().getValueAt(rowIndex, 0);
      return dataModel.unwrapElement(path);
   }

   public final int getRowIndex(@NotNull TreePath path) {
      if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      return tree.getRowForPath(path);
   }

   public final @NotNull TreePath getPathForRow(int rowIndex) {
      T val = getRowValue(rowIndex);
      TreePath path = dataModel.getPath(val);
      return path;
   }

   private @NotNull ArrayList<TreePath> getSelectedPaths() {
      var rows = getSelectedValues();
      ArrayList<TreePath> selection = new ArrayList<>(rows.size());
      for (int i = 0, size = rows.size(); i < size; i++) {
         selection.add(dataModel.getPath(rows.get(i)));
      }
      return selection;
   }

   /**
    * Never null.
    */
   @Guarded
   public final @NotNull ArrayList<? extends T> getSelectedValues() {
      Preconditions2.checkMainThread();
      int[] rows = getSelectedRows();
      ArrayList<T> output = new ArrayList<>(rows.length);
      int countRows = getRowCount();
      for (int i : rows) {
         requireNonNegative(i);
         // Selected rows past the row count are skipped, and rows without a value are left out.
         if (i >= countRows) {
            continue;
         }
         T row = getRowValue(i);
         if (row != null) {
            output.add(row);
         }
      }
      return output;
   }

   /**
    * Null for no selection and for several selected values.
    */
   public @Nullable2 T getSelectedValue() {
      ArrayList<? extends T> values = getSelectedValues();
      if (values.size() != 1) {
         return null;
      }
      return values.getFirst();
   }

   public @NotNull T requireSelectedValue() {
      return requireNonNull(getSelectedValue());
   }

   public final @Nullable2 T getSelected() {return getSelectedValue();}

   public final @Nullable2 T getSelectedItem() {return getSelectedValue();}

   public final @Nullable2 T getSelectedElement() {return getSelectedValue();}

   public final @Nullable2 T getSelectedNode() {return getSelectedValue();}

   public final @Nullable2 T getSelection() {return getSelectedValue();}

   public final @NotNull T requireSelectedElement() {return requireSelectedValue();}

   public final @NotNull ArrayList<? extends T> getSelectedItems() {return getSelectedValues();}

   public void selectRow(int row) {
      // A negative row throws. A row past the end selects nothing and leaves the lead unchanged.
      requireNonNegative(row);
      TreePath path = tree.getPathForRow(row);
      if (path != null) {
         selectPaths(new TreePath[] { path });
      }
   }

   public final void selectValue(@Nullable2 T value) {
      TreePath path = dataModel.getPath(value);
      // The value's path goes to selectPaths, which rejects null elements.
      selectPaths(new TreePath[] {path});
   }

   public final void select(@Nullable2 T value) {selectValue(value);}

   public final void setSelected(@Nullable2 T value) {selectValue(value);}

   public final void selectNode(@Nullable2 T value) {selectValue(value);}

   /**
    * A path is selected only if it or one of its ancestors has a row. The lead is the first path
    * even when that path was not selected.
    */
   private void selectPaths(@NotNull TreePath[] paths) {
      if (paths == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      checkNoNullElements(paths);
      SelectionModel model = getTreeSelectionModel();
      ArrayList<TreePath> selectable = new ArrayList<>(paths.length);
      for (TreePath path : paths) {
         //the path is selected once it or one of its ancestors has a row
         for (TreePath parent = path; parent != null; parent = parent.getParentPath()) {
            if (tree.getRowForPath(parent) != -1) {
               selectable.add(path);
               break;
            }
         }
      }
      if (!selectable.isEmpty()) {
         // When no path is selectable, the current selection is kept, but the lead still moves
         // below.
         model.setSelectionPaths(selectable.toArray(new TreePath[0]));
      }
      if (paths.length > 0) {
         tree.setLeadSelectionPath(paths[0]);
      }
   }

   public final boolean isExpandedValue(@Nullable2 T value) {
      TreePath path = dataModel.getPath(value);
      return tree.isExpanded(path);
   }

   public final boolean isExpanded(@Nullable2 T value) {return isExpandedValue(value);}

   public final boolean isPathExpanded(@NotNull TreePath path) {
      if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      return tree.isExpanded(path);
   }

   /**
    * Returns the expanded paths that have no expanded children.
    */
   final @NotNull ArrayList<TreePath> getVisibleLeafPaths() {
      ArrayList<TreePath> output = new ArrayList<>();
      ArrayList<TreePath> folders = new ArrayList<>();
      folders.add(dataModel.getRootPath());
      while (!folders.isEmpty()) {
         // Worked as a stack, depth first. A root that is expanded, with A expanded and B
         // collapsed, gives [A]. Only the root expanded gives [root], and a collapsed root gives
         // an empty list.
         TreePath path = folders.removeLast();
         if (!tree.isExpanded(path)) {
            continue;
         }
         T element = dataModel.fromTreePath(path);
         boolean branch = false;
         for (Object child : dataModel.getVisibleChildren(element)) {
            TreePath childPath = path.pathByAddingChild(child);
            if (tree.isExpanded(childPath)) {
               folders.add(childPath);
               branch = true;
            }
         }
         if (!branch) {
            output.add(path);
         }
      }
      return output;
   }

   /**
    * Already expanded values fire nothing. A leaf value expands its parent (see expandValues).
    */
   public final void expandValue(@Nullable2 T value) {
      TreePath path = dataModel.getPath(value);
      if (isPathExpanded(path)) {
         return;
      }
      ArrayList<T> ref = new ArrayList<>(1);
      ref.add(value);
      // dataModel.elements gives the array its runtime type for the varargs call.
      T[] raw = ref.toArray(dataModel.elements);
      expandValues(raw);
      // Fired for the value's path, after the root event that ends the batch in expandValues.
      tree.fireTreeExpanded(path);
   }

   /**
    * Null elements are skipped and leaves are replaced by their parents; the expansion event is
    * deferred to the end of the batch.
    */
   @SafeVarargs
   public final void expandValues(@NotNull T... elements) {
      if (elements == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      beginBatch();
      try {
         for (T value : elements) {
            if (value == null) {
               continue;
            }
            if (dataModel.isLeaf(value)) {
               value = dataModel.getParent(value);
            }
            TreePath parentPath = dataModel.getPath(value);
            // Paths already open are skipped, so they add nothing to the batch count.
            if (!isPathExpanded(parentPath)) {
               tree.expandPath(parentPath);
            }
         }
      } finally {
         endBatch();
      }
   }

   /**
    * Expands the tree two levels deep.
    */
   public void expandTwoLevels() {
      expandToDepth(null, 2);
   }

   /** Expands all elements, recursively. */
   public void expandAll() {
      expandToDepth(null, Integer.MAX_VALUE);
   }

   private void expandPaths(@NotNull ArrayList<TreePath> paths) {
      if (paths == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      beginBatch();
      try {
         paths.forEach(tree::expandPath);
      } finally {
         endBatch();
      }
   }

   public final boolean expand(@Nullable2 T value, int depth) {return expandToDepth(value, depth);}

   /**
    * Expands the children of {@code value} down to {@code depth} levels.
    *
    * @return {@code false} if {@code depth} is 0 or {@code value} has no visible children.
    */
   public final boolean expandToDepth(@Nullable2 T value, int depth) {
      requireNonNegative(depth);
      beginBatch();
      try {
         // Checked inside the try, so the batch stays balanced on every return.
         if (depth == 0) {
            return false;
         }
         Object[] visibleChildren = dataModel.getVisibleChildren(value);
         if (visibleChildren.length == 0) {
            return false;
         }
         boolean nestedExpanded = false;
         for (Object child : visibleChildren) {
            // The child is taken as T without a check. The depth drops by one per level, and
            // Integer.MAX_VALUE never runs out, so expandAll goes as deep as the tree.
            nestedExpanded |= expandToDepth((T) child, depth - 1);
         }
         // A node is expanded directly only when none of its children was, since JTree opens the
         // ancestors of an expanded path. Depth 1 expands value itself if it has visible children.
         // Depth 2 expands each child that has visible children, and that opens value on the way.
         if (!nestedExpanded) {
            tree.expandPath(dataModel.getPath(value));
         }
         return true;
      } finally {
         endBatch();
      }
   }

   boolean isBatching() {
      return batchDepth > 0;
   }

   /**
    * Batches nest. While one is open, TreeView counts expansions and reports no expanded
    * descendants. When the outermost batch ends, a single fireTreeExpanded on the root path stands
    * for all of them.
    */
   final void beginBatch() {
      // A negative depth means endBatch ran once too often; this throws.
      requireNonNegative(batchDepth);
      batchDepth++;
   }

   final void endBatch() {
      batchDepth--;
      requireNonNegative(batchDepth);
      // pendingRootExpand is reset before firing, so listeners that expand again during the event
      // start a fresh count.
      if (batchDepth == 0 && pendingRootExpand > 0) {
         pendingRootExpand = 0;
         tree.fireTreeExpanded(dataModel.getRootPath());
      }
   }

   public final void collapseValue(@NotNull T value) {
      if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      TreePath valuePath = dataModel.getPath(value);
      tree.collapsePath(valuePath);
   }

   @Guarded
   public final void collapseAll() {
      Preconditions2.checkMainThread();

      // Every expanded path is collapsed, deepest first, so collapsing a path never re-expands its
      // ancestors. The root is expanded again because it is hidden and its children are the
      // top-level rows.
      ArrayList<TreePath> paths = new ArrayList<>();
      for (TreePath leaf : getVisibleLeafPaths()) {
         for (TreePath p = leaf; p != null; p = p.getParentPath()) {
            // A path shared by several leaves is added once.
            if (!paths.contains(p)) {
               paths.add(p);
            }
         }
      }
      paths.sort((a, b) -> b.getPathCount() - a.getPathCount());
      paths.forEach(tree::collapsePath);
      tree.expandPath(dataModel.getRootPath());
   }

   /** The "Collapse All" menu action (actions/CollapseAllAction) on this table. */
   public final void performAction() {collapseAll();}

   /** Whether "Collapse All" has anything to collapse: a row that can expand. */
   public final boolean canPerformAction() {return hasExpandableRoot();}

   public boolean hasExpandableRoot() {
      // Without root handles the top rows cannot be toggled, so there is nothing to collapse.
      if (!tree.getShowsRootHandles()) {
         return false;
      }
      for (Object child : dataModel.getVisibleChildren(null)) {
         if (!dataModel.isLeaf((T) child)) {
            return true;
         }
      }
      return false;
   }

   public final boolean isSuspended() {
      return suspendDepth > 0;
   }

   final void suspend() {
      // Each suspend needs one matching resume; neither method checks the count.
      suspendDepth++;
   }

   final void resume() {
      suspendDepth--;
   }

   public final boolean isLayoutAllowed() {
      return !isSuspended() && !isBatching();
   }

   /**
    * Calls {@link AbstractListModel#reset}.
    */
   @Guarded
   public final void refreshModel() {
      Preconditions2.checkMainThread();

      runAndRefresh(dataModel::reset);
   }

   public final void refresh() {refreshModel();}

   public final void reload() {refreshModel();}

   @Override
   public final void updateUI() {
      super.updateUI();
      //due to nested calls the tree is null
      if (tree != null) {
         tree.updateUI();
      }
      // The table takes the tree's color and font keys, and the row height then follows the font.
      LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
      updateRowHeight();
   }

   /**
    * Font height plus 2 px above and below; a 15 px font gives 19.
    */
   private void updateRowHeight() {
      int minimumRowHeight = getFontMetrics(requireNonNull(getFont())).getHeight() + 2 + 2;
      setRowHeight(minimumRowHeight);
   }

   @Override
   public final void setRowHeight(int rowHeight) {
      // The tree rows follow the table rows so tree row bounds match the table cells.
      super.setRowHeight(rowHeight);
      if (tree != null && tree.getRowHeight() != rowHeight) {
         //the tree rows follow the table rows
         tree.setRowHeight(getRowHeight());
      }
   }

   public final void setShowRootLines(boolean showRootLines) {
      ThemedTreeUI.noLinesProperty.set(tree, showRootLines);
   }

   public void setOpenIcon(@NotNull Icon icon) {
      if (icon == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      ThemedTreeUI.collapsedIconProperty.set(tree, icon);
   }

   public void setClosedIcon(@NotNull Icon icon) {
      if (icon == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      ThemedTreeUI.expandedIconProperty.set(tree, icon);
   }

   /**
    * The 1 px horizontal spacing leaves room for the vertical grid lines.
    */
   public void applyGridStyle() {
      setShowVerticalLines(true);
      setIntercellSpacing(new Dimension(1, 0));
   }

   /**
    * Not null.
    */
   public final @NotNull JTree getTree() {return tree;}

   protected void onStyleChanged(@NotNull com.alvero.ae.action.ActionGroup affected) {
      if (affected == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      populateToolbar(affected);
   }

   /** Adds the table's own actions to the header toolbar (after the search action); none by default. */
   protected void populateToolbar(@NotNull com.alvero.ae.action.ActionGroup group) {
   }

   /**
    * Returned while batching, so JTree sees no expanded descendants.
    */
   private static final Enumeration<TreePath> emptyPathEnumeration = Collections.emptyEnumeration();

   public final @NotNull ColumnSet<T> getColumnDefs() {
      return columnDefs;
   }

   /**
    * Never null.
    */
   public final @NotNull TreeColumn<T> getColumnDefByView(int index) {
      // index is a view position, so hidden columns cannot be reached this way.
      int modelIndex = columnModel.getColumn(index).getModelIndex();
      return columnDefs.get(modelIndex);
   }

   public final @NotNull TreeColumn<T> columnAt(int index) {return getColumnDefByView(index);}

   /**
    * Never null.
    */
   public final @NotNull TreeColumn<T> getColumnDef(int index) {
      return columnDefs.get(index);
   }

   /**
    * Never null.
    */
   public final @NotNull ArrayList<? extends TreeColumn<T>> getColumnDefList() {
      return columnDefs.getColumns();
   }

   /**
    * Never null.
    */
   public final @NotNull List<TreeColumn<T>> getColumnDefsInView() {
      TableColumnModel view = getColumnModel();
      int count = view.getColumnCount();
      ColumnSet<T> model = getColumnDefs();
      ArrayList<TreeColumn<T>> output = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
         TableColumn column = view.getColumn(i);
         output.add(model.get(column.getModelIndex()));
      }
      return output;
   }

   public final @Nullable2 TreeColumn<T> getSortColumn() {
      int index = columnDefs.getSelectedIndex();
      return index >= 0 ? columnDefs.get(index) : null;
   }

   public final int getSortColumnIndex() {
      return columnDefs.getSelectedIndex();
   }

   public final @Nullable2 TreeColumn<T> getTreeColumn() {return getSortColumn();}

   public final void setTreeColumn(int value) {setSortColumnIndex(value);}

   public final void setActiveColumnIndex(int value) {setSortColumnIndex(value);}

   /**
    * -1 means no tree column. Both the new and the previous index are reinstalled because their
    * renderer type changes.
    */
   public final void setSortColumnIndex(int value) {
      int prev = columnDefs.getSelectedIndex();
      if (prev == value) {
         return;
      }

      columnDefs.setSelectedIndex(value);
      if (value >= 0) {
         installColumnRenderer(value);
      }
      if (prev >= 0) {
         installColumnRenderer(prev);
      }
      // Layout runs again with the newly installed renderers.
      doLayout();
      repaint();
   }

   public final boolean isColumnVisible(@Nullable2 TreeColumn<T> defn) {
      // defn.getIndex() is the model index.
      return defn != null && isColumnShown(defn.getIndex());
   }

   /**
    * @param modelIndex Index in {@link #getColumns()}
    */
   public final boolean isColumnShown(int modelIndex) {
      return convertColumnIndexToView(modelIndex) >= 0;
   }

   /**
    * A shown column is re-inserted after the nearest shown column with a lower model index, or at
    * view position 0 if there is none. Requires tableColumn to have been set by setModels.
    */
   public final void setColumnVisible(int index, boolean show) {
      if (isColumnShown(index) == show) {
         return;
      }

      TreeColumn<T> defn = columnDefs.get(index);
      TableColumn swingColumn = requireNonNull(defn.tableColumn);
      int actualIndex = convertColumnIndexToView(index);
      if (show) {
         if (actualIndex == -1) {
            //insert column at neighbour position
            int prev = -1;
            for (int i = 0; i < index; i++) {
               if (isColumnShown(i)) {
                  prev = i;
               }
            }
            addColumn(swingColumn);
            int pos = prev == -1 ? 0 : convertColumnIndexToView(prev) + 1;
            // addColumn appends at the end, then the column moves to pos. Showing model column 3
            // while 0 and 2 are shown at views 0 and 1 puts it at view 2.
            moveColumn(getColumnCount() - 1, pos);
         }
      } else {
         if (actualIndex != -1) {
            removeColumn(swingColumn);
         }
      }
      // The last view column may have changed.
      updateColumnResizable();
   }

   public final boolean isZebraEnabled() {return zebraEnabled;}

   public final void setZebraEnabled(boolean zebraEnabled) {this.zebraEnabled = zebraEnabled;}

   /**
    * With zebra off every row gets row 0's color.
    */
   public final Color getRowColor(int row, boolean selected) {
      return ThemeColors.tablePalette.colorFor(zebraEnabled ? row : 0, selected, row == hoverRow);
   }

   public final int getHoverRow() {return hoverRow;}

   public final void setHoverRow(int row) {
      if (hoverRow == row) {
         return;
      }
      int prevRow = hoverRow;
      hoverRow = row;
      // Both rows repaint; repaintRow ignores -1 and rows out of range.
      repaintRow(prevRow);
      repaintRow(row);
   }

   /**
    * Manages keyboard input.
    */
   public final @NotNull TreeTableSearch<T> getEventHandler() {return eventHandler;}

   private void repaintRow(int row) {
      if (row >= 0 && row < getRowCount()) {
         Rectangle rect = getCellRect(row, 0, true);
         // The whole table width, one row high.
         repaint(0, rect.y, getWidth(), rect.height);
      }
   }

   /**
    * Retrieves hidden columns from preferences.
    *
    * @see #addNotify
    */
   public final @Nullable2 LocalizedString getHiddenColumnsState() {
      Pair<PreferenceStore, String> raw = columnStateKey;
      if (raw == null) {
         return null;
      }
      ArrayList<String> parts = new ArrayList<>();
      parts.add(raw.getSecond());
      // stateKey comes first, then the ids of ancestors going up. The loop below reverses them, so
      // the outermost id comes first and stateKey last, each added by Strings.append with ".".
      for (Component parent = getParent(); parent instanceof JComponent; parent = parent.getParent()) {
         String id = getComponentId((JComponent) parent);
         if (id != null) {
            parts.add(id);
         }
      }
      // A per-thread builder; toString copies its text before the method returns.
      var builder = ThreadLocalBuffers.getStringBuilder();
      builder.append("hidden-columns");
      for (int i = parts.size() - 1; i >= 0; i--) {
         Strings.append(builder, parts.get(i), ".");
      }
      return new LocalizedString(raw.getFirst(), builder.toString());
   }

   /**
    * Sets column state key for preferences.
    *
    * @see #addNotify
    */
   public final void setColumnStateKey(@NotNull PreferenceStore preferenceStore, @NotNull String stateKey) {
      if (preferenceStore == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (stateKey == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      columnStateKey = new Pair<>(preferenceStore, stateKey);
   }

   public final void bindPreferences(@NotNull PreferenceStore preferenceStore, @NotNull String stateKey) {
      setColumnStateKey(preferenceStore, stateKey);
   }

   /**
    * Saves the names of hidden columns; does nothing unless setColumnStateKey() was called.
    *
    * @see #setColumnStateKey
    * @see #removeNotify
    */
   public void saveHiddenColumns() {
      LocalizedString state = getHiddenColumnsState();
      if (state == null) {
         return;
      }

      ArrayList<? extends TreeColumn<T>> cols = columnDefs.getColumns();
      ArrayList<String> hidden = new ArrayList<>(cols.size());
      for (TreeColumn<T> col : cols) {
         // Only hidden columns whose TreeColumn.resizable is true are saved.
         if (col.resizable && !isColumnVisible(col)) {
            hidden.add(col.name);
         }
      }
      state.setValues(hidden);
   }

   /**
    * Supplies rows, expansion, selection and row geometry. Repaint, validation, focus listeners,
    * drag-and-drop and transfer handling are no-ops. Only four property changes are fired, and the
    * TableEventSink callbacks that are not no-ops throw.
    */
   final class TreeView extends JTree implements TableEventSink {
      final ActionGroup table = ActionGroup.this; //variable is never null

      public TreeView() {
         // The tree has no model until setModels installs one.
         super((TreeModel) null);
         setRootVisible(false);
         setShowsRootHandles(true);
         // Replaced by the model installed in setMultiSelect.
         getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         setRequestFocusEnabled(false);
      }

      @Override public void expandPath(TreePath path) {
         if (table.isBatching()) {
            // Counted only inside a batch; endBatch fires one root event for all of them.
            table.pendingRootExpand++;
         }
         super.expandPath(path);
      }

      /**
       * Returning null turns off JTree's type-ahead prefix search; TreeTableSearch handles typing.
       */
      @Override public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
         return null;
      }

      @Override public Enumeration<TreePath> getExpandedDescendants(TreePath parent) {
         // While batching, callers see no expanded descendants.
         return table.isBatching() ? emptyPathEnumeration : super.getExpandedDescendants(parent);
      }

      @Override public void onEvent(long type, int x, int y, int mask, int modifier) {
         throw new UnsupportedOperationException();
      }

      @Override public void onShow() {

      }

      @Override public void onHide() {

      }

      @Override public void onEnter() {
         throw new UnsupportedOperationException();
      }

      @Override public void validate() {

      }

      @Override public void onExit() {
         throw new UnsupportedOperationException();
      }

      @Override public void invalidate() {

      }

      @Override public void onPress() {
         throw new UnsupportedOperationException();
      }

      @Override public void revalidate() {

      }

      @Override public void paintContent(Graphics g) {
         throw new UnsupportedOperationException();
      }

      @Override public void setArea(Rectangle location) {
         throw new UnsupportedOperationException();
      }

      @Override public void onRelease() {
         throw new UnsupportedOperationException();
      }

      @Override public void onValueChanged(String key, Object prevValue, Object value) {

      }

      @Override public void onFlagChanged(String key, boolean prevValue, boolean value) {

      }

      @Override public void repaint() {

      }

      @Override public void repaint(Rectangle bounds) {

      }

      @Override public void paintOverlay(Graphics g) {
         throw new UnsupportedOperationException();
      }

      @Override public void repaint(long tm, int x, int y, int width, int height) {

      }

      @Override protected void paintBorder(Graphics g) {

      }

      @Override protected void paintChildren(Graphics g) {

      }

      @Override public void addPropertyListener(PropertyChangeListener listener) {

      }

      @Override public void removePropertyListener(PropertyChangeListener listener) {

      }

      @Override protected void firePropertyChange(String propertyName, Object prevValue, Object value) {
         // Only these four reach listeners; every other JTree property event is dropped.
         if ("cellRenderer".equals(propertyName)
            || "leadSelectionPath".equals(propertyName)
            || "selectionModel".equals(propertyName)
            || "model".equals(propertyName)) {
            super.firePropertyChange(propertyName, prevValue, value);
         }
      }

      @Override public DropTarget getDropTarget() {
         // null, so the tree takes no drops.
         return null;
      }

      @Override public DropTarget getDropTarget2() {
         throw new UnsupportedOperationException();
      }

      @Override public void setBounds(int x, int y, int width, int height) {
         //the tree always starts at the top and spans the whole table height
         super.setBounds(x, 0, width, table.getHeight());
      }

      @Override public void addFocusListener(FocusListener l) {

      }

      @Override public void removeFocusListener(FocusListener l) {

      }

      @Override public void setTransferHandler(TransferHandler newHandler) {

      }

      @Override public TransferHandler getTransferHandler() {
         return null;
      }
   }

   /**
    * Captures expansion and selection at construction; flush restores expansion first, then
    * selection.
    */
   private static final class ModelSync<T> {
      private final @NotNull TreeStateRestorer<T> rowsState;
      private final @NotNull SelectionRestorer<T> treeState;

      public ModelSync(@NotNull ActionGroup<T> table, boolean restoreExpanded)
      {
         if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

         // Both are captured here, before the caller changes the model.
         rowsState = new TreeStateRestorer<>(table, restoreExpanded);
         treeState = new SelectionRestorer<>(table);
      }

      public void flush() {
         rowsState.restore();
         treeState.restoreSelection();
      }
   }

   private final class ColumnListener implements TableColumnModelListener {
      final ActionGroup table = ActionGroup.this;

      @Override public void columnAdded(TableColumnModelEvent event) {
         // Any column change revalidates the table, so its columns are laid out again.
         table.revalidate();
      }

      @Override public void columnRemoved(TableColumnModelEvent event) {
         table.revalidate();
      }

      /**
       * The last view column may have changed, and its resizable flag depends on that.
       */
      @Override public void columnMoved(TableColumnModelEvent event) {
         updateColumnResizable();
         table.revalidate();
      }

      @Override public void columnMarginChanged(ChangeEvent event) {
         table.revalidate();
      }

      @Override public void columnSelectionChanged(ListSelectionEvent event) {

      }
   }

   private static @NotNull String captureCreationStack() {
      // The trace starts inside this method.
      StackTraceElement[] trace = new Exception().getStackTrace();
      StringBuilder out = new StringBuilder();
      Thread thread = Thread.currentThread();
      out.append("Thread \"");
      out.append(thread.getName());
      out.append("\" #");
      out.append(thread.threadId());
      if (thread.isDaemon()) {
         out.append(" daemon");
      }
      out.append("\n");
      LogFormat.appendStackTrace(out, trace, 1);
      return out.toString();
   }

   /**
    * value is the element index within the cell and is never negative; a miss is not stored as
    * hover.
    */
   private final class HoverState {
      public final @NotNull GridCellMapper<ActionGroup<?>, ? super T> handler;
      public final int row;
      public final int column;
      public final int value;
      public final @NotNull Point point;

      private HoverState(@NotNull GridCellMapper<ActionGroup<?>, ? super T> handler, int row, int column, int value, @NotNull Point point) {
         if (handler == null) throw new IllegalArgumentException("Parameter 1 must not be null");
         if (point == null) throw new IllegalArgumentException("Parameter 5 must not be null");

         this.handler = handler;
         // A negative row, column or value throws.
         this.row = requireNonNegative(row);
         this.column = requireNonNegative(column);
         this.value = requireNonNegative(value);
         this.point = point;
      }

      /**
       * Won't return null.
       */
      @NotNull Rectangle getBounds() {
         return getCellRect(row, column, true);
      }
   }

   /** The column model; size() is its column count, under the name callers read it. */
   public static final class ColumnsModel extends javax.swing.table.DefaultTableColumnModel {
      public int size() {return getColumnCount();}
   }

   @Override
   protected TableColumnModel createDefaultColumnModel() {return new ColumnsModel();}

   /**
    * Holds because createDefaultColumnModel returns a ColumnsModel; another column model set later
    * makes this cast fail.
    */
   @Override
   public ColumnsModel getColumnModel() {return (ColumnsModel) super.getColumnModel();}

   /** The column definition at a model index, as getColumnDef. */
   public final @NotNull TreeColumn<T> getColumn(int index) {return getColumnDef(index);}

   /** The rows' values changed (not their structure): the table paints them again; any thread. */
   public final void fireChanged() {repaint();}

   /** The header under the names callers use. */
   public final @NotNull SortableTableHeader<T> getColumnHeader() {return getTreeHeader();}

   public final @NotNull SortableTableHeader<T> getHeader() {return getTreeHeader();}

   public final @NotNull SortableTableHeader<T> getHeaderComponent() {return getTreeHeader();}

   /** The row stripe, as getRowColor. */
   public final Color getRowBackground(int row, boolean selected) {return getRowColor(row, selected);}

   public final @NotNull TreeTableSearch<T> getSearch() {return eventHandler;}

   public final void refreshRows() {refreshModel();}

   /** Reloads the model (AbstractListModel.reset), so a walk that follows sees the current children. */
   public final void ensureLoaded() {refreshModel();}

   public final int getSortColumnPosition() {return getSortColumnIndex();}

   /** The parent/child structure of the rows: the data model. */
   public final @NotNull AbstractListModel<T> getHierarchy() {return dataModel;}

   /** Rows can be selected together (multiple selection model) or one at a time. */
   public final void setSelectable(boolean value) {setMultiSelect(value);}

   /**
    * The selection style (ae/ae/comparison/MergedPathsPanel): DEFAULT is the selection every tree
    * table starts with, one row (the constructor's setMultiSelect(false)).
    */
   public final void setSelectionStyle(@NotNull TreeModes mode) {
      switch (mode) {
         case DEFAULT -> setMultiSelect(false);
      }
   }

   /** Shows or hides the expand handles of the top-level rows. */
   public final void setExpandable(boolean value) {setRootHandlesVisible(value);}

   /** TreeTableBuilder.expand() is given for flat lists shown fully open, so no expand handles. */
   public final void setExpanded(boolean flat) {
      // false does not turn the handles back on.
      if (flat) setRootHandlesVisible(false);
   }

   /** Expanding a node goes on down a chain of single children (TreeAutoExpander). */
   public final void setAutoExpand(boolean value) {
      // Each true call installs another expander; false removes none.
      if (value) new TreeAutoExpander<>(this).install();
   }

   /** Adds the value's row to the selection. */
   public final void addEntry(@NotNull T value) {getTreeSelectionModel().addSelectionPath(dataModel.getPath(value));}

   /** Takes the value's row out of the selection, as removeEntry. */
   public final void removeItem(@NotNull T value) {removeEntry(value);}

   /** Drops the loaded rows; the model loads them again when shown (AbstractListModel.reset). */
   public final void clear() {refreshModel();}

   /** Shows another model (e.g. a new query), as setDataModel. */
   public final void setData(@NotNull AbstractListModel<T> model) {setDataModel(model);}

   /** The model the rows come from (a query model is its own root). */
   public final @NotNull AbstractListModel<T> getRootValue() {return dataModel;}

   public final void setExpandedIcon(@NotNull Icon icon) {setOpenIcon(icon);}

   public final void setCollapsedIcon(@NotNull Icon icon) {setClosedIcon(icon);}

   /** setOpenIcon, setClosedIcon, setShowRootLines and setZebraEnabled under the names the counter tree (ae.columns.SelectionPanel) sets up its table with. */
   public final void setElements(@NotNull Icon icon) {setOpenIcon(icon);}

   public final void setStyle(@NotNull Icon icon) {setClosedIcon(icon);}

   public final void setFilters(boolean showRootLines) {setShowRootLines(showRootLines);}

   public final void setVisibilityFilter(boolean zebraEnabled) {setZebraEnabled(zebraEnabled);}

   /** Takes the value's row out of the selection. */
   public final void removeEntry(@NotNull T value) {getTreeSelectionModel().removeSelectionPath(dataModel.getPath(value));}

   /**
    * Copies only a single selected value: the CSV-formatted cells of the shown columns, in view
    * order, separated by spaces.
    */
   private final class CopyTransfer extends CopyAction.TextTransferHandler {
      final ActionGroup<T> table = ActionGroup.this;

      @Override protected @Nullable2 String getText() {
         T value = table.getSelectedValue();
         if (value == null) return null;
         StringBuilder out = new StringBuilder();
         for (TreeColumn<T> column : table.getColumnDefsInView()) {
            Strings.append(out, ExportDialogs.cellToText(value, column, ExportFormat.CSV), ' ');
         }
         return out.toString();
      }
   }
}
