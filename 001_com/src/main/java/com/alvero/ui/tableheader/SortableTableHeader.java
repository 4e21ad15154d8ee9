/*
 * Implements a Swing table header that sorts by clicking a column and hosts overlay components
 * above its cells, including a search and column-configuration button. One shared
 * HeaderCellRenderer paints every column: it reads sortedColumn and sortOrders to choose an arrow
 * icon, and it leaves room for the ResizeOverlay when that overlay sits on the column.
 * processMouseEvent tracks each press and its release. A button-1 release over the pressed column,
 * with no drag, asks the wrapped table to sort; setSortColumn records the chosen order and
 * repaints. setTable must run before the search methods, because it creates the ResizeOverlay,
 * while column events and drags keep overlay positions and minimum column widths in step.
 */
package com.alvero.ui.tableheader;

import app.hash.IntObjectMap;
import com.alvero.core.Beeper;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.Anchor;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.EmptyIcon;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.lookup.HeaderLabel;
import com.alvero.ui.Scale;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabStyle;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.menu.MenuButton;
import com.alvero.ui.menu.MenuItemSource;
import com.alvero.ui.laf.theme.Borders;
import com.alvero.ui.laf.theme.Theme;
import com.alvero.ui.ComponentRegistry;
import com.alvero.ui.registry.TooltipPosition;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.layout.LayoutContext;

import java.awt.AWTEvent;
import java.awt.Color;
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

public final class SortableTableHeader<T> extends JTableHeader {
  @NotNull private static final EmptyIcon BLANK_ICON = new EmptyIcon(9);

  /**
   * Padding around overlay components, used both as the gap between an overlay and the header text
   * and as the extra size an overlay adds to a cell.
   */
  @NotNull private static final Insets OVERLAY_INSETS = new Insets(1, 2, 1, 2);
  @NotNull private static final Insets HEADER_INSETS =
      new Insets(2, Scale.SPACING.horizontal, 2, Scale.SPACING.horizontal + 1);

  @NotNull private final TableModelWrapper<T> table;
  /**
   * Last order chosen for each model column, kept after another column becomes sorted, so clicking
   * back on a column can reuse its direction.
   */
  @NotNull final IntObjectMap<SortOrder> sortOrders = new IntObjectMap<>();
  /**
   * Model index of the sorted column, or -1 when no column is sorted.
   */
  int sortedColumn = -1;

  /**
   * Captured on press and compared on release: the model column, the view column and whether the
   * press was a popup trigger.
   */
  private int pressedColumn;
  private int pressedViewColumn;
  private boolean pressedPopupTrigger;
  /**
   * Largest absolute drag distance since the last press; it is -1 right after a press, so any
   * update makes it at least 0.
   */
  private int maxDragDistance;

  /**
   * Overlays keyed by model column index, at most one per column.
   */
  @NotNull private final IntObjectMap<OverlayBase<JComponent>> overlays = new IntObjectMap<>();
  /**
   * Null until setTable runs, which is why the column events below check it.
   */
  @Nullable private ResizeOverlay resizeOverlay;

  @NotNull private final HeaderCellRenderer headerRenderer;
  @NotNull private final CellRendererPane rendererPane = new CellRendererPane();

  SortableTableHeader(@NotNull final TableModelWrapper<T> tableModel) {
    super(tableModel.getColumnModel());
    this.table = tableModel;
    this.headerRenderer = new HeaderCellRenderer();
    // Enabling these events lets processMouseEvent and processMouseMotionEvent receive mouse input
    // even when no listener is registered.
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    add(rendererPane);
    ComponentRegistry.instance().register(this);
  }

  @Override
  public void setTable(final JTable table) {
    super.setTable(table);
    // Each call replaces the overlay with a new SearchField, which also registers a new search
    // menu through table.addSearch.
    resizeOverlay = new ResizeOverlay();
  }

  public boolean isSearchShowing() {
    // Depends on setTable having created the overlay; Checks.notNull guards the case where it has
    // not.
    return Checks.notNull(resizeOverlay).component.isShowing();
  }

  @Nullable
  Rectangle getOverlayBounds() {
    final JComponent component = Checks.notNull(resizeOverlay).component;
    // Returns null while the search field is hidden, so callers can tell a hidden field from one
    // with empty bounds.
    if (!component.isVisible()) return null;
    return component.getBounds();
  }

  /**
   * Configures the shared renderer for this view column with row 0; the width covers header insets
   * and, on the column holding the search overlay, the overlay plus its padding.
   */
  int getPreferredColumnWidth(final int viewColumn) {
    final int modelColumn = table.convertColumnIndexToModel(viewColumn);
    final String title = table.getInfoModel().getColumnInfo(modelColumn).title;
    final Component component =
        headerRenderer.getTableCellRendererComponent(table, title, false, false, 0, viewColumn);
    return component.getPreferredSize().width;
  }

  public void addColumnOverlay(final @NotNull JComponent component, final int column) {
    // Any overlay already on this model column is removed and passed to Checks.assertNull before
    // the new one is stored.
    Checks.assertNull(overlays.remove(column));
    final OverlayBase<JComponent> overlay = new OverlayBase<>(component, column);
    overlays.put(column, overlay);
  }

  /** Using model indices */
  @NotNull
  public Rectangle getColumnRect(final int col) {
    final int viewColumn = table.convertColumnIndexToView(col);
    // A hidden column yields an empty rectangle, which OverlayBase.isVisibleForColumn treats as
    // not visible.
    if (viewColumn == -1) return new Rectangle(0, 0, 0, 0);

    final Rectangle rect = getHeaderRect(viewColumn);

    final TableColumn draggedColumn = getDraggedColumn();
    // While this column is being dragged, its rectangle shifts by the drag distance, so overlays
    // follow the moving header cell.
    if (draggedColumn != null && draggedColumn.getModelIndex() == col) {
      rect.x += getDraggedDistance();
    }
    return rect;
  }

  public Rectangle getFocusedColumnRect() {
    return getColumnRect(table.getFocusedColumn());
  }

  /**
   * Takes a model index. Only the entry for this column changes, so the previously sorted column
   * keeps its stored order; the repaint makes the renderer show the new arrow.
   */
  void setSortColumn(final int newIndex, final @NotNull SortOrder order) {
    sortedColumn = newIndex;
    sortOrders.put(sortedColumn, order);
    repaint();
  }

  @Override
  public void columnAdded(final TableColumnModelEvent e) {
    super.columnAdded(e);
    // getToIndex is the new column's view position; installing the shared renderer here means
    // every added column is painted by headerRenderer.
    final TableColumn column = columnModel.getColumn(e.getToIndex());
    column.setHeaderRenderer(headerRenderer);

    // If the column carrying the search overlay is gone or hidden, the overlay moves to the first
    // view column.
    if (resizeOverlay != null) resizeOverlay.updateColumnVisibility();
  }

  @Override
  public void columnRemoved(final TableColumnModelEvent e) {
    super.columnRemoved(e);
    if (resizeOverlay != null) resizeOverlay.updateColumnVisibility();
  }

  @Override
  public String getToolTipText(final MouseEvent event) {
    int ind = columnAtPoint(event.getPoint());
    if (ind == -1) return null;

    int col = table.convertColumnIndexToModel(ind);
    final ColumnInfo columnInfo = table.getInfoModel().getColumnInfo(col);
    return columnInfo.getTooltip();
  }

  private void updateMaxDragDistance() {
    // The absolute value counts drags to the left the same as drags to the right.
    maxDragDistance = Math.max(maxDragDistance, Math.abs(getDraggedDistance()));
  }

  @Override
  protected void processMouseMotionEvent(@NotNull final MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_DRAGGED && draggedColumn != null) {
      updateMaxDragDistance();
    }
    super.processMouseMotionEvent(e);
  }

  @Override
  protected void processMouseEvent(final @NotNull MouseEvent e) {
    try {
      // Events without button 1 return here, including entered and exited events, whose getButton
      // is NOBUTTON; the finally block still hands every event to super.
      if (e.getButton() != MouseEvent.BUTTON1) {
        return;
      }
      if (e.getID() == MouseEvent.MOUSE_PRESSED) {
        pressedPopupTrigger = e.isPopupTrigger();
        maxDragDistance = -1;
        pressedViewColumn = columnAtPoint(e.getPoint());
        // A press outside any column sets pressedViewColumn to -1, which can never equal a later
        // column index of at least 0, so that press cannot lead to a sort.
        if (pressedViewColumn == -1) {
          return;
        }
        pressedColumn = table.convertColumnIndexToModel(pressedViewColumn);
        return;
      }

      if (MouseEvent.MOUSE_RELEASED != e.getID()) {
        // Clicked events are ignored because sorting happens on release; other button-1 event IDs
        // call Beeper.beep.
        if (MouseEvent.MOUSE_CLICKED != e.getID()) Beeper.beep();
        return;
      }

      // The popup trigger is checked on both press and release, since either event can carry it.
      if (pressedPopupTrigger || e.isPopupTrigger()) {
        return;
      }
      // Without a dragged column still set from the press, the release cannot sort.
      if (getDraggedColumn() == null) return;

      updateMaxDragDistance();
      // Example: pressing and releasing in place gives max(-1, 0) = 0 and continues; moving 3 px
      // and back keeps the maximum at 3, so the gesture counts as a reorder drag.
      if (maxDragDistance > 0) return;

      int ind = columnAtPoint(e.getPoint());
      if (ind == -1) return;

      int col = table.convertColumnIndexToModel(ind);
      // Releasing over a different column than the one pressed never sorts.
      if (pressedColumn != col) return;

      if (pressedViewColumn == ind) {
        final ColumnModel model = table.getInfoModel();
        // A column whose info has no comparator is not sortable.
        if (model.getColumnInfo(pressedColumn).getComparator() == null) return;

        SortOrder order;
        // Example: with no sorted column, the clicked column goes ascending. If column 2 is sorted
        // and column 3 has no stored ASC and its default order is not ASC, column 3 goes
        // descending.
        if (sortedColumn != pressedColumn) {
          final boolean isAsc;
          if (sortedColumn != -1
              && sortOrders.get(pressedColumn) != SortOrder.ASC
              && model.getColumnInfo(pressedColumn).getDefaultOrder() != SortOrder.ASC) {
            isAsc = false;
          } else {
            isAsc = true;
          }
          order = isAsc ? SortOrder.ASC : SortOrder.DESC;
        } else {
          // Clicking the sorted column again flips its order; a stored ASC becomes DESC, and
          // anything else becomes ASC.
          order =
              sortOrders.get(sortedColumn) == SortOrder.ASC ? SortOrder.DESC : SortOrder.ASC;
        }
        // Only requests the sort; sortedColumn and sortOrders change here only through
        // setSortColumn.
        table.sortBy(pressedColumn, order);
      } else {
        return;
      }
    } finally {
      // Runs for every event, including each early return above, so the superclass and its
      // listeners see the event after this handling.
      super.processMouseEvent(e);
    }
  }

  @Override
  public void setDraggedDistance(final int distance) {
    final TableColumn draggedColumn = getDraggedColumn();
    // Overlays tied to the dragged column adjust column widths before super stores the new
    // distance.
    if (draggedColumn != null) {
      final int columnIndex = draggedColumn.getModelIndex();
      final OverlayBase<JComponent> overlay = overlays.get(columnIndex);
      if (overlay != null) overlay.adjustColumnWidth();

      if (resizeOverlay != null) resizeOverlay.adjustColumnWidth();
    }
    super.setDraggedDistance(distance);
  }

  public void setRowHeight(final int height) {
    // Keeps the current preferred width and replaces only the height.
    final Dimension preferredSize = getPreferredSize();
    setPreferredSize(new Dimension(preferredSize.width, height));
  }

  /**
   * Menu item that opens a panel of checkboxes, one per configurable column, each showing or
   * hiding that column.
   */
  private class ColumnConfigButton extends AbstractMenuItem implements MenuItemSource<JComponent> {
    public ColumnConfigButton() {
      setIcon(UIManager.getIcon("TreeTableHeader.configureIcon"));
      setTitle("Configure columns");
      putValue("ykTooltipPosition", TooltipPosition.TOP);
      putValue("ykDoNotCancelPopupOnClick", true);
      putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
      putValue("toolbarButton.earlyUpdate", Boolean.TRUE);
    }

    @Override
    @NotNull
    public Alignment getAlignment() {
      return Alignment.LEFT;
    }

    @Override
    @Nullable
    public JComponent createMenuPanel() {
      // No panel is built when no column can be configured.
      if (!hasConfigurableColumns()) return null;

      final JPanel p = new JPanel(new GridBagLayout());
      p.setBackground(UIManager.getColor("MenuItem.background"));

      final ColumnModel columnModel = table.getInfoModel();
      final int columnCount = columnModel.getColumnCount();
      final int focusedColumn = table.getFocusedColumn();
      int row = 0;
      final Insets insets = Theme.MENU.itemInsets;
      for (int i = 0; i < columnCount; i++) {
        // The larger bottom inset is tied to the last model column, even when that column is
        // skipped below.
        final int bottom = i == columnCount - 1 ? 5 : 3;

        final ColumnInfo columnInfo = columnModel.getColumnInfo(i);
        if (!columnInfo.configurable) continue;
        // These two filters must match hasConfigurableColumns, which decides whether the panel
        // exists and whether the item is enabled.
        if (i == focusedColumn) continue;

        final JCheckBox checkBox = SwingUtils.createCheckBox(columnInfo.title);
        checkBox.setSelected(table.isColumnVisible(i));
        final int column = i;
        // The copy of i lets the lambda capture a fixed model column; toggling the box shows or
        // hides that column.
        checkBox.addActionListener(e -> table.setColumnVisible(column, checkBox.isSelected()));

        // row++ is evaluated before the Insets argument, so row == 1 marks the first checkbox,
        // which gets a 5 px top inset instead of 2.
        p.add(
            checkBox,
            new GridConstraints(
                0,
                row++,
                1,
                1,
                0.0,
                0.0,
                Anchor.WEST,
                Fill.NONE,
                new Insets(row == 1 ? 5 : 2, insets.left, bottom, insets.right)));
      }
      // row counts the checkboxes added; the hasConfigurableColumns check above means at least one
      // was added.
      Checks.checkCount(row);
      return p;
    }

    @Override
    public void onShow(@NotNull final ActionContext context) {}

    @Override
    public void onStateChanged(@NotNull final ActionContext context) {
      setEnabled(hasConfigurableColumns());
    }
  }

  /**
   * Returns true at the first column that is configurable and not focused, applying the same
   * filters as createMenuPanel.
   */
  private boolean hasConfigurableColumns() {
    final ColumnModel columnModel = table.getInfoModel();
    final int columnCount = columnModel.getColumnCount();
    final int focusedColumn = table.getFocusedColumn();
    for (int i = 0; i < columnCount; i++) {
      final ColumnInfo columnInfo = columnModel.getColumnInfo(i);
      if (!columnInfo.configurable) continue;
      if (i == focusedColumn) continue;
      return true;
    }
    return false;
  }

  /**
   * Contents of the ResizeOverlay: a single MenuButton that fills the component and joins the
   * column-configuration item with the search item.
   */
  private final class SearchField extends JComponent {
    @NotNull public final MenuButton searchButton;

    public SearchField() {
      setLayout(new GridBagLayout());
      enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);

      final MenuBuilder menuBuilder =
          new MenuBuilder(new ColumnConfigButton(),
              new AbstractMenuItem() {
                {
                  setIcon(UIManager.getIcon("TreeTableHeader.magnifierIcon"));
                  setTitle("Type to search");
                  putValue("ykTooltipPosition", TooltipPosition.BOTTOM);
                  putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
                }

                @Override
                public void onShow(@NotNull final ActionContext context) {
                  // Opening the search item refreshes the table and clears the search text.
                  ComponentUtils.refresh(table);
                  table.getSearchState().setText("");
                }
              });
      table.addSearch(menuBuilder);

      searchButton = new MenuButton(menuBuilder, 0);
      searchButton.setPadding(new Insets(2, 2, 2, 2));
      add(searchButton, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }
  }

  /**
   * A single instance renders every column: prepareCell loads one column's state into the fields
   * and the label, so painting and sizing reflect the last call to getTableCellRendererComponent.
   */
  private class HeaderCellRenderer extends JComponent implements TableCellRenderer {
    @NotNull private final HeaderLabel label = new HeaderLabel();
    private int viewColumn = -1;
    private int modelColumn = -1;

    public HeaderCellRenderer() {
      updateUI();
    }

    @Override
    public void updateUI() {
      label.updateUI();
      final Border border = UIManager.getBorder("TableHeader.cellBorder");
      // When the look and feel supplies no cell border, the current border is kept.
      if (border != null) setBorder(border);
    }

    private void prepareCell(final int viewColumn) {
      // The indices stay -1 until the first call, and paintComponent and getPreferredSize check
      // them with Checks.validIndex.
      this.viewColumn = Checks.validIndex(viewColumn);
      modelColumn = table.convertColumnIndexToModel(viewColumn);
      label.clear();

      final Icon icon;
      if (modelColumn == sortedColumn) {
        // On the sorted column, a stored ASC shows the ascending icon; any other value, including
        // no entry, shows the descending icon.
        if (sortOrders.get(modelColumn) == SortOrder.ASC) {
          icon = Theme.SORT.ascendingIcon;
        } else {
          icon = Theme.SORT.descendingIcon;
        }
      } else {
        // Unsorted columns get a blank icon, so every label still carries an icon before its text.
        icon = BLANK_ICON;
      }

      label.setIcon(icon);
      label.setSpacing(Scale.ICON_TEXT_GAP);

      final ColumnModel columnModel = table.getInfoModel();
      final Color headerForeground = SortableTableHeader.this.getForeground();
      label.setText(columnModel.getColumnInfo(modelColumn).title,
          TabStyle.getStyle(headerForeground, 0));

      // The dragged column draws both side borders; among the others, all but the last view column
      // draw a right border.
      final boolean dragged = draggedColumn != null && draggedColumn.getModelIndex() == modelColumn;
      Borders.LEFT_BORDER.set(this, dragged);
      final boolean drawRightBorder = viewColumn != table.getColumnCount() - 1 || dragged;
      Borders.RIGHT_BORDER.set(this, drawRightBorder);
    }

    @Override
    protected void paintComponent(final @NotNull Graphics g) {
      Checks.validIndex(viewColumn);
      Checks.validIndex(modelColumn);
      final Dimension labelSize = label.getPreferredSize();
      final int width = getWidth();

      // compute text offset to center text
      int offset = Math.min(Beeper.round((width - labelSize.width) / 2.0), width - labelSize.width - HEADER_INSETS.right);
      offset = Math.max(HEADER_INSETS.left, offset);

      // On the column holding the search overlay, the text starts past the overlay's right edge
      // plus OVERLAY_INSETS.right, measured from the cell's left edge.
      if (resizeOverlay != null && resizeOverlay.getColumnIndex() == modelColumn) {
        final Rectangle rect = resizeOverlay.component.getBounds();
        final LayoutContext layoutContext = LayoutContext.of(this);

        final Rectangle overlayRect = resizeOverlay.getCellBounds(layoutContext, modelColumn);
        offset = Math.max(rect.x + rect.width - overlayRect.x + OVERLAY_INSETS.right, offset);
      }
      final Insets insets = getCellInsets();
      // Centers the label vertically inside the header's insets.
      final int yOffset = insets.top + Beeper.round((getHeight() - labelSize.height - insets.top - insets.bottom) / 2.0);
      rendererPane.paintComponent(g, label, SortableTableHeader.this,
          offset, yOffset, labelSize.width, labelSize.height, true);
    }

    @Override
    public Dimension getPreferredSize() {
      Checks.validIndex(viewColumn);
      Checks.validIndex(modelColumn);
      // use the preferred size of the label
      final Dimension labelSize = label.getPreferredSize();
      int width = 0;
      width += HEADER_INSETS.left;
      width += labelSize.width;
      width += HEADER_INSETS.right;

      int height = 0;
      height += HEADER_INSETS.top;
      height += labelSize.height;
      height += HEADER_INSETS.bottom;

      final boolean popupOverlay =
          resizeOverlay != null && resizeOverlay.getColumnIndex() == modelColumn;
      final int overlayWidth;
      final int overlayHeight;
      // The search overlay widens its column by its own width plus the overlay padding on both
      // sides.
      if (popupOverlay) {
        final Dimension overlaySize = resizeOverlay.component.getPreferredSize();
        overlayWidth = OVERLAY_INSETS.left + overlaySize.width + OVERLAY_INSETS.right;
        overlayHeight = OVERLAY_INSETS.top + overlaySize.height + OVERLAY_INSETS.bottom;
        width += overlayWidth;
      } else {
        overlayWidth = 0;
        overlayHeight = 0;
      }

      int contentHeight = Math.max(height, overlayHeight);
      // Matching parity lets the overlay center exactly. Example: with a content height of 25 and
      // an overlay height of 22, it becomes 26, leaving 2 px above and 2 px below.
      if (popupOverlay && contentHeight % 2 != overlayHeight % 2) contentHeight += 1;

      final Insets insets = getCellInsets();
      return new Dimension(width, insets.top + contentHeight + insets.bottom);
    }

    @Override
    public Component getTableCellRendererComponent(
        final JTable table,
        final Object value,
        final boolean isSelected,
        final boolean hasFocus,
        final int row,
        final int column) {
      // The value and row are ignored, since the title comes from the column info.
      prepareCell(column);
      return this;
    }

    public Insets getCellInsets() {
      // Cell insets are simply the header's own insets.
      return SortableTableHeader.this.getInsets();
    }
  }

  private class OverlayBase<K extends JComponent> extends PopupLocatorBase<K> {
    public OverlayBase(final @NotNull K component, final int columnIndex) {
      super(SortableTableHeader.this, component, columnIndex);
    }

    @Override
    protected final boolean isVisibleForColumn() {
      //noinspection SimplifiableIfStatement
      if (!SortableTableHeader.this.isShowing()) return false;
      // The overlay is hidden while the header is not showing, the table has no width, the column
      // is unset or hidden, or its rectangle is empty.
      if (table.getWidth() <= 0 || table.getHeight() < 0) return false;

      final int colIndex = getColumnIndex();
      if (colIndex == -1 || !table.isColumnVisible(colIndex)) return false;

      final Rectangle colRect = getColumnRect(colIndex);
      return colRect.width != 0 && colRect.height != 0;
    }

    @Override
    @NotNull
    protected Rectangle computeBounds(final @NotNull LayoutContext layoutContext) {
      final Rectangle colRect = getCellBounds(layoutContext, getColumnIndex());
      final Dimension overlaySize = component.getPreferredSize();

      // Centers the overlay on the cell, then clamps it inside the layout; when space is too
      // narrow, the right-edge limit is applied last and wins.
      int xOffset = colRect.x + (colRect.width - overlaySize.width) / 2;
      xOffset = Math.max(xOffset, Scale.scale(1.0));
      xOffset = Math.min(xOffset, layoutContext.getWidth() - overlaySize.width - Scale.scale(0.5));

      // The y value puts the overlay's bottom edge 8 px below the top of the cell, so most of the
      // overlay sits above it.
      return new Rectangle(xOffset,
          colRect.y - overlaySize.height + 8,
          overlaySize.width,
          overlaySize.height);
    }
  }

  private final class ResizeOverlay extends OverlayBase<SearchField> {
    public ResizeOverlay() {
      // Starts on column -1, then updateColumnVisibility moves it to a visible column.
      super(new SearchField(), -1);
      updateColumnVisibility();
    }

    public void updateColumnVisibility() {
      final int columnIndex = getColumnIndex();
      // A hidden current column is replaced by the model index of view column 0, or by -1 when the
      // table has no columns.
      if (!table.isColumnVisible(columnIndex)) {
        final int currentCol = table.getColumnCount() > 0 ? table.convertColumnIndexToModel(0) : -1;
        setColumnIndex(currentCol);
      }
    }

    @Override
    @NotNull
    protected Rectangle computeBounds(@NotNull final LayoutContext layoutContext) {
      final Rectangle colRect = getCellBounds(layoutContext, getColumnIndex());
      final Insets insets = headerRenderer.getCellInsets();
      // Reduces the cell to its content height inside the header insets.
      colRect.height -= insets.top + insets.bottom;

      final Dimension overlaySize = component.getPreferredSize();
      // The header's origin in layout coordinates, used to keep the overlay within the header.
      final Point base = layoutContext.convert(SortableTableHeader.this, 0, 0);

      int xOffset = colRect.x + insets.left + OVERLAY_INSETS.left;
      xOffset = Math.max(xOffset, base.x);
      final int maxRight = base.x + SortableTableHeader.this.getWidth() - overlaySize.width - OVERLAY_INSETS.right;
      // When the header is too narrow, the right-edge limit applied last takes priority over the
      // left one.
      xOffset = Math.min(xOffset, maxRight);

      // Centers the overlay vertically within the cell's content height.
      int yOffset = colRect.y + insets.top + (int) ((colRect.height - overlaySize.height) / 2.0);
      return new Rectangle(xOffset, yOffset, overlaySize.width, overlaySize.height);
    }

    @Override
    public void adjustColumnWidth() {
      super.adjustColumnWidth();

      final int colIndex = getColumnIndex();
      //noinspection MagicNumber
      int minWidth = 37;
      final int viewColIndex = table.convertColumnIndexToView(colIndex);
      // A hidden column gets no minimum width change.
      if (viewColIndex == -1) return;

      if (component.isShowing()) {
        final Rectangle searchBounds = component.getBounds();
        final LayoutContext layoutContext = LayoutContext.of(component);

        final Rectangle overlayBounds = getCellBounds(layoutContext, colIndex);
        // Widens the minimum so the field's right edge plus padding fits in the cell. Example: a
        // cell at x 100 and a field at x 110 of width 40 give 110 + 40 + 2 - 100 = 52.
        minWidth =
            Math.max(searchBounds.x + searchBounds.width + OVERLAY_INSETS.right - overlayBounds.x, minWidth);
      }
      // The limit is set on the view column that holds the overlay's model column.
      table.getColumnModel().getColumn(viewColIndex).setMinWidth(minWidth);
    }
  }
}
