/*
 * Shows a hierarchical ElementTree as a table. A hidden BackingTree holds the rows, their
 * expansion and the selection, and the code treats table row n and tree row n as the same item
 * throughout. One selection model instance is shared by the tree and the table. bindModels
 * connects the data and columns and gives each model column a ColumnRenderer; the sortedColumn
 * index decides which column gets the tree renderer and editor. doLayout computes column widths
 * from renderer width hints gathered over the visible rows, under the two supported auto-resize
 * modes. Mouse and key events are routed to hover actions, expand controls, cell editors or the
 * hidden tree, and the counters expandDepth, suspendDepth and paintDepth change how expansion
 * events, idleness and isEditing behave while they are raised.
 */
package com.alvero.ak.table;

import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ThreadLocalBuffers;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ElementRenderer;
import com.alvero.ui.InternPool;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportHelper;
import com.alvero.export.ExportSection;
import com.alvero.laf.metal.Theme;
import com.alvero.laf.metal.TreeUi;
import com.alvero.ak.border.Side;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipProvider;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.LabelPair;
import com.alvero.util2.MathUtils;
import com.alvero.support.MethodInvoker;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.logging.StackTraces;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.ActionMap;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table that shows a tree in one of its columns, backed by a hidden JTree.
 */
public class DataView<T> extends JTable {
    /**
     * Where an editor is placed: bounds are in table coordinates, and indent is the number of
     * pixels of the tree node cut off at the cell's left edge. editCellAt passes indent to the
     * editor as its horizontal scroll.
     */
    private static class CellBounds {
        @NotNull
        public final Rectangle bounds;
        public final int indent;

        public CellBounds(@NotNull Rectangle r, int indent) {
            bounds = r;
            this.indent = indent;
        }
    }

    /**
     * Result of hitTest. It holds the column definition under the point, the row and view column,
     * and the point's offset inside the renderer content after the renderer's left and top
     * offsets. It also holds the size of the component built for that cell. Offsets can be
     * negative or past that size, so callers such as getTooltipObject check the range themselves.
     */
    public static final class HitInfo<T> {
        @NotNull
        public final ColumnDefinition<? super T> cellRenderer;

        public final int row;
        public final int column;
        public final int offsetX;
        public final int offsetY;
        public final int cellWidth;
        public final int cellHeight;

        public HitInfo(@NotNull ColumnDefinition<? super T> cellRenderer, int row, int column, int offsetX, int offsetY, int cellWidth, int cellHeight) {
            this.cellRenderer = cellRenderer;
            this.row = row;
            this.column = column;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }
    }

    /**
     * Compares lexicographically: e2 is consulted only when e1 reports a tie. buildComparator uses
     * it to break ties with the tree column's comparator.
     */
    private static final class ChainedComparator<T> implements Comparator<T> {
        @NotNull
        private final Comparator<? super T> e1;

        @NotNull
        private final Comparator<? super T> e2;

        public ChainedComparator(@NotNull Comparator<? super T> e1, @NotNull Comparator<? super T> e2) {
            this.e1 = e1;
            this.e2 = e2;
        }

        @Override
        public int compare(T o1, T o2) {
            int res = e1.compare(o1, o2);
            if (res != 0) {
                return res;
            }
            return e2.compare(o1, o2);
        }
    }

    /**
     * Copy support. The text is the single selected item's cells, each formatted for CSV by
     * ExportHelper, in current view order and joined with spaces. With no selected item, or with
     * several, getSelectedItem is null and nothing is copied.
     */
    private final class RowTextTransferHandler extends com.alvero.actions.TransferBase {
        @Nullable
        @Override
        protected String getSelectedText() {
            T item = getSelectedItem();
            if (item == null) {
                return null;
            }
            StringBuilder s = new StringBuilder();
            for (Column<T> column : getVisibleColumns()) {
                StringUtils.appendJoined(s, ExportHelper.formatCell(item, column, ExportFormat.CSV), ' ');
            }
            return s.toString();
        }
    }

    /**
     * Any added, removed or moved column, or a margin change, triggers revalidate so doLayout
     * recomputes widths. A move also reruns updateResizable, because in
     * AUTO_RESIZE_SUBSEQUENT_COLUMNS the column that is last in view order is the one made
     * non-resizable.
     */
    private final class ColumnListener implements TableColumnModelListener {
        @Override
        public void columnAdded(TableColumnModelEvent e) {
            DataView.this.revalidate();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            DataView.this.revalidate();
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            DataView.this.updateResizable();
            DataView.this.revalidate();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            DataView.this.revalidate();
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    /**
     * Clickable region under the mouse, found through a cell's ElementRenderer map. It holds the
     * row and view column, the index the map returned for the point, and the mouse point that
     * produced it. withSelectionPreserved reuses that point to recompute the hover after the rows
     * change. The constructor sends a negative row, column or index to Checks.fail.
     */
    private final class HoverCell {
        @NotNull
        public final ElementRenderer<DataView<?>, ? super T> renderer;

        public final int row;
        public final int column;
        public final int index;
        @NotNull
        public final Point origin;

        private HoverCell(@NotNull ElementRenderer<DataView<?>, ? super T> renderer, int row, int column, int index, @NotNull Point origin) {
            this.renderer = renderer;
            if (row < 0) {
                Checks.fail();
            }
            this.row = row;
            if (column < 0) {
                Checks.fail();
            }
            this.column = column;
            if (index < 0) {
                Checks.fail();
            }
            this.index = index;
            this.origin = origin;
        }

        @NotNull
        Rectangle getCellBounds() {
            // The spacing-inclusive rectangle is used, so repainting it covers the whole cell.
            return getCellRect(row, column, true);
        }
    }

    /**
     * Saves the view state and the selection state and restores both on {@link #release()}.
     */
    private static final class GuardPair<T> {
        @NotNull
        private final ViewStateRestorer<T> treeGuard;
        @NotNull
        private final TreeSelectionRestorer<T> columnGuard;

        /**
         * Construction captures the view state before the selection, and release restores them in
         * that same order. The selected paths are therefore reapplied only after the view state is
         * back.
         */
        public GuardPair(@NotNull DataView<T> view, boolean groupChange) {
            treeGuard = new ViewStateRestorer<T>(view, groupChange);
            columnGuard = new TreeSelectionRestorer<T>(view);
        }

        public void release() {
            treeGuard.restoreState();
            columnGuard.restoreSelection();
        }
    }

    /**
     * If access to paths is attempted during batching, pretend there are no matching paths.
     */
    private static final Enumeration<TreePath> NO_PATHS = Collections.emptyEnumeration();

    public static final String EMPTY_STRING = "";

    /**
     * Filled only when the debug.absent.menu system property is true. It maps each such view to a
     * description of the thread and stack that created it, and addNotify removes and prints the
     * entry. Weak keys let views that are never shown be garbage collected.
     */
    @NotNull
    public static final WeakHashMap<DataView<?>, String> creationTraces = new WeakHashMap<>();

    /**
     * Tags can be attached to any component. buildHiddenColumnsSettings collects the tags of the
     * view's ancestors into the preference key for hidden columns.
     */
    @Nullable
    public static String getComponentTag(@NotNull JComponent c) {
        return componentTags.getValueOrDefault(c);
    }

    public static void setComponentTag(@NotNull JComponent c, @Nullable String s) {
        componentTags.setValue(c, s);
    }

    /**
     * Lower bound for every width the layout code assigns; applyColumnWidth sends anything smaller
     * to Checks.fail.
     */
    static final int MIN_COLUMN_WIDTH = 37;

    /**
     * Upper bound applied only in computeColumnWidth. Widths stored on a column, or set while
     * spreading slack, are not capped by it.
     */
    private static final int MAX_COLUMN_WIDTH = 200;

    @NotNull
    private static final InternPool<String> componentTags = new InternPool<>();

    @Nullable
    private String emptyText = null;

    private ExportSection dataSource;

    /**
     * Indexed by model column. After bindModels it holds exactly one entry per model column, and
     * installRenderer fills each entry.
     */
    @NotNull
    private final ArrayList<ColumnRenderer<T>> columnRenderers = new ArrayList<>();

    /**
     * Assigned in the constructor only after the JTable super constructor has already called
     * updateUI and setRowHeight. Those overrides therefore check this field for null.
     */
    @NotNull
    final BackingTree tree;

    /**
     * Model index of the column that shows the tree: getMainColumn returns it, and installRenderer
     * gives it the tree renderer and editor. Negative means no such column. As an int field it
     * starts at 0.
     */
    private int sortedColumn;

    private ElementTree<T> treeModel;

    private TreeTableColumns<T> columns;
    /**
     * Editor that received a forwarded mouse press. A drag that changes the selected row cancels
     * it, and stopping or cancelling editing clears it.
     */
    @Nullable
    private TableCellEditor pendingEditor = null;

    @Nullable
    private HoverCell hoverCell;

    /**
     * Nesting count of paint and paintComponent calls. While it is above zero, isEditing reports
     * false.
     */
    private int paintDepth;

    /**
     * Raised and lowered by beginSuspend and endSuspend. While it is above zero, isSuspended is
     * true and isIdle is false.
     */
    private int suspendDepth;

    /**
     * Nesting depth of beginBatch and endBatch. While it is above zero, BackingTree counts its
     * expansions and reports no expanded descendants.
     */
    private int expandDepth;

    /**
     * Number of expandPath calls made during the current batch. When the outermost endBatch finds
     * it positive, it resets it to zero and fires one tree-expanded event for the root path.
     */
    private int pendingExpansion;
    /**
     * Type-to-search helper. It sees every key event before the table does, and hitTest passes its
     * matcher into each cell state.
     */
    @NotNull
    private final SearchPopup<T> keyboardController;

    private boolean alternateRows = true;

    /**
     * View row under the mouse, or -1. getRowColor tells the theme whether a row equals it.
     */
    private int hoverRow = -1;

    /**
     * Store and base name for persisting hidden columns. While it is null, addNotify loads nothing
     * and removeNotify saves nothing.
     */
    @Nullable
    private LabelPair<PreferenceStore, String> hiddenColumnsKey;

    /**
     * Scrolling can bring wider content into view. Layout is redone only when at least one
     * renderer's width hint changed.
     */
    @NotNull
    private final AdjustmentListener scrollListener = e -> {
        if (updateRenderedWidths(false)) {
            doLayout();
        }
    };

    /**
     * Set once expandInitialSelection has acted on a non-empty root list, so that step runs at
     * most once per view.
     */
    private boolean initialSelectionDone;

    /**
     * When set and returning true, the second press of a left double click is consumed before any
     * selection, expansion or editing happens.
     */
    @Nullable
    private Function<DataView<T>, Boolean> doubleClickVeto;

    /**
     * When set and returning true, Enter does not toggle expansion of the selected item.
     */
    @Nullable
    private Function<DataView<T>, Boolean> keyActivationVeto;

    /**
     * Null until the constructor calls setMultiSelect(false). Because it starts null, that first
     * call never matches the stored value, so a selection model is always installed.
     */
    @Nullable
    private Boolean multiSelect;

    public DataView(@NotNull ElementTree<T> data, @NotNull TreeTableColumns<T> columns, @Nullable String emptyText, @NotNull ExportSection dataSource) {
        super();

        // With the debug property on, the creation stack is recorded so addNotify can report this
        // view when it is shown.
        if (SystemProperties.getBoolean("debug.absent.menu", false)) {
            creationTraces.put(this, captureCreationStack());
        }

        setEmptyText(emptyText);
        setDataSource(dataSource);

        // The tree must exist before bindModels sets its model and before setMultiSelect installs
        // the shared selection model on it.
        tree = new BackingTree();
        keyboardController = new SearchPopup<T>(this);
        bindModels(data, columns);

        // No grid and zero spacing make cells touch. configureGridStyle later turns vertical lines
        // on again with one pixel of horizontal spacing.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        updateRowHeight();

        // getTreeSelection casts the table's selection model to SelectionModelBase. This call must
        // therefore come before applyDefaultSort and selectRow, which both go through that cast.
        setMultiSelect(false);

        // Sorts by the primary column, if there is one, before the first row is selected.
        applyDefaultSort();

        // Selects the first tree row. With no rows, selectRow finds no path and changes nothing.
        selectRow(0);

        setAutoscrolls(false);

        setTransferHandler(new RowTextTransferHandler());

        TableActions.wrapEditorAction(this, "selectChild");
        TableActions.wrapEditorAction(this, "selectFirst");
        TableActions.wrapEditorAction(this, "selectFirstChangeLead");
        TableActions.wrapEditorAction(this, "selectLast");
        TableActions.wrapEditorAction(this, "selectLastChangeLead");
        TableActions.wrapEditorAction(this, "selectNext");
        TableActions.wrapEditorAction(this, "selectNextExtendSelection");
        TableActions.wrapEditorAction(this, "selectParent");
        TableActions.wrapEditorAction(this, "selectPrevious");
        TableActions.wrapEditorAction(this, "selectPreviousExtendSelection");

        TableActions.wrapAction(this, "scrollDownChangeSelection");
        TableActions.wrapAction(this, "scrollUpChangeSelection");

        // F8 is removed from all input maps of the table
        KeyStroke removedKey = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
        // Each input map's parent chain is walked as well, because a binding left in any parent
        // map would still match the stroke.
        for (int ifw : List.of(WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, WHEN_IN_FOCUSED_WINDOW)) {
            for (InputMap inputMap = getInputMap(ifw); inputMap != null; inputMap = inputMap.getParent()) {
                inputMap.remove(removedKey);
            }
        }

        // Enabling these events makes the processKeyEvent, processMouseEvent and
        // processMouseMotionEvent overrides receive them even when no listeners are registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        getColumnModel().addColumnModelListener(new ColumnListener());

        bindEnterKey();

        // Tooltip content comes from getTooltipObject. The anchor is custom, and its function
        // returns Side.BOTTOM for every mouse event.
        ComponentDecorator.getInstance().installListeners(this).setContentProvider(this, (TooltipProvider) this::getTooltipObject)
                .setAnchor(this, LabelPosition.CUSTOM)
                .setAnchorFunction(this, (Function<MouseEvent, Side>) e -> Side.BOTTOM);
    }

    @NotNull
    public final ElementTree<T> getTreeModel() {
        return treeModel;
    }

    /**
     * Binds Enter in the hidden tree's input map. It reuses the action key the tree already has
     * for Enter, or a fresh Object if there is none, so the action below replaces whatever that
     * key mapped to. Keys reach this map because processKeyEvent dispatches tree-bound strokes to
     * the tree. The action toggles expansion of the single selected item. It does nothing when the
     * key-activation veto returns true, or when zero or several items are selected.
     */
    private void bindEnterKey() {
        InputMap imap = tree.getInputMap();
        if (imap == null) {
            Checks.fail();
        }
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        Object o = imap.get(keyStroke);
        if (o == null) {
            o = new Object();
            imap.put(keyStroke, o);
        }

        ActionMap actionMap = tree.getActionMap();
        if (actionMap == null) {
            Checks.fail();
        }
        actionMap.put(o, new AbstractAction() {
            @Override
            public void actionPerformed(@NotNull ActionEvent e) {
                if (isKeyActivationVetoed()) {
                    return;
                }
                T item = getSelectedItem();
                if (item == null) {
                    return;
                }
                if (isItemExpanded(item)) {
                    collapseItem(item);
                } else {
                    expandItem(item);
                }
            }
        });
    }

    @NotNull
    public ArrayList<? extends ColumnRenderer<T>> getColumnRenderers() {
        return columnRenderers;
    }

    public void addKeyAction(@NotNull RowFilterOptions mode) {
        keyboardController.setOptions(mode);
    }

    @Nullable
    public final Function<DataView<T>, Boolean> getDoubleClickVeto() {
        return doubleClickVeto;
    }

    public final void setDoubleClickVeto(@Nullable Function<DataView<T>, Boolean> doubleClickVeto) {
        this.doubleClickVeto = doubleClickVeto;
    }

    private boolean isDoubleClickVetoed() {
        Function<DataView<T>, Boolean> veto = getDoubleClickVeto();
        return veto != null && veto.apply(this);
    }

    @Nullable
    public final Function<DataView<T>, Boolean> getKeyActivationVeto() {
        return keyActivationVeto;
    }

    public final void setKeyActivationVeto(@Nullable Function<DataView<T>, Boolean> keyActivationVeto) {
        this.keyActivationVeto = keyActivationVeto;
    }

    private boolean isKeyActivationVetoed() {
        Function<DataView<T>, Boolean> veto = getKeyActivationVeto();
        return veto != null && veto.apply(this);
    }

    /**
     * Gives the hovered index only when the given row and view column are the current hover cell,
     * otherwise -1. hitTest stores the result in the cell state's columnIndex.
     */
    public final int getHoverIndex(int row, int column) {
        HoverCell item = hoverCell;
        return item != null ? item.row == row && item.column == column ? item.index : -1 : -1;
    }

    @Nullable
    private Object getTooltipObject(@NotNull MouseEvent e) {
        CellState<T> state = new CellState<>();
        state.editing = true;
        HitInfo<T> hit = hitTest(e.getPoint(), state);
        if (hit == null) {
            return null;
        }
        int sx = hit.offsetX;
        int sy = hit.offsetY;
        if (sx < 0 || sx >= hit.cellWidth || sy < 0 || sy >= hit.cellHeight) {
            return null;
        }

        ElementRenderer map = hit.cellRenderer.getCellMap();
        if (map != null) {
            Object o = map.getValueAt(sx, sy);
            if (o != null) {
                return o;
            }
        }
        return state.editorValue;
    }

    public final void setRootHandles(boolean b) {
        // Acts only on a real change. The table model then fires a full data change so every row
        // is drawn again with the new handle setting.
        if (tree.getShowsRootHandles() != b) {
            tree.setShowsRootHandles(b);
            TreeTableModel<T> model = (TreeTableModel<T>) getModel();
            model.fireTableDataChanged();
        }
    }

    public final boolean isMultiSelect() {
        // A null value here means setMultiSelect has never run on this view.
        Boolean multiSelect = this.multiSelect;
        if (multiSelect == null) {
            Checks.fail();
        }
        return multiSelect;
    }

    public final void setMultiSelect(boolean multiSelect) {
        // Objects.equals compares the primitive argument, boxed, with the stored Boolean. While
        // the field is null they differ, so the constructor's first call always proceeds.
        if (Objects.equals(multiSelect, this.multiSelect)) {
            return;
        }
        this.multiSelect = multiSelect;
        // The selected paths are read before the model swap. They are applied at the end, after
        // the listener is attached, so that listener also sees the restored selection.
        TreePath[] oldPaths = tree.getSelectionPaths();
        // The same instance becomes the selection model of both the tree and the table. Both
        // therefore report one selection, and getTreeSelection can cast it back.
        SelectionModelBase mm = multiSelect ? new TreeRowSelectionModel(tree) : new SingleTreeSelectionModel(tree);
        tree.setSelectionModel(mm);
        setSelectionModel(mm);

        // Any cell edit in progress is stopped once a selection change has finished adjusting.
        mm.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                editingStopped(null);
            }
        });
        mm.setSelectionPaths(oldPaths);
    }

    public final void bindModels(@NotNull ElementTree<T> data, @NotNull TreeTableColumns<T> columns) {
        // Disposes the previous TreeTableModel, if any. The primary column's comparator, or none,
        // is set on the data before the tree model is built over it. Installing a fresh
        // TreeTableModel makes JTable recreate its columns from the model, since columns are
        // auto-created by default. Each model column then gets the minimum width, a back reference
        // to its TableColumn, and a renderer.
        if (getModel() instanceof TreeTableModel<?> model) {
            model.dispose();
        }

        // On the constructor's call treeModel is still null, so there is no earlier state to keep
        // or restore.
        GuardPair<T> guard = treeModel != null ? new GuardPair<>(this, true) : null;
        treeModel = data;
        this.columns = columns;

        Column<T> pkc = columns.getPrimaryColumn();
        data.setComparator(pkc != null ? buildComparator(pkc, pkc.getSortOrder()) : null);

        tree.setModel(new TreeNodeModel<>(data));

        super.setModel(new TreeTableModel<>(this));

        // The list is refilled with placeholders so installRenderer can set entries by index in
        // any order.
        int n = columns.getColumnCount();
        columnRenderers.clear();
        for (int i = 0; i < n; i++) {
            columnRenderers.add(null);
        }

        for (int i = n - 1; i >= 0; i--) {
            Column<T> c = columns.getColumn(i);
            // Right after setModel every model column is in the column model, so the view lookup
            // finds each one.
            TableColumn tc = getColumnModel().getColumn(convertColumnIndexToView(i));
            tc.setMinWidth(MIN_COLUMN_WIDTH);
            c.tableColumn = tc;
            installRenderer(i);
        }
        updateResizable();

        if (guard != null) {
            guard.release();
        }
    }

    /**
     * @see #updateRenderedWidths(boolean)
     */
    int getColumnWidth(int modelIndex) {
        // Returns the width hint last recorded by the model column's renderer.
        return columnRenderers.get(modelIndex).getWidthHint();
    }

    private int computeColumnWidth(TableColumn column) {
        // Natural width of a column. It takes the larger of the header's preferred width and the
        // renderer's hint, and never goes below MIN_COLUMN_WIDTH. For a column whose visible flag
        // is false, its current width is also a floor. The result is capped at MAX_COLUMN_WIDTH.
        // Example: header 50 and hint 260 give 260, capped to 200; header 20 and hint 10 give 37.
        int index = column.getModelIndex();
        Column<?> c = columns.getColumn(index);
        int actual = convertColumnIndexToView(index);
        int width = Math.max(getHeader().getPreferredColumnWidth(actual), columnRenderers.get(index).getWidthHint());
        width = Math.max(width, MIN_COLUMN_WIDTH);
        if (!c.visible) {
            width = Math.max(width, column.getWidth());
        }
        width = Math.min(width, MAX_COLUMN_WIDTH);
        return width;
    }

    private static void applyColumnWidth(@NotNull TableColumn column, int width) {
        // Sets both the current and the preferred width. Callers clamp first, because a width
        // below MIN_COLUMN_WIDTH goes to Checks.fail.
        if (width < MIN_COLUMN_WIDTH) {
            Checks.fail();
        }
        column.setWidth(width);
        column.setPreferredWidth(width);
    }

    private int sumColumnWidths(int start, int end) {
        // Sums the current widths of view columns from start up to, but not including, end.
        int sum = 0;
        for (int i = start; i < end; i++) {
            sum += getColumnModel().getColumn(i).getWidth();
        }
        return sum;
    }

    private static int clampWidth(int width) {
        return Math.max(width, MIN_COLUMN_WIDTH);
    }

    private void syncPreferredWidths() {
        // Runs at the end of doLayout, so every preferred width matches the width that layout pass
        // produced.
        for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = getColumnModel().getColumn(i);
            tc.setPreferredWidth(tc.getWidth());
        }
    }

    private void distributeWidths(int fillerColumn) {
        // Assigns widths to view columns. A column whose sortPriority is not -1 gets that stored
        // value as its width; otherwise it gets its natural width. AUTO_RESIZE_OFF covers every
        // column regardless of fillerColumn. AUTO_RESIZE_SUBSEQUENT_COLUMNS covers the columns
        // from fillerColumn on and then spreads the remaining table width over them. Any other
        // mode throws IllegalArgumentException.
        int mode = getAutoResizeMode();
        int n = getColumnModel().getColumnCount();
        switch (mode) {
            case JTable.AUTO_RESIZE_OFF:
                for (int i = 0; i < n; i++) {
                    TableColumn tc = getColumnModel().getColumn(i);
                    Column<T> c = columns.getColumn(tc.getModelIndex());
                    if (c.sortPriority != -1) {
                        applyColumnWidth(tc, clampWidth(c.sortPriority));
                    } else {
                        applyColumnWidth(tc, clampWidth(computeColumnWidth(tc)));
                    }
                }
                break;

            case JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS:
                // Collects the columns from fillerColumn on whose preferredWidth is nonzero; these
                // columns receive the slack.
                List<Column<T>> autowidth = new ArrayList<>();
                for (int i = fillerColumn; i < n; i++) {
                    TableColumn tc = getColumnModel().getColumn(i);
                    Column<T> c = columns.getColumn(tc.getModelIndex());
                    if (c.preferredWidth != 0) {
                        autowidth.add(c);
                    } else {
                        MathUtils.unreachable();
                    }
                }
                // If none qualified, every column from fillerColumn on shares the slack. When
                // fillerColumn is at or past the column count, the list stays empty.
                if (autowidth.isEmpty()) {
                    for (int i = fillerColumn; i < n; i++) {
                        TableColumn tc = getColumnModel().getColumn(i);
                        Column<T> c = columns.getColumn(tc.getModelIndex());
                        autowidth.add(c);
                    }
                }
                if (autowidth.isEmpty()) {
                    Checks.fail();
                }

                // Fixed widths are applied first. Stored widths win, and columns with a
                // preferredWidth of 0 get their natural width. Columns with a nonzero
                // preferredWidth keep their current width until the slack pass.
                for (int i = fillerColumn; i < n; i++) {
                    TableColumn tc = getColumnModel().getColumn(i);
                    Column<T> c = columns.getColumn(tc.getModelIndex());
                    if (c.sortPriority != -1) {
                        applyColumnWidth(tc, clampWidth(c.sortPriority));
                    } else if (c.preferredWidth == 0) {
                        applyColumnWidth(tc, computeColumnWidth(tc));
                    }
                }
                // Slack is positive when the table is wider than its columns and negative when the
                // columns overflow it.
                int slack = getWidth() - sumColumnWidths(0, n);
                while (!autowidth.isEmpty() && slack != 0) {
                    // Each remaining auto-width column gets an equal rounded share of the slack.
                    // For example, a table 500 wide with columns summing to 440 has a slack of 60;
                    // with 3 columns, each gets 20, applied from the last column back. The slack
                    // is recomputed after each pass. When a width does not change (a step of 0, or
                    // clamped at 37), the inner pass stops, and the next pass splits what is still
                    // left over the columns still in the list.
                    int step = MathUtils.roundToInt((double) slack / autowidth.size());
                    for (int i = autowidth.size() - 1; i >= 0; i--) {
                        Column<T> c = autowidth.get(i);
                        TableColumn tc = c.tableColumn;
                        if (tc == null) {
                            Checks.fail();
                        }
                        int prev = tc.getWidth();
                        int target = clampWidth(prev + step);
                        tc.setWidth(target);
                        // Each column leaves the list after one adjustment. The outer loop
                        // therefore ends after at most one adjustment per column, even if slack
                        // never reaches zero.
                        autowidth.remove(i);
                        if (prev == target) {
                            break;
                        }
                    }
                    slack = getWidth() - sumColumnWidths(0, n);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown autoResizeMode: " + mode);
        }
    }

    private void resizeColumn(@NotNull TableColumn c) {
        // Handles a column being dragged in the header. In AUTO_RESIZE_OFF, the clamped width is
        // stored in that column's sortPriority and the columns to its right are laid out again. In
        // AUTO_RESIZE_SUBSEQUENT_COLUMNS, the dragged column keeps its new width, later columns
        // share the slack, and if they still do not fit exactly the dragged column absorbs the
        // difference. Unknown modes throw UnsupportedOsException.
        int mode = getAutoResizeMode();
        int model = c.getModelIndex();
        final int view = convertColumnIndexToView(model);
        switch (mode) {
            case JTable.AUTO_RESIZE_OFF:
                Column<T> column = columns.getColumn(model);
                int width = clampWidth(c.getWidth());
                column.sortPriority = width;
                applyColumnWidth(c, width);
                distributeWidths(view + 1);
                break;
            case JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS:
                int n = getColumnModel().getColumnCount();
                // The last view column takes the table width minus all columns to its left.
                // Example: a 600-wide table with 450 to the left leaves 150. Nothing is stored for
                // it.
                if (view == n - 1) {
                    c.setWidth(getWidth() - sumColumnWidths(0, view));
                    return;
                }
                width = clampWidth(c.getWidth());
                Column<T> column1 = columns.getColumn(model);
                column1.sortPriority = width;
                applyColumnWidth(c, width);
                distributeWidths(view + 1);
                // Example: a 500-wide table whose columns sum to 530 after redistribution gives an
                // overflow of 30. The dragged column shrinks by 30, but not below 37, and that
                // width is stored.
                int overflow = sumColumnWidths(0, n) - getWidth();
                if (overflow != 0) {
                    width = clampWidth(c.getWidth() - overflow);
                    Column<T> column2 = columns.getColumn(model);
                    column2.sortPriority = width;
                    applyColumnWidth(c, width);
                }
                // Records the final width of the dragged column and of every column to its right,
                // so later layouts reuse these widths instead of recomputing them.
                for (int i = view; i < n; i++) {
                    TableColumn column3 = getColumnModel().getColumn(i);
                    Column<T> column4 = columns.getColumn(column3.getModelIndex());
                    column4.sortPriority = column3.getWidth();
                }
                // The scroll pane is laid out again only when the dragged column had to be
                // corrected.
                if (overflow != 0) {
                    requireScrollPane().doLayout();
                }
                break;
            default:
                throw new UnsupportedOsException(mode);
        }
    }

    @Override
    public final void doLayout() {
        updateRenderedWidths(false);
        JTableHeader th = getHeader();
        TableColumn c = th.getResizingColumn();
        if (c != null) {
            resizeColumn(c);
        } else {
            distributeWidths(0);
        }
        syncPreferredWidths();
    }

    /**
     * Updates the width hints of the columns from the rows currently shown. Returns whether any hint changed.
     */
    private boolean updateRenderedWidths(boolean force) {
        // With no rows, an empty visible area, or no row at the top edge, there is nothing to
        // measure.
        if (getRowCount() == 0) {
            return false;
        }
        Rectangle r = getVisibleRect();
        if (r.height == 0 || r.width == 0) {
            return false;
        }
        int top = rowAtPoint(r.getLocation());
        if (top == -1) {
            return false;
        }

        boolean diff = false;

        int sc = -1;
        // With force set, the tree column's hint is reset and then measured on row 0 alone, so its
        // new hint reflects only that row. The loop below then skips that column. Without force,
        // the tree column is measured with the other columns.
        if (force && sortedColumn != -1) {
            ColumnRenderer<?> cm = columnRenderers.get(sortedColumn);
            int width = cm.getWidthHint();
            cm.resetWidthHint();
            sc = convertColumnIndexToView(sortedColumn);
            cm.setAutoWidth(true);
            prepareRenderer(cm, 0, sc);
            cm.setAutoWidth(false);
            diff = width != cm.getWidthHint();
        }

        TableColumnModel cm = getColumnModel();
        Point bottom = r.getLocation();
        bottom.y += r.height - 1;
        // end is the row at the bottom visible edge. If that point lies below the last row,
        // rowAtPoint gives -1, the row loop below does not run, and those hints stay as they were.
        int end = rowAtPoint(bottom);

        for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
            if (i == sc) {
                continue;
            }
            int model = convertColumnIndexToModel(i);
            ColumnRenderer<T> tc = columnRenderers.get(model);
            int width = tc.getWidthHint();
            // Auto-width is switched on only around these prepareRenderer calls, which cover each
            // view column from the top to the bottom visible row.
            tc.setAutoWidth(true);
            for (int row = top; row <= end; row++) {
                prepareRenderer(tc, row, i);
            }
            tc.setAutoWidth(false);
            diff |= width != tc.getWidthHint();
        }
        return diff;
    }

    @Nullable
    public HitInfo<T> hitTest(@NotNull Point p, @NotNull CellState<T> state2) {
        int row = rowAtPoint(p);
        if (row == -1) {
            return null;
        }
        int viewColumn = columnAtPoint(p);
        if (viewColumn == -1) {
            return null;
        }
        if (row < 0) {
            Checks.fail();
        }
        if (viewColumn < 0) {
            Checks.fail();
        }
        int modelColumn = convertColumnIndexToModel(viewColumn);
        if (modelColumn < 0) {
            Checks.fail();
        }

        state2.columnIndex = getHoverIndex(row, viewColumn);

        ColumnRenderer<T> columnRenderer = columnRenderers.get(modelColumn);
        ColumnDefinition<T> renderer = columnRenderer.options;
        T item = getRowItem(row);
        if (item == null) {
            Checks.fail();
        }
        // Called only to configure the renderer for this row; the returned component is not used.
        columnRenderer.getTableCellRendererComponent(this, item, false, false, row, viewColumn);

        state2.set(item, false, row, keyboardController.matcher);
        JComponent editor = renderer.createComponent(state2);
        Rectangle cellRect = getCellRect(row, viewColumn, false);
        editor.setSize(editor.getPreferredSize());
        editor.doLayout();

        columnRenderer.setBounds(0, 0, cellRect.width, cellRect.height);
        columnRenderer.doLayout();
        int offsetX = p.x - cellRect.x - columnRenderer.getLeftOffset();
        int offsetY = p.y - cellRect.y - columnRenderer.getTopOffset();

        return new HitInfo<T>(renderer, row, viewColumn, offsetX, offsetY, editor.getWidth(), editor.getHeight());
    }

    private CellBounds getEditorBounds(int row, int column, EventObject anchorEvent) {
        // For the tree column, the editor covers only the node's area under the mouse, shifted
        // right by the renderer's left padding. The result is null when the event is not a mouse
        // event or misses the node. Other columns use the whole cell. In both cases one pixel is
        // removed at the top and at the bottom: a cell at y 40 with height 20 becomes y 41 with
        // height 18.
        CellBounds result;

        if (convertColumnIndexToModel(column) == getSortedColumnIndex()) {
            result = getTreeCellBounds(row, anchorEvent);
            if (result == null) {
                return null;
            }
            result.bounds.x += ColumnRenderer.padding.left;
        } else {
            result = getPlainCellBounds(row, column);
        }

        Rectangle r = result.bounds;
        r.y++;
        r.height -= 2;

        return result;
    }

    @NotNull
    private CellBounds getPlainCellBounds(int row, int column) {
        Rectangle r = getCellRect(row, column, true);
        return new CellBounds(r, 0);
    }

    /**
     * Returns the bounds of the tree node under the mouse event and the width of its part clipped on the left.
     */
    @Nullable
    private CellBounds getTreeCellBounds(int row, EventObject anchorEvent) {
        if (!(anchorEvent instanceof MouseEvent)) {
            return null;
        }
        int index = getSortedColumnIndex();
        int column = convertColumnIndexToView(index);
        int offsetX = columnRenderers.get(index).getOffsetX();
        Rectangle cell = getCellRect(row, column, true);
        Rectangle textRect = tree.getRowBounds(row);

        // Row bounds from the tree are in tree coordinates. Adding the cell x and subtracting the
        // renderer's horizontal offset maps them into the table. Example: cell x 100, node x 40
        // and offset 60 give x 80, which is 20 left of the cell. So w shrinks by 20, indent
        // becomes 20 and x becomes 100.
        int x = cell.x + textRect.x - offsetX;
        int w = textRect.width;
        int indent = 0;
        if (x < cell.x) {
            // Don't start off the table
            w -= cell.x - x;
            indent = cell.x - x;
            x = cell.x;
        }
        if (w <= 0 || x >= cell.x + cell.width) {
            // Completely on left or right
            return null;
        } else {
            // The width is also cut at the cell's right edge, and the rectangle is rejected unless
            // it contains the mouse position.
            w = Math.min(w, cell.x + cell.width - x);
            Rectangle r = new Rectangle(x, cell.y, w, cell.height);
            if (!r.contains(((MouseEvent) anchorEvent).getX(), ((MouseEvent) anchorEvent).getY())) {
                return null;
            }
            return new CellBounds(r, indent);
        }
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        if (cellEditor != null && !cellEditor.stopCellEditing()) {
            return false;
        }
        // Indexes outside the current rows or view columns reject the edit instead of failing
        // later.
        if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount()) {
            return false;
        }
        if (!isCellEditable(row, column)) {
            return false;
        }
        // Every cell editor installed by installRenderer is expected to be a DataViewCellEditor; any
        // other editor fails this cast.
        DataViewCellEditor editor = (DataViewCellEditor) getCellEditor(row, column);
        if (editor == null || !editor.isCellEditable(e)) {
            return false;
        }
        editorComp = prepareEditor(editor, row, column);
        if (editorComp == null) {
            removeEditor();
            return false;
        }
        CellBounds bounds = getEditorBounds(row, column, e);
        if (bounds == null) {
            removeEditor();
            return false;
        }
        editorComp.setBounds(bounds.bounds);
        add(editorComp);
        editorComp.validate();
        // The indent, the part of the tree node clipped at the cell's left edge, becomes the
        // editor's horizontal scroll.
        editor.setScrollX(bounds.indent);
        editorComp.repaint();
        setCellEditor(editor);
        setEditingRow(row);
        setEditingColumn(column);
        editor.addCellEditorListener(this);

        return true;
    }

    private void updateResizable() {
        // In AUTO_RESIZE_OFF every view column is resizable. In AUTO_RESIZE_SUBSEQUENT_COLUMNS
        // every column except the last is, which matches resizeColumn giving the last column
        // whatever width remains. Other modes throw UnsupportedOsException.
        int mode = getAutoResizeMode();
        TableColumnModel model = getColumnModel();
        for (int i = 0, n = model.getColumnCount(); i < n; i++) {
            TableColumn c = model.getColumn(i);
            boolean f;
            switch (mode) {
                case JTable.AUTO_RESIZE_OFF:
                    f = true;
                    break;
                case JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS:
                    f = i != n - 1;
                    break;
                default:
                    throw new UnsupportedOsException(mode);
            }
            c.setResizable(f);
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        // pendingEditor is cleared after JTable has removed the editor, as also happens in
        // editingStopped.
        super.editingCanceled(e);
        pendingEditor = null;
    }

    @Override
    public void editingStopped(@Nullable ChangeEvent e) {
        // Callers pass null for the event. Many methods here call it only to end any edit before
        // they change rows or selection.
        super.editingStopped(e);
        pendingEditor = null;
    }

    @NotNull
    final SelectionModelBase getTreeSelection() {
        // The cast holds only after setMultiSelect has installed a SelectionModelBase.
        return (SelectionModelBase) getSelectionModel();
    }

    @Override
    public void changeSelection(int row, int column, boolean ctrl, boolean shift) {
        // JTable's own mouse and keyboard handling call changeSelection, so those selections go
        // through the shared model's selectRow. The column argument is ignored, so selection
        // always covers whole rows.
        SelectionModelBase mm = getTreeSelection();
        mm.selectRow(row, ctrl, shift);
    }

    @Nullable
    public final String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(@Nullable String emptyText) {
        // A property change event fires only when the value actually changes.
        String old = this.emptyText;
        if (Objects.equals(old, emptyText)) {
            return;
        }
        this.emptyText = emptyText;
        firePropertyChange("emptyText", old, emptyText);
    }

    @NotNull
    public final ExportSection getDataSource() {
        return dataSource;
    }

    @NotNull
    public final ExportSection getSection() { return getDataSource(); }

    public final void setDataSource(@NotNull ExportSection dataSource) {
        this.dataSource = dataSource;
    }

    public final void withSelectionPreserved(@NotNull Runnable action) {
        // Ends any edit, then runs a row-changing action (applyFilter and reloadItems use it)
        // between saving and restoring view and selection state. Afterwards the one-time root
        // expansion is tried again, which can act now if the data had no roots earlier. The hover
        // is then recomputed at its last mouse point, because a different item may now be under
        // it.
        editingStopped(null);
        GuardPair<T> guard = new GuardPair<T>(this, false);
        action.run();
        guard.release();
        expandInitialSelection();
        if (hoverCell != null) {
            updateHover(hoverCell.origin, false);
        }
    }

    public final void copyStateFrom(@NotNull DataView<T> other) {
        // Creating the GuardPair captures both states of the other view. Only its selection
        // restorer is used: it is pointed at this view and restored here, and the view-state part
        // is not restored.
        editingStopped(null);
        TreeSelectionRestorer<T> restorer = new GuardPair<T>(other, false).columnGuard;
        restorer.table = this;
        restorer.restoreSelection();
    }

    public final void applyFilter(@NotNull Filter<T> filter) {
        withSelectionPreserved(() -> treeModel.setFilter(filter));
    }

    @Nullable
    final TableScrollPane getTreeScrollPane() {
        // Expects a JViewport parent inside a TableScrollPane; any other parent types fail these
        // casts. Without a parent, the result is null.
        JViewport vp = (JViewport) getParent();
        return vp != null ? (TableScrollPane) vp.getParent() : null;
    }

    @NotNull
    final TableScrollPane requireScrollPane() {
        // Throws a NullPointerException with the message ttsp when the view is not inside a scroll
        // pane.
        return Objects.requireNonNull(getTreeScrollPane(), "ttsp");
    }

    @Override
    public void addNotify() {
        TableScrollPane scrollPane = requireScrollPane();

        String cs = creationTraces.remove(this);
        if (cs != null) {
            // The warning is printed at most once per tracked view, because the entry is removed
            // just above.
            System.out.println("****** " + "warning" + " *******: table without a popup menu is shown; it was created at:\n" + cs);
        }
        super.addNotify();

        ProfilerSession prefs = buildHiddenColumnsSettings();
        if (prefs != null) {
            String[] exclude = prefs.getValues();
            // Columns are matched by name against the stored values, from the last model index to
            // the first.
            for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
                Column<T> c = columns.getColumn(i);
                if (ArrayUtils.contains(exclude, c.name)) {
                    setColumnVisible(i, false);
                }
            }
        }

        expandInitialSelection();

        scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
    }

    @Override
    public void removeNotify() {
        requireScrollPane().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
        editingStopped(null);
        keyboardController.removeNotify();
        saveHiddenColumns();
        super.removeNotify();
    }

    private void expandInitialSelection() {
        // Acts at most once per view, on the first call that finds at least one root child. With
        // exactly one root, that root is expanded and the earlier selection is restored; with
        // several roots, the work is only marked as done.
        Object[] roots = treeModel.getRootChildren();
        if (initialSelectionDone || roots.length == 0) {
            return;
        }
        initialSelectionDone = true;

        // A single root is expanded once, keeping the selection
        if (roots.length == 1) {
            ArrayList<TreePath> paths = getSelectedPaths();
            expandItem((T) roots[0]);
            selectPaths(paths.toArray(new TreePath[0]));
        }
    }

    final void setColumnRendererState(int column, int offsetX) {
        // Sets a column renderer's horizontal offset after ending any edit, then repaints that
        // column's strip over the full table height.
        editingStopped(null);
        columnRenderers.get(column).setOffsetX(offsetX);
        Rectangle r = getHeader().getColumnRect(column);
        repaint(r.x, 0, r.width, getHeight());
    }

    public void sortByColumn(int viewIndex, @NotNull SortOrder order) {
        // The index is passed unchanged to applySort, which uses it to look up a column by model
        // index.
        applySort(viewIndex, order);
    }

    public final void applyDefaultSort() {
        // Does nothing when there is no primary column.
        Column<T> col = columns.getPrimaryColumn();
        if (col != null) {
            sortByColumn(col.getIndex(), col.getSortOrder());
        }
    }

    /**
     * Sorts the rows by the column with the given model index.
     */
    protected void applySort(int index, @NotNull SortOrder order) {
        // Indexes outside the model column range throw UnsupportedOsException.
        if (index < 0 || index >= columns.getColumnCount()) {
            throw new UnsupportedOsException(index);
        }

        Column<T> column = columns.getColumn(index);

        // The expanded leaves, the selected paths, and whether only row 0 was selected are all
        // captured before the new comparator reorders the rows.
        ArrayList<TreePath> paths = getExpandedLeaves();
        ArrayList<TreePath> oldSelection = getSelectedPaths();
        int[] selectedRows = getSelectedRows();
        boolean onlyFirstRowSelected = selectedRows.length == 1 && selectedRows[0] == 0;

        SelectionModelBase selectionModel = getTreeSelection();
        // Selection updates are suspended while the header and the data are re-sorted. The earlier
        // expansion is then replayed as one batch before updates resume.
        selectionModel.suspendUpdates();
        Header<T> header = getHeader();
        header.setSortOrder(index, order);

        Comparator<? super T> cp = buildComparator(column, order);
        treeModel.setComparator(cp);

        expandPaths(paths);
        selectionModel.resumeUpdates();
        // A lone selection on the first row stays on the first row, whichever item lands there
        // after sorting. Any other selection follows its items to their new rows.
        if (onlyFirstRowSelected) {
            selectRow(0);
        } else {
            selectPaths(oldSelection.toArray(new TreePath[0]));
        }
        SwingUtils.ensureLeadRowVisible(this);
    }

    @NotNull
    private Comparator<? super T> buildComparator(@NotNull Column<T> column, @NotNull SortOrder order) {
        Comparator<? super T> cp = column.getComparator();
        Comparator<? super T> sorted;
        if (cp != null && order != SortOrder.UNSORTED) {
            if (order == SortOrder.ASC) {
                // Marker items always sort after the other items. In descending order only
                // the column comparison is negated, so markers stay last.
                sorted = (o1, o2) -> {
                    int i = compareByKind(o1, o2);
                    return i != 0 ? i : cp.compare(o1, o2);
                };
            } else if (order == SortOrder.DESC) {
                sorted = (o1, o2) -> {
                    int i = compareByKind(o1, o2);
                    return i != 0 ? i : -cp.compare(o1, o2);
                };
            } else {
                throw new UnsupportedOsException(order);
            }
        } else {
            sorted = (o1, o2) -> 0;
        }

        // Ties are broken by the tree column, if it is visible and sortable
        Column<T> cur = getSortedColumn();
        Comparator<? super T> secondary = getSecondarySorter(cur);
        if (column != cur && secondary != null) {
            sorted = new ChainedComparator<>(sorted, secondary);
        }

        return sorted;
    }

    @Nullable
    private Comparator<? super T> getSecondarySorter(@Nullable Column<T> cur) {
        if (cur == null) {
            return null;
        }
        return isColumnVisible(cur) ? cur.getComparator() : null;
    }

    private static <T> int compareByKind(T o1, T o2) {
        // Non-markers map to 0 and markers to 1, so markers compare greater and sort last in both
        // directions. Two markers tie, as do two non-markers.
        boolean b1 = o1 instanceof Marker;
        boolean b2 = o2 instanceof Marker;
        return MathUtils.compare(b1 ? 1 : 0, b2 ? 1 : 0);
    }

    public final int getLeadingColumnCount() {
        return getHeader().sortedColumn;
    }

    public final SortOrder getSortOf(int index) {
        return getHeader().sortOrders.get(index);
    }

    @Override
    protected final JTableHeader createDefaultTableHeader() {
        return new Header<>(this);
    }

    @NotNull
    public final Header<T> getHeader() {
        return (Header<T>) getTableHeader();
    }

    /**
     * Whether the point hits the expand control of the tree column.
     */
    final boolean isExpandControlHit(int row, int modelColumn, int viewColumn, int x, int y) {
        // Only the tree column has an expand control.
        if (modelColumn != getSortedColumnIndex()) {
            return false;
        }
        Rectangle cr = getCellRect(row, viewColumn, true);
        // Moves x from table to tree coordinates: first relative to the cell, then plus the
        // renderer's offset, then minus its left padding. y is left as is, because the tree sits
        // at y 0 and shares the table's row height.
        x -= cr.x;
        ColumnRenderer<T> cm = columnRenderers.get(modelColumn);
        x += cm.getOffsetX();
        x -= ColumnRenderer.padding.left;
        try {
            TreePath path = tree.getPathForRow(row);
            BasicTreeUI ui = (BasicTreeUI) tree.getUI();
            // isLocationInExpandControl is protected in BasicTreeUI, so it is called through
            // MethodInvoker. Any exception counts as a miss, including a tree UI that is not a
            // BasicTreeUI.
            return (Boolean) new MethodInvoker(BasicTreeUI.class, "isLocationInExpandControl", TreePath.class, int.class, int.class).invoke(ui, path, x, y);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        // The search popup gets every key first; a key it consumes goes nowhere else.
        keyboardController.processKeyEvent(e);
        if (e.isConsumed()) {
            return;
        }
        int k = e.getKeyCode();
        switch (k) {
            // Paging keys always go to the table, whatever the tree binds them to.
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
                super.processKeyEvent(e);
                return;
        }

        // Keys bound in the tree go to the tree, unless the table binds them to copy
        KeyStroke stroke = KeyStroke.getKeyStroke(k, e.getModifiersEx());
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap == null) {
            Checks.fail();
        }
        Action cOption = TransferHandler.getCopyAction();
        if (cOption == null) {
            Checks.fail();
        }
        InputMap treeMap = tree.getInputMap();
        if (treeMap == null) {
            Checks.fail();
        }
        // Compares the copy action's NAME with the table's binding for the stroke. The table's
        // copy stroke therefore stays with the table even when the tree binds that stroke too.
        if (treeMap.get(stroke) != null && !cOption.getValue(Action.NAME).equals(inputMap.get(stroke))) {
            tree.dispatchEvent(e);
        } else {
            super.processKeyEvent(e);
        }
    }

    private void clearHover() {
        HoverCell c = hoverCell;
        if (c == null) {
            return;
        }
        // Bounds are read before the hover is dropped, so the old cell can still be repainted.
        Rectangle r = c.getCellBounds();
        hoverCell = null;
        repaint(r);
    }

    /**
     * Updates the hover cell under the point; returns the cell action if {@code editing2} is set.
     */
    @Nullable
    public CellFormat updateHover(@NotNull Point p, boolean editing2) {
        CellState<T> state = new CellState<>();
        // With editing2 set, the state is marked dirty before hit testing, and the caller gets
        // back the format the state holds afterwards.
        if (editing2) {
            state.dirty = true;
        }
        HitInfo<T> hit = hitTest(p, state);
        if (hit == null) {
            clearHover();
            return null;
        }
        ElementRenderer map = hit.cellRenderer.getCellMap();
        HoverCell old = this.hoverCell;
        HoverCell state2;
        // A hover exists only when the column has a cell map and that map returns an index other
        // than -1 at the point's offset. Anything else clears the hover.
        if (map != null) {
            int index = map.getIntValueAt(hit.offsetX, hit.offsetY);
            if (index != -1) {
                state2 = new HoverCell(map, hit.row, hit.column, index, p);
            } else {
                state2 = null;
            }
        } else {
            state2 = null;
        }

        this.hoverCell = state2;

        setCursor(state2 != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Both the new and the old hover cell are repainted, so moving between cells updates both.
        if (state2 != null) {
            repaint(state2.getCellBounds());
        }
        if (old != null) {
            repaint(old.getCellBounds());
        }
        return editing2 ? state.format : null;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        int id = e.getID();
        // True only for a left-button press whose click count is exactly 2.
        boolean clickedWithoutTripleClicks = e.getClickCount() == 2 && id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1;
        Point p = e.getPoint();
        CellFormat format = updateHover(p, clickedWithoutTripleClicks); // Updates the hover cell
        if (id == MouseEvent.MOUSE_EXITED) {
            setHoverRow(-1);
        }

        int row = rowAtPoint(p);
        if (row == -1) {
            super.processMouseEvent(e);
            return;
        }
        int vc = columnAtPoint(p);
        if (vc == -1) {
            super.processMouseEvent(e);
            return;
        }

        // A left press toggles the node. Every other event over the expand control, such as
        // releases, clicks or other buttons, is consumed, so it never selects or edits.
        if (isExpandControlHit(row, convertColumnIndexToModel(vc), vc, e.getX(), e.getY())) {
            if (id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
                TreePath path = tree.getPathForRow(row);
                if (tree.isExpanded(path)) {
                    tree.collapsePath(path);
                } else {
                    tree.expandPath(path);
                }
                e.consume();
                return;
            }
            e.consume();
            return;
        }

        if (clickedWithoutTripleClicks && isDoubleClickVetoed()) {
            e.consume();
            return;
        }

        // The table row must have a path and bounds in the hidden tree; otherwise Checks.fail is
        // called.
        TreePath path = tree.getPathForRow(row);
        if (path == null) {
            Checks.fail();
        }
        if (tree.getPathBounds(path) == null) {
            Checks.fail();
        }

        // A left release over a hover cell only calls the hover renderer's render with the row's
        // item and the hovered index.
        if (hoverCell != null && id == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1) {
            T object = getRowItem(row);
            if (object == null) {
                return;
            }
            hoverCell.renderer.render(this, object, hoverCell.index);
            return;
        }

        boolean hitEditor = isCellEditable(row, vc);
        if (id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
            SwingUtils.requestFocusSafely(this);
            // A single press changes the selection using the shortcut and shift modifiers. An even
            // click count runs the hover format if there is one, or else toggles expansion. Odd
            // counts above 1 change nothing here.
            if (e.getClickCount() == 1) {
                changeSelection(row, 0, ComponentUtils.isShortcutDown(e), e.isShiftDown());
            } else if (e.getClickCount() % 2 == 0) {
                if (format != null) {
                    format.run();
                } else {
                    TreePath path2 = tree.getPathForRow(row);
                    if (tree.isExpanded(path2)) {
                        tree.collapsePath(path2);
                    } else {
                        tree.expandPath(path2);
                    }
                }
            }
            // On an editable cell, the press starts editing and is sent again to the deepest
            // component under the point, so the editor receives this same press. The editor is
            // then kept in pendingEditor. Pressing a non-editable cell ends any edit.
            if (hitEditor) {
                if (editCellAt(row, vc, e)) {
                    Component editorComponent = SwingUtilities.getDeepestComponentAt(this, e.getX(), e.getY());
                    if (editorComponent == null) {
                        Checks.fail();
                    }
                    if (editorComponent == this) {
                        return;
                    }
                    editorComponent.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editorComponent));
                    pendingEditor = cellEditor;
                    e.consume();
                }
            } else {
                editingStopped(null);
            }
            return;
        }

        // While editing, left releases are forwarded to the component under the point, unless that
        // is the table itself or nothing.
        if (id == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1) {
            if (isEditing()) {
                Component editorComponent = SwingUtilities.getDeepestComponentAt(this, e.getX(), e.getY());
                if (editorComponent == this) {
                    return;
                }
                if (editorComponent == null) {
                    return;
                }
                editorComponent.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editorComponent));
                e.consume();
            }
            return;
        }

        // Left clicks on editable cells are consumed and not passed to JTable.
        if (id == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON1) {
            if (hitEditor) {
                e.consume();
            } else {
                super.processMouseEvent(e);
            }
            return;
        }
        super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(@NotNull MouseEvent e) {
        updateHover(e.getPoint(), false);

        int row = rowAtPoint(e.getPoint());
        setHoverRow(row);
        if (row == -1) {
            super.processMouseMotionEvent(e);
            return;
        }
        int vc = columnAtPoint(e.getPoint());
        if (vc == -1) {
            super.processMouseMotionEvent(e);
            return;
        }
        int modelColumn = convertColumnIndexToModel(vc);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && isExpandControlHit(row, modelColumn, vc, e.getX(), e.getY())) {
            return;
        }

        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            int r = getSelectedRow();
            super.processMouseMotionEvent(e);
            if (r != getSelectedRow()) {
                if (pendingEditor != null) {
                    pendingEditor.cancelCellEditing();
                }
                SwingUtils.ensureLeadRowVisible(this);
            }
            return;
        }
        super.processMouseMotionEvent(e);
    }

    @Override
    public boolean isEditing() {
        return paintDepth == 0 && super.isEditing();
    }

    @Override
    public void paint(Graphics g) {
        // try/finally keeps the count balanced even when painting throws.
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

    private void installRenderer(int column) {
        // The tree column (sortedColumn) gets a TreeColumnRenderer, and a PreferredWidthColumn
        // editor when the column has a cell factory. Other columns get a ColumnCellRenderer and,
        // with a factory, a ColumnCellEditor. Without a cell factory the editor is removed. This
        // reads column2.tableColumn, which bindModels sets just before its first call here.
        Column<T> column2 = columns.getColumn(column);
        TableColumn tc = column2.tableColumn;
        ColumnRenderer<T> cr =
                column == sortedColumn ? new TreeColumnRenderer<>(this, column2.renderer) : new ColumnCellRenderer<>(this, column2.renderer);
        columnRenderers.set(column, cr);
        tc.setCellRenderer(cr);
        if (column2.cellFactory != null) {
            if (column == sortedColumn) {
                tc.setCellEditor(new PreferredWidthColumn<>(this, column2.cellFactory));
            } else {
                tc.setCellEditor(new ColumnCellEditor<>(this, column2.cellFactory, column));
            }
        } else {
            tc.setCellEditor(null);
        }
    }

    /** @param viewRow View row index. */
    @Nullable
    public final T getRowItem(int viewRow) {
        // Takes the table model's column-0 value for the row and unwraps it through the tree
        // model; the result can be null.
        Object item = getModel().getValueAt(viewRow, 0);
        return treeModel.unwrapElement(item);
    }

    public final int getRowFor(@NotNull TreePath path) {
        // Uses JTree's row lookup, which gives -1 for a path that is not shown.
        return tree.getRowForPath(path);
    }

    @NotNull
    public final TreePath getPathAt(int row) {
        T item = getRowItem(row);
        return treeModel.getPath(item);
    }

    @NotNull
    private ArrayList<TreePath> getSelectedPaths() {
        ArrayList<? extends T> sel = getSelectedItems();
        ArrayList<TreePath> paths = new ArrayList<>(sel.size());
        for (int i = 0, n = sel.size(); i < n; i++) {
            paths.add(treeModel.getPath(sel.get(i)));
        }
        return paths;
    }

    @NotNull
    public final ArrayList<? extends T> getSelectedItems() {
        // Selected rows at or past the current row count are skipped, as are rows whose item
        // unwraps to null, so the list can be shorter than getSelectedRows.
        ThreadAsserts.assertOnEdtUnlessAllowed();
        int[] selected = getSelectedRows();
        ArrayList<T> items = new ArrayList<>(selected.length);
        int listSize = getRowCount();
        for (int row : selected) {
            if (row < 0) {
                Checks.fail();
            }
            if (row >= listSize) {
                continue;
            }
            T v = getRowItem(row);
            if (v != null) {
                items.add(v);
            }
        }
        return items;
    }

    @Nullable
    public T getSelectedItem() {
        ArrayList<? extends T> sel = getSelectedItems();
        // Null unless exactly one item is selected; for example, two selected rows give null.
        return sel.size() != 1 ? null : sel.get(0);
    }

    @Nullable
    public T getSelectedValue() {
        return getSelectedItem();
    }

    @Nullable
    public T getSelectedElement() {
        return getSelectedItem();
    }

    @NotNull
    public T requireSelectedItem() {
        T selected = getSelectedItem();
        if (selected == null) {
            Checks.fail();
        }
        return selected;
    }

    public void selectRow(int row) {
        // The row must be non-negative. A row past the end has no tree path and leaves the
        // selection unchanged.
        if (row < 0) {
            Checks.fail();
        }
        TreePath path = tree.getPathForRow(row);
        if (path != null) {
            selectPaths(new TreePath[]{path});
        }
    }

    public final void selectItem(@Nullable T item) {
        selectPaths(new TreePath[]{treeModel.getPath(item)});
    }

    public final void selectElement(@Nullable T item) {
        selectItem(item);
    }

    @SafeVarargs
    public final void selectElements(@NotNull T... items) {
        // Maps each item to its path in argument order; the first item becomes the lead path.
        TreePath[] paths = new TreePath[items.length];
        for (int i = 0; i < items.length; i++) {
            paths[i] = treeModel.getPath(items[i]);
        }
        selectPaths(paths);
    }

    private void selectPaths(@NotNull TreePath[] paths) {
        // Any null path goes to Checks.fail. A path counts as selectable when it or any ancestor
        // is shown as a row, even if it lies collapsed under that ancestor. If no path qualifies,
        // the current selection is left untouched. The lead is set to the first requested path
        // whether or not that path was kept.
        Checks.assertNoNulls(paths);
        SelectionModelBase mm = getTreeSelection();
        ArrayList<TreePath> selectable = new ArrayList<>(paths.length);
        for (TreePath path : paths) {
            // Select the path if it or any of its ancestors has a row
            for (TreePath p = path; p != null; p = p.getParentPath()) {
                int row = tree.getRowForPath(p);
                if (row != -1) {
                    selectable.add(path);
                    break;
                }
            }
        }
        if (!selectable.isEmpty()) {
            mm.setSelectionPaths(selectable.toArray(new TreePath[0]));
        }
        if (paths.length > 0) {
            tree.setLeadSelectionPath(paths[0]);
        }
    }

    public final boolean isItemExpanded(@Nullable T item) {
        TreePath path = treeModel.getPath(item);
        return tree.isExpanded(path);
    }

    public final boolean isPathExpanded(@NotNull TreePath path) {
        return tree.isExpanded(path);
    }

    @NotNull
    final ArrayList<TreePath> getExpandedLeaves() {
        ArrayList<TreePath> paths = new ArrayList<>();
        ArrayList<TreePath> stack = new ArrayList<>();
        stack.add(treeModel.getRootPath());
        while (!stack.isEmpty()) {
            TreePath path = stack.remove(stack.size() - 1);
            if (!tree.isExpanded(path)) {
                continue;
            }
            T t = treeModel.getElement(path);
            boolean endNode = true;
            for (Object o : treeModel.getChildren(t)) {
                TreePath childPath = path.pathByAddingChild(o);
                if (tree.isExpanded(childPath)) {
                    stack.add(childPath);
                    endNode = false;
                }
            }
            if (endNode) {
                paths.add(path);
            }
        }
        return paths;
    }

    public final void expandItem(@Nullable T item) {
        // Returns at once if the item is already expanded. Otherwise expansion goes through
        // expandItems, which expands a leaf's parent instead of the leaf, and then a tree-expanded
        // event is fired for the item's own path.
        TreePath path = treeModel.getPath(item);
        if (isPathExpanded(path)) {
            return;
        }
        ArrayList<T> list = new ArrayList<>(1);
        list.add(item);
        expandItems(list.toArray(treeModel.roots));

        tree.fireTreeExpanded(path);
    }

    @SafeVarargs
    public final void expandItems(@NotNull T... items) {
        beginBatch();
        try {
            for (T item : items) {
                if (item == null) {
                    continue;
                }
                if (treeModel.isLeaf(item)) {
                    item = treeModel.getParent(item);
                }
                TreePath path = treeModel.getPath(item);
                if (!isPathExpanded(path)) {
                    tree.expandPath(path);
                }
            }
        } finally {
            endBatch();
        }
    }

    public void expandTwoLevels() {
        // Starts from the null item, the top level of the tree model.
        expandToDepth(null, 2);
    }

    public void expandAll() {
        expandToDepth(null, Integer.MAX_VALUE);
    }

    private void expandPaths(@NotNull ArrayList<TreePath> paths) {
        // Replays saved paths as one batch, as applySort does after re-sorting.
        beginBatch();
        try {
            paths.forEach(tree::expandPath);
        } finally {
            endBatch();
        }
    }

    public final boolean expand(@Nullable T item, int toDepth) {
        return expandToDepth(item, toDepth);
    }

    public final boolean expandToDepth(@Nullable T item, int toDepth) {
        // Expands below item (null means the top level) down to toDepth levels. It returns whether
        // item has children, and toDepth 0 returns false without looking. A node's own path is
        // expanded only when none of its children reported children; otherwise the deeper
        // expansions already open it as an ancestor. Example with toDepth 2 from the top, child A
        // and grandchild a1: the call for a1 gets depth 0 and returns false, so A is expanded
        // directly. A returned true, so the top level's path is not expanded directly.
        if (toDepth < 0) {
            Checks.fail();
        }
        beginBatch();
        try {
            if (toDepth == 0) {
                return false;
            }
            Object[] children = treeModel.getChildren(item);
            if (children.length == 0) {
                return false;
            }
            boolean allExpandable = false;
            for (Object child : children) {
                allExpandable |= expandToDepth((T) child, toDepth - 1);
            }
            // Nodes whose children were not expanded further are expanded here
            if (!allExpandable) {
                tree.expandPath(treeModel.getPath(item));
            }
            return true;
        } finally {
            endBatch();
        }
    }

    boolean isBatchingExpansion() {
        // True while any beginBatch is still open.
        return expandDepth > 0;
    }

    /**
     * Start batch expand operation.
     */
    final void beginBatch() {
        // A negative depth before the increment goes to Checks.fail.
        if (expandDepth < 0) {
            Checks.fail();
        }
        expandDepth++;
    }

    final void endBatch() {
        // The depth is checked after the decrement, so an endBatch without a matching beginBatch
        // goes to Checks.fail. Only the outermost call fires, and only when expansions happened
        // during the batch.
        expandDepth--;
        if (expandDepth < 0) {
            Checks.fail();
        }
        if (expandDepth == 0) {
            int n = pendingExpansion;
            if (n > 0) {
                pendingExpansion = 0;
                tree.fireTreeExpanded(treeModel.getRootPath());
            }
        }
    }

    public final void collapseItem(@NotNull T item) {
        // Collapsing a path that is not expanded leaves the tree as it is.
        tree.collapsePath(treeModel.getPath(item));
    }

    public final void collapseAll() {
        // Collapses every expanded leaf from getExpandedLeaves, each with all its ancestors and
        // each path once, down to and including the root path. The root path is then expanded
        // again, so the top level stays visible.
        ThreadAsserts.assertOnEdtUnlessAllowed();

        ArrayList<TreePath> paths = new ArrayList<>();
        for (TreePath leaf : getExpandedLeaves()) {
            for (TreePath p = leaf; p != null; p = p.getParentPath()) {
                if (!paths.contains(p)) {
                    paths.add(p);
                }
            }
        }
        // Deepest paths are collapsed first, so collapsing a path never re-expands its ancestors.
        paths.sort((a, b) -> b.getPathCount() - a.getPathCount());
        paths.forEach(tree::collapsePath);
        tree.expandPath(treeModel.getRootPath());
    }

    public boolean hasExpandableChildren() {
        // False whenever root handles are hidden; otherwise true if at least one top-level child
        // is not a leaf.
        if (!tree.getShowsRootHandles()) {
            return false;
        }
        for (Object child : treeModel.getChildren(null)) {
            if (!treeModel.isLeaf((T) child)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSuspended() {
        return suspendDepth > 0;
    }

    final void beginSuspend() {
        // Unlike beginBatch and endBatch, these counters have no bounds checks, so each begin must
        // be matched by exactly one end.
        suspendDepth++;
    }

    final void endSuspend() {
        suspendDepth--;
    }

    public final boolean isIdle() {
        // Idle means neither suspended nor inside an expansion batch.
        return !isSuspended() && !isBatchingExpansion();
    }

    public final void refresh() {
        reloadItems();
    }

    public final void reloadItems() {
        // Resets the tree model while withSelectionPreserved keeps the view state and the
        // selection.
        ThreadAsserts.assertOnEdtUnlessAllowed();
        withSelectionPreserved(treeModel::reset);
    }

    @Override
    public final void updateUI() {
        super.updateUI();
        if (tree != null) {
            tree.updateUI();
        }
        LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
        updateRowHeight();
    }

    private void updateRowHeight() {
        Font font = getFont();
        if (font == null) {
            Checks.fail();
        }
        FontMetrics fm = getFontMetrics(font);
        // Row height is the font height plus 4 pixels: a font 15 pixels high gives 19-pixel rows.
        int rh = fm.getHeight() + 2 + 2;
        setRowHeight(rh);
    }

    @Override
    public final void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    public final void setLinesVisible(boolean v) {
        TreeUi.linesEnabled.setValue(tree, v);
    }

    public void setExpandIcon(@NotNull Icon icon) {
        TreeUi.collapsedIcon.setValue(tree, icon);
    }

    public void setCollapseIcon(@NotNull Icon icon) {
        TreeUi.expandedIcon.setValue(tree, icon);
    }

    public void configureGridStyle() {
        // Turns vertical grid lines on and gives each cell one pixel of horizontal spacing,
        // undoing the constructor's plain style.
        setShowVerticalLines(true);
        setIntercellSpacing(new Dimension(1, 0));
    }

    @NotNull
    public final JTree getTree() {
        return tree;
    }

    @NotNull
    public final JTree getTable() {
        return tree;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void validateSettings(@NotNull ActionGroup menu) {
    }

    @NotNull
    public final TreeTableColumns<T> getColumns() {
        return columns;
    }

    @NotNull
    public final Column<T> getColumnByView(int index) {
        int modelIndex = getColumnModel().getColumn(index).getModelIndex();
        return columns.getColumn(modelIndex);
    }

    @NotNull
    public final Column<T> getColumnByModel(int modelIndex) {
        return columns.getColumn(modelIndex);
    }

    @NotNull
    public final ArrayList<? extends Column<T>> getColumnList() {
        return columns.getColumns();
    }

    @NotNull
    public final List<Column<T>> getVisibleColumns() {
        TableColumnModel model = getColumnModel();
        int n = model.getColumnCount();
        TreeTableColumns<T> columns = getColumns();
        List<Column<T>> result = new ArrayList<Column<T>>(n);
        for (int i = 0; i < n; i++) {
            result.add(columns.getColumn(model.getColumn(i).getModelIndex()));
        }
        return result;
    }

    @Nullable
    public final Column<T> getSortedColumn() {
        return sortedColumn >= 0 ? columns.getColumn(sortedColumn) : null;
    }

    /** The tree column (the one that follows sortedColumn's renderer), under the name of the exporters. */
    @Nullable
    public final Column<T> getMainColumn() {
        return getSortedColumn();
    }

    public final int getSortedColumnIndex() {
        return sortedColumn;
    }

    public final void setSortedColumnIndex(int sortedColumn) {
        // Moves the tree renderer. The new index is reinstalled first and gets the tree renderer
        // and editor; the old one is reinstalled next and gets the plain ones. Widths and painting
        // are refreshed after that. This needs bindModels to have run, because installRenderer
        // reads each column's TableColumn.
        if (this.sortedColumn == sortedColumn) {
            return;
        }
        int old = this.sortedColumn;
        this.sortedColumn = sortedColumn;
        if (sortedColumn >= 0) {
            installRenderer(sortedColumn);
        }
        if (old >= 0) {
            installRenderer(old);
        }
        doLayout();
        repaint();
    }

    public final boolean isColumnVisible(@Nullable Column<T> column) {
        // A column counts as visible only while its TableColumn is in the column model; null
        // counts as not visible.
        return column != null && isModelColumnVisible(column.getIndex());
    }

    public final boolean isModelColumnVisible(int modelIndex) {
        return convertColumnIndexToView(modelIndex) >= 0;
    }

    public final void setColumnVisible(int modelIndex, boolean visible) {
        // Hiding removes the column's TableColumn from the column model. Showing it appends the
        // column and then moves it to just after the nearest visible model column to its left, or
        // to view 0 if there is none. Example: with model columns 0, 1 and 3 shown, showing column
        // 2 appends it at view 3 and moves it to view 2, right after column 1.
        if (isModelColumnVisible(modelIndex) == visible) {
            return;
        }
        Column<T> column = columns.getColumn(modelIndex);
        if (column.tableColumn == null) {
            Checks.fail();
        }
        int actual = convertColumnIndexToView(modelIndex);
        if (visible) {
            if (actual == -1) {
                addColumn(column.tableColumn);
                // Place it after the nearest visible column to its left
                int prev = -1;
                for (int i = 0; i < modelIndex; i++) {
                    if (isModelColumnVisible(i)) {
                        prev = i;
                    }
                }
                int toView = prev == -1 ? 0 : convertColumnIndexToView(prev) + 1;
                moveColumn(getColumnCount() - 1, toView);
            }
        } else if (actual != -1) {
            removeColumn(column.tableColumn);
        }
        updateResizable(); // previous last column changed
    }

    public final boolean isAlternateRows() {
        return alternateRows;
    }

    public final void setAlternateRows(boolean alternateRows) {
        this.alternateRows = alternateRows;
    }

    public final Color getRowColor(int row, boolean selected) {
        // With alternate rows on, the theme picks the color from the row index; with them off,
        // every row uses index 0. The hover flag compares the row with hoverRow.
        int c = alternateRows ? row : 0;
        return Theme.treeTheme.pickColor(c, selected, row == hoverRow);
    }

    public final int getHoverRow() {
        return hoverRow;
    }

    public final void setHoverRow(int hoverRow) {
        // Repaints both the old and the new hover row; repaintRow ignores -1 and any row outside
        // the table.
        int old = this.hoverRow;
        if (old == hoverRow) {
            return;
        }
        this.hoverRow = hoverRow;
        repaintRow(old);
        repaintRow(hoverRow);
    }

    @NotNull
    public final SearchPopup<T> getKeyboardController() {
        return keyboardController;
    }

    @Nullable
    public final ProfilerSession buildHiddenColumnsSettings() {
        LabelPair<PreferenceStore, String> key = hiddenColumnsKey;
        if (key == null) {
            return null;
        }

        ArrayList<String> comps = new ArrayList<>();
        comps.add(key.getName());
        Component p = getParent();
        while (p instanceof JComponent) {
            String tag = getComponentTag((JComponent) p);
            if (tag != null) {
                comps.add(tag);
            }
            p = p.getParent();
        }
        StringBuilder keyName = ThreadLocalBuffers.getBuilder();
        keyName.append("hidden-columns");
        for (int i = comps.size() - 1; i >= 0; i--) {
            StringUtils.appendJoined(keyName, comps.get(i), ".");
        }
        return new ProfilerSession(key.getStore(), keyName.toString());
    }

    public final void setHiddenColumnsKey(@NotNull PreferenceStore store, @NotNull String name) {
        hiddenColumnsKey = new LabelPair<>(store, name);
    }

    public void saveHiddenColumns() {
        // Writes the names of hidden columns whose sortable flag is set. addNotify reads the same
        // key back and hides columns whose names match.
        ProfilerSession prefs = buildHiddenColumnsSettings();
        if (prefs == null) {
            return;
        }

        ArrayList<? extends Column<T>> cols = columns.getColumns();
        ArrayList<String> exclude = new ArrayList<>(cols.size());
        for (Column<T> c : cols) {
            if (c.sortable && !isColumnVisible(c)) {
                exclude.add(c.name);
            }
        }
        prefs.setValueCollection(exclude);
    }

    private void repaintRow(int row) {
        // Repaints the row across the table's full width; indexes out of range, including -1, are
        // ignored.
        if (row < 0 || row >= getRowCount()) {
            return;
        }
        Rectangle r = getCellRect(row, 0, true);
        repaint(0, r.y, getWidth(), r.height);
    }

    /**
     * Hidden tree that holds the expansion and selection state shown by the table.
     */
    final class BackingTree extends JTree implements TableComponentHooks {
        public BackingTree() {
            // Starts with no model, which bindModels sets. The root is hidden, so its children are
            // the top rows, and root handles are shown. The single-selection mode set here lasts
            // only until setMultiSelect replaces the selection model.
            super((TreeModel) null);
            setRootVisible(false);
            setShowsRootHandles(true);
            getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            setRequestFocusEnabled(false);
        }

        @Override
        public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
            return null;
        }

        @Override
        public void expandPath(TreePath path) {
            // During a batch each expansion is counted, so endBatch knows whether to fire its root
            // event.
            if (isBatchingExpansion()) {
                ++pendingExpansion;
            }
            super.expandPath(path);
        }

        @Override
        public Enumeration<TreePath> getExpandedDescendants(TreePath path) {
            // During a batch, callers get an empty enumeration instead of the expanded
            // descendants.
            return isBatchingExpansion() ? NO_PATHS : super.getExpandedDescendants(path);
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onAttach() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void validate() {
        }

        @Override
        public void onDetach() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void invalidate() {
        }

        @Override
        public void onLayout() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void revalidate() {
        }

        @Override
        public void paintOverlay(Graphics g) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected void paintBorder(Graphics g) {
        }

        @Override
        public void paintBorder2(Graphics g) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected void paintChildren(Graphics g) {
        }

        @Override
        public void onRefresh() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void repaint() {
        }

        @Override
        public void setClipBounds(Rectangle r) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void repaint(Rectangle r) {
        }

        @Override
        public void onEvent(long tm, int x, int y, int w, int h) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void repaint(long tm, int x, int y, int w, int h) {
        }

        @Override
        public DropTarget getDropTarget2() {
            throw new UnsupportedOperationException();
        }

        @Override
        public DropTarget getDropTarget() {
            return null;
        }

        @Override
        public void addPropertyListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyListener(PropertyChangeListener listener) {
        }

        @Override
        public void setFlags(String flag, boolean on, boolean set) {
        }

        @Override
        public void notifyChange(String property, Object oldValue, Object newValue) {
        }

        @Override
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
            // Only cellRenderer, leadSelectionPath, selectionModel and model changes are
            // announced; every other property change of the tree is dropped.
            if ("cellRenderer".equals(propertyName) || "leadSelectionPath".equals(propertyName)
                    || "selectionModel".equals(propertyName) || "model".equals(propertyName)) {
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // Keeps only the requested x and width: y is always 0 and the height is always the
            // table's current height.
            super.setBounds(x, 0, width, DataView.this.getHeight());
        }

        @Override
        public void addFocusListener(FocusListener l) {
        }

        @Override
        public void removeFocusListener(FocusListener l) {
        }

        @Override
        public TransferHandler getTransferHandler() {
            return null;
        }

        @Override
        public void setTransferHandler(TransferHandler newHandler) {
        }
    }

    /**
     * Describes the current thread and its call stack.
     */
    @NotNull
    private static String captureCreationStack() {
        // The result has a first line with the thread's name, id and daemon flag; a daemon thread
        // named worker with id 12 gives Thread "worker" #12 daemon. The stack of the Exception
        // created here follows after a newline.
        StackTraceElement[] ste = new Exception().getStackTrace();
        StringBuilder s = new StringBuilder();
        Thread th = Thread.currentThread();
        s.append("Thread \"");
        s.append(th.getName());
        s.append("\" #");
        s.append(th.getId());
        if (th.isDaemon()) {
            s.append(" daemon");
        }
        s.append("\n");
        StackTraces.appendStackTrace(s, ste, 1);
        return s.toString();
    }
}
