/*
 * Table header for a DataView that draws each title after a sort-direction icon and turns a plain
 * click on a column with a comparator into a sort request. Overlay popups tied to model columns
 * are positioned over the header; the search/configure toolbar overlay, built on each setTable
 * call, sits inside one visible column. That column's cell reserves width for the toolbar, and the
 * toolbar moves back to the first view column when its column stops being visible. sortOrders
 * keeps the order last used per column and sortedColumn names the active one; the shared renderer
 * reads both when it draws. While a column is dragged, the overlays are repositioned before the
 * new drag distance is applied.
 */
package com.alvero.ak.table;

import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.AlignedPopupOwner;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.laf.metal.SideEdgeBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.BlankIcon;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Header<T> extends JTableHeader {
    @NotNull
    private static final BlankIcon NO_SORT_ICON = new BlankIcon(9);
    @NotNull
    private static final Insets HEADER_INSETS = new Insets(1, 2, 1, 2);
    @NotNull
    private static final Insets CELL_INSETS = new Insets(2, Dimens.SCALED_BASE.value, 2, Dimens.SCALED_BASE.value + 1);
    @NotNull
    private final DataView<T> table;
    @NotNull
    final app.hash.IntMap<SortOrder> sortOrders = new app.hash.IntMap<SortOrder>();
    int sortedColumn = -1;
    /**
     * Recorded on press as a model index, with pressedViewColumn as the view index; a release must
     * match both, so a column that was moved between press and release does not sort.
     */
    private int pressedColumn;
    private int pressedViewColumn;
    private boolean popupPressed;
    /**
     * Largest absolute drag offset since the last press; a press resets it to -1, and a release
     * raises it to at least 0, so any value above 0 means the column moved.
     */
    private int maxDragDistance;
    @NotNull
    private final app.hash.IntMap<Header<T>.ColumnPopup<JComponent>> popups = new app.hash.IntMap<Header<T>.ColumnPopup<JComponent>>();
    @Nullable
    private SearchPopup searchPopup;
    @NotNull
    private final HeaderRenderer renderer;
    @NotNull
    private final CellRendererPane rendererPane = new CellRendererPane();


    Header(@NotNull DataView<T> table) {
        super(table.getColumnModel());
        this.table = table;
        this.renderer = new HeaderRenderer();
        // Enabling these masks makes the process methods below receive mouse events even when no
        // listener is registered.
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        this.add(this.rendererPane);
        ComponentDecorator.getInstance().registerComponent(this);
    }

    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        // Each call replaces the overlay with a new one, placed by its constructor in the first
        // visible column.
        this.searchPopup = new SearchPopup();
    }

    public boolean isSearchShowing() {
        if (this.searchPopup == null) {
            Checks.assertionFailed();
        }
        return ((SearchField) this.searchPopup.component).isShowing();
    }

    @Nullable
    Rectangle getSearchBounds() {
        if (this.searchPopup == null) {
            Checks.assertionFailed();
        }
        JComponent searchField = this.searchPopup.component;
        // Null while the toolbar is hidden.
        return searchField.isVisible() ? searchField.getBounds() : null;
    }

    /**
     * Runs the shared renderer for that column, so the width covers the icon, the title, the
     * insets and, for the search column, the toolbar.
     */
    int getPreferredColumnWidth(int viewIndex) {
        int modelIndex = this.table.convertColumnIndexToModel(viewIndex);
        Column column = this.table.getColumns().getColumn(modelIndex);
        Component component = this.renderer.getTableCellRendererComponent(this.table, column.name, false, false, 0, viewIndex);
        return component.getPreferredSize().width;
    }

    public void addPopup(@NotNull JComponent component, int modelColumn) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The assertion guards the one-overlay-per-column rule of popups.
        if (this.popups.containsKey(modelColumn)) {
            Checks.assertionFailed();
        }
        ColumnPopup<JComponent> popup = new ColumnPopup<JComponent>(component, modelColumn);
        this.popups.put(modelColumn, popup);
    }

    /**
     * Takes a model index and returns an empty rectangle when the column has no view index. While
     * that column is dragged, x is shifted by the drag distance, so a header rect at x 100 with a
     * distance of -30 yields x 70 and the overlays follow the moving column.
     */
    @NotNull
    public Rectangle getColumnRect(int modelColumn) {
        int viewColumn = this.table.convertColumnIndexToView(modelColumn);
        if (viewColumn == -1) {
            return new Rectangle(0, 0, 0, 0);
        }
        Rectangle rect = this.getHeaderRect(viewColumn);
        TableColumn draggedColumn = this.getDraggedColumn();
        if (draggedColumn != null && draggedColumn.getModelIndex() == modelColumn) {
            final Rectangle rectangle = rect;
            rectangle.x += this.getDraggedDistance();
        }
        if (rect == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return rect;
    }

    public Rectangle getSelectedColumnRect() {
        int sortedViewIndex = this.table.getSortedColumnIndex();
        return this.getColumnRect(sortedViewIndex);
    }

    /**
     * Records the order and repaints the titles; the column index is a model index, matched
     * against the renderer's modelColumn.
     */
    void setSortOrder(int column, @NotNull SortOrder sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.sortedColumn = column;
        this.sortOrders.put(this.sortedColumn, sortOrder);
        this.repaint();
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        // Every new column shares the single renderer, and the search toolbar is re-placed in case
        // its column changed.
        this.columnModel.getColumn(e.getToIndex()).setHeaderRenderer(this.renderer);
        if (this.searchPopup != null) {
            this.searchPopup.syncWithColumns();
        }
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        super.columnRemoved(e);
        if (this.searchPopup != null) {
            this.searchPopup.syncWithColumns();
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        Point point = event.getPoint();
        int viewColumn = this.columnAtPoint(point);
        if (viewColumn == -1) {
            return null;
        }
        int modelColumn = this.table.convertColumnIndexToModel(viewColumn);
        Column column = this.table.getColumns().getColumn(modelColumn);
        // Tooltip of the column under the pointer, looked up by model index; null outside any
        // column.
        return column.tooltip;
    }

    private void updateMaxDragDistance() {
        this.maxDragDistance = Math.max(this.maxDragDistance, Math.abs(this.getDraggedDistance()));
    }

    @Override
    protected void processMouseMotionEvent(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only drags that move a column count, not other motion.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && this.draggedColumn != null) {
            this.updateMaxDragDistance();
        }
        super.processMouseMotionEvent(event);
    }

    @Override
    protected void processMouseEvent(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The finally block hands every event to the superclass, even after an early return, so
        // the standard header mouse handling still runs.
        try {
            // Events from any button other than the left one skip the sorting logic.
            if (event.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                this.popupPressed = event.isPopupTrigger();
                this.maxDragDistance = -1;
                this.pressedViewColumn = this.columnAtPoint(event.getPoint());
                // A press outside every column leaves pressedColumn at its previous value.
                if (this.pressedViewColumn == -1) {
                    return;
                }
                this.pressedColumn = this.table.convertColumnIndexToModel(this.pressedViewColumn);
            }
            else if (MouseEvent.MOUSE_RELEASED == event.getID()) {
                if (this.popupPressed || event.isPopupTrigger()) {
                    return;
                }
                // Runs before the superclass sees the release, so this checks the dragged column
                // as it stood before the release is processed.
                if (this.getDraggedColumn() == null) {
                    return;
                }
                this.updateMaxDragDistance();
                // A release without dragging on the pressed column changes the sorting
                if (this.maxDragDistance > 0) {
                    return;
                }
                // The release must land on the pressed column by both model and view index.
                int columnAtPoint = this.columnAtPoint(event.getPoint());
                if (columnAtPoint == -1) {
                    return;
                }
                int modelIndex = this.table.convertColumnIndexToModel(columnAtPoint);
                if (this.pressedColumn != modelIndex) {
                    return;
                }
                if (this.pressedViewColumn != columnAtPoint) {
                    return;
                }
                TreeTableColumns<T> columns = this.table.getColumns();
                Column column = columns.getColumn(this.pressedColumn);
                // A column without a comparator does not sort on click.
                if (column.getComparator() == null) {
                    return;
                }
                SortOrder sortOrder;
                // For a different column the result is DESC only if some column was already sorted
                // and neither the remembered order nor the column's own order is ASC. With column
                // 2 sorted, clicking column 4 with no remembered order and own order DESC gives
                // DESC; with nothing sorted it gives ASC. Clicking the sorted column flips ASC to
                // DESC and any other value to ASC.
                if (this.sortedColumn != this.pressedColumn) {
                    boolean sameAsPrevious = this.sortedColumn != -1 && this.sortOrders.get(this.pressedColumn) != SortOrder.ASC && columns.getColumn(this.pressedColumn).getSortOrder() != SortOrder.ASC;
                    sortOrder = (sameAsPrevious ? SortOrder.DESC : SortOrder.ASC);
                }
                else {
                    boolean sameAsPrevious = this.sortOrders.get(this.sortedColumn) == SortOrder.ASC;
                    sortOrder = (sameAsPrevious ? SortOrder.DESC : SortOrder.ASC);
                }
                this.table.sortByColumn(this.pressedColumn, sortOrder);
            }
            else {
                MathUtils.noOp();
            }
        }
        finally {
            super.processMouseEvent(event);
        }
    }

    @Override
    public void setDraggedDistance(int distance) {
        TableColumn draggedColumn;
        // While a column is dragged, its overlay and the search overlay are updated before the
        // superclass applies the new distance.
        if ((draggedColumn = this.getDraggedColumn()) != null) {
            int modelIndex = draggedColumn.getModelIndex();
            ColumnPopup<JComponent> popup = this.popups.get(modelIndex);
            if (popup != null) {
                popup.update();
            }
            if (this.searchPopup != null) {
                this.searchPopup.update();
            }
        }
        super.setDraggedDistance(distance);
    }

    public void setRowHeight(int height) {
        // Keeps the preferred width and fixes only the height.
        Dimension size = this.getPreferredSize();
        this.setPreferredSize(new Dimension(size.width, height));
    }

    /**
     * Toolbar with the configure and search buttons, stretched to fill the component.
     */
    private final class SearchField extends JComponent
    {
        @NotNull
        public final ActionToolbar searchButton;

        public SearchField() {
            this.setLayout(new GridBagLayout());
            this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            final MenuAction searchButton = new MenuAction() {
                {
                    this.setSmallIcon(UIManager.getIcon("TreeTableHeader.magnifierIcon"));
                    this.setText("Type to search");
                    this.putValue("ykTooltipPosition", LabelPosition.BOTTOM);
                    this.putValue("toolbarButton.rolloverColor", Theme.gradientTheme.rolloverColor);
                }

                @Override
                public void performAction(@NotNull ActionContext context) {
                    if (context == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Focuses the table and opens its keyboard search with empty text.
                    SwingUtils.requestFocusSafely(Header.this.table);
                    Header.this.table.getKeyboardController().showSearch("");
                }
            };
            final ActionGroup group = new ActionGroup(new ConfigureButton(), searchButton);
            Header.this.table.validateSettings(group);
            this.searchButton = new ActionToolbar(group, 0);
            this.searchButton.setPadding(new Insets(2, 2, 2, 2));
            this.add(this.searchButton, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
        }
    }

    /**
     * Overlay tied to a model column and laid out in the coordinates of the overlay pane.
     */
    private class ColumnPopup<K extends JComponent> extends TableColumnOverlay<K>
    {
        public ColumnPopup(@NotNull K component, int modelColumn) {
            if (component == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            super(Header.this, component, modelColumn);
        }

        @Override
        protected final boolean shouldShow() {
            if (!Header.this.isShowing()) {
                return false;
            }
            if (Header.this.table.getWidth() <= 0 || Header.this.table.getHeight() < 0) {
                return false;
            }
            int modelColumn = this.getColumnIndex();
            if (modelColumn == -1 || !Header.this.table.isModelColumnVisible(modelColumn)) {
                return false;
            }
            Rectangle current = Header.this.getColumnRect(modelColumn);
            return current.width != 0 && current.height != 0;
        }

        @Override
        @NotNull
        protected Rectangle layoutBounds(@NotNull OverlayPane rootPane) {
            if (rootPane == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            int modelColumn = this.getColumnIndex();
            Rectangle current = this.computeColumnBounds(rootPane, modelColumn);
            Dimension searchSize = this.component.getPreferredSize();
            // Centered over the column, then clamped to stay at least scaled(1.0) from the pane's
            // left edge and scaled(0.5) from its right edge. For a column at x 10, width 40 and a
            // popup 80 wide, centering gives -10, which is raised to scaled(1.0).
            int x = Math.min(Math.max(current.x + (current.width - searchSize.width) / 2, Dimens.scaled(1.0)), rootPane.getWidth() - searchSize.width - Dimens.scaled(0.5));
            // The popup's bottom overlaps the column's top edge by 8.
            return new Rectangle(x, current.y - searchSize.height + 8, searchSize.width, searchSize.height);
        }
    }

    /**
     * Holds the search toolbar. It starts with column -1 and is then moved to a visible column;
     * the raw super type makes component a plain JComponent, hence the casts.
     */
    private final class SearchPopup extends ColumnPopup
    {
        public SearchPopup() {
            super(new SearchField(), -1);
            this.syncWithColumns();
        }

        /**
         * When the current column is not visible, moves to the model index of view column 0, or to
         * -1 if the table has no columns.
         */
        public void syncWithColumns() {
            int modelColumn = this.getColumnIndex();
            if (!Header.this.table.isModelColumnVisible(modelColumn)) {
                this.setColumnIndex((Header.this.table.getColumnCount() > 0) ? Header.this.table.convertColumnIndexToModel(0) : -1);
            }
        }

        @Override
        @NotNull
        protected Rectangle layoutBounds(@NotNull OverlayPane rootPane) {
            if (rootPane == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            int modelColumn = this.getColumnIndex();
            Rectangle current = this.computeColumnBounds(rootPane, modelColumn);
            Insets headerInsets = Header.this.renderer.getHeaderInsets();
            current.height -= headerInsets.top + headerInsets.bottom;
            Dimension searchSize = ((SearchField) this.component).getPreferredSize();
            Point tableLocation = rootPane.convertPoint(Header.this, 0, 0);
            // Placed at the column's left, after the header and toolbar insets, and kept within
            // the header's horizontal span in pane coordinates.
            int x = Math.min(Math.max(current.x + headerInsets.left + HEADER_INSETS.left, tableLocation.x), tableLocation.x + Header.this.getWidth() - searchSize.width - HEADER_INSETS.right);
            // Centered vertically in the column height left after the header insets; with 30 left
            // and a toolbar 20 high the offset is 5.
            int y = current.y + headerInsets.top + (int)((current.height - searchSize.height) / 2.0);
            return new Rectangle(x, y, searchSize.width, searchSize.height);
        }

        /**
         * Sets the search column's minimum width so it cannot be made narrower than the toolbar's
         * right edge plus its right inset, and never below 37. A toolbar at x 105 and 60 wide in a
         * column at x 100 gives 105 + 60 + 2 - 100 = 67.
         */
        @Override
        public void update() {
            super.update();
            boolean isSearchVisible = ((SearchField) this.component).isShowing();
            int left = 37;
            int model = this.getColumnIndex();
            int view = Header.this.table.convertColumnIndexToView(model);
            // A search column with no view index leaves every minimum width unchanged.
            if (view == -1) {
                return;
            }
            if (isSearchVisible) {
                Rectangle bounds = ((SearchField) this.component).getBounds();
                OverlayPane rootPane = OverlayPane.of(this.component);
                Rectangle current = this.computeColumnBounds(rootPane, model);
                left = Math.max(bounds.x + bounds.width + HEADER_INSETS.right - current.x, left);
            }
            Header.this.table.getColumnModel().getColumn(view).setMinWidth(left);
        }
    }

    /**
     * One instance serves every column: prepare reconfigures it for each cell, and painting and
     * sizing use the state of the last prepare.
     */
    private class HeaderRenderer extends JComponent implements TableCellRenderer
    {
        @NotNull
        private final Row content = new Row();
        private int viewColumn = -1;
        private int modelColumn = -1;

        public HeaderRenderer() {
            this.updateUI();
        }

        @Override
        public void updateUI() {
            this.content.updateUI();
            Border border = UIManager.getBorder("TableHeader.cellBorder");
            // The border is only replaced when the look and feel supplies one.
            if (border != null) {
                this.setBorder(border);
            }
        }

        private void prepare(int viewColumn) {
            if (viewColumn < 0) {
                Checks.assertionFailed();
            }
            this.viewColumn = viewColumn;
            this.modelColumn = Header.this.table.convertColumnIndexToModel(viewColumn);
            this.content.reset();
            Icon icon;
            // The sorted column shows collapsedIcon for ASC and expandedIcon for any other order,
            // including none recorded.
            if (this.modelColumn == Header.this.sortedColumn) {
                SortOrder sortOrder = Header.this.sortOrders.get(this.modelColumn);
                if ( sortOrder == SortOrder.ASC) {
                    icon = Theme.treeTheme.collapsedIcon;
                }
                else {
                    icon = Theme.treeTheme.expandedIcon;
                }
            }
            else {
                icon = Header.NO_SORT_ICON;
            }
            this.content.addIcon(icon);
            this.content.addGap(Dimens.SPACING_XS);
            TreeTableColumns<T> columns = Header.this.table.getColumns();
            Style headerStyle = Style.getStyle(Header.this.getForeground(), Style.STYLE_PLAIN);
            this.content.addText(columns.getColumn(this.modelColumn).name, headerStyle);
            // The left edge is drawn only on the dragged column; the right edge on every column
            // except the last view column, unless that one is being dragged.
            boolean leftBorder = Header.this.draggedColumn != null && Header.this.draggedColumn.getModelIndex() == this.modelColumn;
            SideEdgeBorder.leftEdge.setFlag((JComponent)this, leftBorder);
            boolean rightBorder = viewColumn != Header.this.table.getColumnCount() - 1 || leftBorder;
            SideEdgeBorder.rightEdge.setFlag((JComponent)this, rightBorder);
        }

        @Override
        protected void paintComponent(@NotNull Graphics g) {
            if (g == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (this.viewColumn < 0) {
                Checks.assertionFailed();
            }
            if (this.modelColumn < 0) {
                Checks.assertionFailed();
            }
            Dimension contentSize = this.content.getPreferredSize();
            int width = this.getWidth();
            // Centered, but pulled left so the right inset still fits, then raised to at least the
            // left inset, so content wider than the cell starts at the left inset.
            int contentX = Math.min(MathUtils.roundToInt((width - contentSize.width) / 2.0), width - contentSize.width - Header.CELL_INSETS.right);
            int startX = Math.max(Header.CELL_INSETS.left, contentX);
            // Keep the text to the right of the search field shown in this column
            if (Header.this.searchPopup != null && Header.this.searchPopup.getColumnIndex() == this.modelColumn) {
                Rectangle bounds = ((SearchField) Header.this.searchPopup.component).getBounds();
                OverlayPane rootPane = OverlayPane.of((JComponent)this);
                Rectangle column = Header.this.searchPopup.computeColumnBounds(rootPane, this.modelColumn);
                // Offsets here are relative to the column's left edge, so the toolbar's right edge
                // is converted by subtracting the column x.
                startX = Math.max(bounds.x + bounds.width - column.x + Header.HEADER_INSETS.right, startX);
            }
            Insets insets = this.getHeaderInsets();
            // Centered vertically between the header's top and bottom insets.
            int startY = insets.top + MathUtils.roundToInt((this.getHeight() - contentSize.height - insets.top - insets.bottom) / 2.0);
            Header.this.rendererPane.paintComponent(g, this.content, Header.this, startX, startY, contentSize.width, contentSize.height, true);
        }

        /**
         * Width adds the toolbar block to the padded title when the toolbar sits in this column,
         * and the height uses the taller of the two. If the row height and toolbar height differ
         * in parity, the row grows by one so the toolbar centers evenly: title 25 with toolbar 24
         * becomes 26, leaving one pixel above and below.
         */
        @Override
        public Dimension getPreferredSize() {
            if (this.viewColumn < 0) {
                Checks.assertionFailed();
            }
            if (this.modelColumn < 0) {
                Checks.assertionFailed();
            }
            Dimension contentSize = this.content.getPreferredSize();
            int contentW = Header.CELL_INSETS.left + contentSize.width + Header.CELL_INSETS.right;
            int contentH = Header.CELL_INSETS.top + contentSize.height + Header.CELL_INSETS.bottom;
            boolean searchOn = Header.this.searchPopup != null && Header.this.searchPopup.getColumnIndex() == this.modelColumn;
            int searchW = 0;
            int searchH = 0;
            if (searchOn) {
                Dimension searchSize = ((SearchField) Header.this.searchPopup.component).getPreferredSize();
                searchW = Header.HEADER_INSETS.left + searchSize.width + Header.HEADER_INSETS.right;
                searchH = Header.HEADER_INSETS.top + searchSize.height + Header.HEADER_INSETS.bottom;
            }
            int rowHeight = Math.max(contentH, searchH);
            if (searchOn && rowHeight % 2 != searchH % 2) {
                ++rowHeight;
            }
            Insets headerInsets = this.getHeaderInsets();
            return new Dimension(searchW + contentW, headerInsets.top + rowHeight + headerInsets.bottom);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int viewRow, int viewColumn) {
            // The passed value is ignored; prepare reads the title from the columns by model
            // index.
            this.prepare(viewColumn);
            return this;
        }

        /**
         * The header's insets, not this renderer's own border.
         */
        public Insets getHeaderInsets() {
            return Header.this.getInsets();
        }
    }

    /**
     * True when some column other than the sorted one is sortable, which are the columns the
     * configure menu lists.
     */
    private boolean hasHideableColumns() {
        TreeTableColumns<T> columns = this.table.getColumns();
        int columnCount = columns.getColumnCount();
        int currentSortedColumn = this.table.getSortedColumnIndex();
        for (int i = 0; i < columnCount; ++i) {
            Column column = columns.getColumn(i);
            if (column.sortable && i != currentSortedColumn) {
                return true;
            }
        }
        return false;
    }
    private class ConfigureButton extends MenuAction implements AlignedPopupOwner<JComponent>
    {
        public ConfigureButton() {
            this.setSmallIcon(UIManager.getIcon("TreeTableHeader.configureIcon"));
            this.setText("Configure columns");
            this.putValue("ykTooltipPosition", LabelPosition.TOP);
            this.putValue("ykDoNotCancelPopupOnClick", true);
            this.putValue("toolbarButton.rolloverColor", Theme.gradientTheme.rolloverColor);
            this.putValue("toolbarButton.earlyUpdate", Boolean.TRUE);
        }

        @Override
        @NotNull
        public Alignment getAlignment() {
            Alignment left = Alignment.LEFT;
            if (left == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return left;
        }

        @Override
        @Nullable
        public JComponent getPopupComponent() {
            // Returns null when no column qualifies; beforeAction disables the button in the same
            // case.
            if (!Header.this.hasHideableColumns()) {
                return null;
            }
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(UIManager.getColor("MenuItem.background"));
            TreeTableColumns<T> columns = Header.this.table.getColumns();
            int columnCount = columns.getColumnCount();
            int rowIndex = 0;
            int currentSortedColumn = Header.this.table.getSortedColumnIndex();
            Insets menuInsets = Theme.menuTheme.itemInsets;
            for (int i = 0; i < columnCount; ++i) {
                // The last column gets bottom inset 5 and the others 3; the first listed row gets
                // top inset 5 and later rows 2.
                int bottomInset = (i == columnCount - 1) ? 5 : 3;
                Column column = columns.getColumn(i);
                if (column.sortable && i != currentSortedColumn) {
                    JCheckBox checkBox;
                    panel.add(checkBox = ComponentUtils.createCheckBox(column.name), new GridConstraints(0, rowIndex, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets((rowIndex == 0) ? 5 : 2, menuInsets.left, bottomInset, menuInsets.right)));
                    final int columnIndex = i;
                    // columnIndex is a final copy of i so the lambda toggles visibility of the
                    // model column this box was made for.
                    checkBox.addActionListener((e) -> Header.this.table.setColumnVisible(columnIndex, checkBox.isSelected()));
                    // Setting the initial state after adding the listener fires no action event,
                    // so it does not toggle the column.
                    checkBox.setSelected(Header.this.table.isModelColumnVisible(i));
                    ++rowIndex;
                }
            }
            if (rowIndex <= 0) {
                Checks.assertionFailed();
            }
            return panel;
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
        }

        @Override
        public void beforeAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Refreshed before each action so the button is disabled when there is nothing to
            // configure.
            this.setEnabled(Header.this.hasHideableColumns());
        }
    }
}
