/*
 * Draws a table header where a click toggles a column's sort order, and places floating overlays
 * above column headers. Each added column gets the one shared renderer, which reads sortedColumn
 * and sortOrders to pick an arrow icon and moves its label to the right of the search popup. A
 * press records the column in view and model indices. A release over the same column with zero
 * drag becomes a setColumnSort call on the owning table. While a column is dragged,
 * setDraggedDistance moves that column's popup and the search popup, which exists only once
 * setTable has run.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultIcons;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupAnchored;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.EdgeLineBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import app.hash.IntObjectMap;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requireNull;
import static com.alvero.annotations.Preconditions2.requirePositive;

public final class SortableTableHeader<T> extends JTableHeader
{
	/**
	 * Shown in place of the sort arrow for every column that is not the sorted one (see
	 * configureCell).
	 */
	@NotNull private static final DefaultIcons blankIcon = new DefaultIcons(9);

	/**
	 * Gap around the search popup, used when placing it, in the renderer's preferred size, and
	 * when pushing the label and the column minimum width past the popup.
	 */
	@NotNull private static final Insets popupInsets = new Insets(1, 2, 1, 2);
	/**
	 * Horizontal padding that clamps the label in paintComponent and pads its preferred size;
	 * vertical centering uses the header's own insets from getCellInsets instead.
	 */
	@NotNull private static final Insets cellInsets = new Insets(2, DpiScale.CELL_WIDTH.value, 2, DpiScale.CELL_WIDTH.value + 1);

	/**
	 * The owning table, which supplies the column definitions, model/view index conversion, the
	 * sort column and column visibility.
	 */
	@NotNull private final com.alvero.ae.tree.ActionGroup<T> table;

	/**
	 * Keyed by model index; each column keeps its last order after another column becomes sorted,
	 * and the click handler reads it back.
	 */
	final IntObjectMap<SortOrder> sortOrders = new IntObjectMap<>();
	/**
	 * Model index of the sorted column, or -1 when none; compared with model indices in
	 * configureCell and processMouseEvent.
	 */
	int sortedColumn = -1;

	/**
	 * The column under the last button-1 press, kept in both index spaces so a release counts as a
	 * click only when both still match.
	 */
	private int pressedModelColumn;
	private int pressedViewColumn;

	/**
	 * Whether the press was a popup trigger; the release checks both events because Swing reports
	 * the trigger on press on some platforms and on release on others.
	 */
	private boolean popupTrigger;

	// <0 - not drag mouse
	private int maxDragDistance;

	/**
	 * Overlays registered by setColumnPopup, keyed by model column; setColumnPopup allows at most
	 * one per column.
	 */
	@NotNull
	private final IntObjectMap<ColumnPopup<JComponent>> columnPopups = new IntObjectMap<>();
	/**
	 * Null until setTable runs, so the column and drag callbacks check it for null, while
	 * isSearchPopupShowing and getSearchPopupBounds require it.
	 */
	@Nullable2 private SearchPopup searchPopup;

	/**
	 * A single instance shared by every column and reconfigured on each renderer call, so the
	 * component it returns describes only the most recent column.
	 */
	@NotNull
	private final HeaderCellRenderer headerRenderer;

	/**
	 * Added as a child so paintComponent can stamp the label without adding the label to the
	 * component tree.
	 */
	@NotNull
	private final CellRendererPane rendererPane;

	/**
	 * Mouse events are enabled so the overridden processMouseEvent and processMouseMotionEvent
	 * receive presses and drags even when no listener is registered.
	 */
	SortableTableHeader(@NotNull com.alvero.ae.tree.ActionGroup<T> table)
	{
		super(table.getColumnModel());

		rendererPane = new CellRendererPane();

		this.table = table;
		headerRenderer = new HeaderCellRenderer();

		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

		add(rendererPane);

		TooltipManager.getInstance().useComponentTooltip(this);
	}

	@Override
	public void setTable(JTable table)
	{
		// Each call builds a new SearchPopup and replaces any earlier one; the popup reads the
		// outer table field, not this argument.
		super.setTable(table);
		searchPopup = new SearchPopup();
	}

	public boolean isSearchPopupShowing()
	{
		// Requires setTable to have run first.
		return requireNonNull(searchPopup).component.isShowing();
	}

	/**
	 * @return bounds of the search popup, or {@code null} when it is not visible
	 */
	@Nullable2
	Rectangle getSearchPopupBounds()
	{
		JComponent c = requireNonNull(searchPopup).component;
		// Checks only the component's own visible flag, not whether an ancestor is showing.
		if (!c.isVisible()) return null;
		return c.getBounds();
	}

	/**
	 * @param viewIndex view, not model index
	 * @return preferred header width of the column
	 */
	int measureColumnWidth(int viewIndex)
	{
		// The shared renderer is configured for this column, so the width includes cell insets
		// and, for the search popup's column, the popup width with its insets.
		int modelIndex = table.convertColumnIndexToModel(viewIndex);
		String name = table.getColumnDefs().get(modelIndex).name;
		Component c = headerRenderer.getTableCellRendererComponent(table, name, false, false, 0, viewIndex);
		return c.getPreferredSize().width;
	}

	public void setColumnPopup(@NotNull final JComponent c, int column)
	{
		// A second popup for the same model column is rejected by requireNull.
		requireNull(columnPopups.lookup(column));
		ColumnPopup<JComponent> popup = new ColumnPopup<>(c, column);
		columnPopups.put(column, popup);
	}

	/** A popup (e.g. a progress callout) over a column's header, as setColumnPopup. */
	public void attachCallout(@NotNull final JComponent c, int column)
	{
		setColumnPopup(c, column);
	}

	/** The table's column state, for the column popups (whose ColumnOverlay.table is this header). */
	public boolean isColumnShown(int modelIndex) { return table.isColumnShown(modelIndex); }

	public int getColumnCount() { return table.getColumnCount(); }

	public int convertColumnIndexToModel(int viewIndex) { return table.convertColumnIndexToModel(viewIndex); }

	public int convertColumnIndexToView(int modelIndex) { return table.convertColumnIndexToView(modelIndex); }

	@NotNull
	public Rectangle getColumnHeaderRect(int modelIndex)
	{
		final int viewIndex = table.convertColumnIndexToView(modelIndex);
		// A hidden column has view index -1 and yields an empty rectangle, which
		// ColumnPopup.shouldShow treats as not showable.
		if (viewIndex == -1) return new Rectangle(0, 0, 0, 0);
		final Rectangle headerRect = getHeaderRect(viewIndex);
		// While this column is dragged its rectangle moves with it: a header x of 120 with a drag
		// distance of -30 gives x 90, so overlays follow the moving header.
		final TableColumn column = getDraggedColumn();
		if (null != column && column.getModelIndex() == modelIndex)
			headerRect.x += getDraggedDistance();
		return headerRect;
	}

	public Rectangle getSearchColumnRect()
	{
		// The sort column index is passed as a model index.
		return getColumnHeaderRect(table.getSortColumnIndex());
	}

	/** The search popup's anchor: the header of the column searched (the sort column). */
	public Rectangle getViewportBounds()
	{
		return getSearchColumnRect();
	}

	/** The visible part of the header. */
	public Rectangle getClipBounds()
	{
		return getVisibleRect();
	}

	void setSortOrder(int column, @NotNull SortOrder order)
	{
		// Only records the order for the renderer and repaints; the orders of other columns stay
		// in sortOrders.
		sortedColumn = column;
		sortOrders.put(sortedColumn, order);
		repaint();
	}

	@Override
	public void columnAdded(TableColumnModelEvent e)
	{
		super.columnAdded(e);

		TableColumnModel columnModel = this.columnModel;
		// Installing the shared renderer on every added column sends each header cell through
		// configureCell.
		TableColumn column = columnModel.getColumn(e.getToIndex());
		column.setHeaderRenderer(headerRenderer);

		// A column change may leave the search popup on a hidden column; refreshVisibility moves
		// it to the first view column.
		if (searchPopup != null) searchPopup.refreshVisibility();
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e)
	{
		super.columnRemoved(e);

		if (searchPopup != null) searchPopup.refreshVisibility();
	}

	@Override
	public String getToolTipText(MouseEvent event)
	{
		// Returns the header text of the column under the mouse, or null outside every column.
		final int viewIndex = columnAtPoint(event.getPoint());
		if (viewIndex == -1) return null;
		final int modelIndex = table.convertColumnIndexToModel(viewIndex);
		final ColumnSet columnDefs = table.getColumnDefs();
		return columnDefs.get(modelIndex).getHeader();
	}

	private void updateMaxDragDistance()
	{
		// Keeps the largest absolute drag offset since the press. The press resets it to -1, any
		// sample raises it to at least 0, and a value above 0 marks the gesture as a drag rather
		// than a click.
		maxDragDistance = Math.max(maxDragDistance, Math.abs(getDraggedDistance()));
	}

	@Override
	protected void processMouseMotionEvent(@NotNull MouseEvent e)
	{
		// Sampled only while a column is being dragged.
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && draggedColumn != null)
			updateMaxDragDistance();
		super.processMouseMotionEvent(e);
	}

	@Override
	protected void processMouseEvent(@NotNull MouseEvent e)
	{
		// The finally block passes every event to super, including those that return early, so the
		// header's listeners still receive all presses and releases.
		try
		{
			final int button = e.getButton();
			if (button != MouseEvent.BUTTON1) return;

			final int id = e.getID();
			if (id == MouseEvent.MOUSE_PRESSED)
			{
				popupTrigger = e.isPopupTrigger();
				maxDragDistance = -1;

				pressedViewColumn = columnAtPoint(e.getPoint());
				// pressedViewColumn stays -1, so no release over a column can match it.
				if (pressedViewColumn == -1) return;
				pressedModelColumn = table.convertColumnIndexToModel(pressedViewColumn);
				return;
			}

			// Events other than press and release (clicked, entered, exited) end here.
			if (MouseEvent.MOUSE_RELEASED != id)
			{
				Utils.noOp();
				return;
			}
			if (popupTrigger || e.isPopupTrigger()) return;

			// This runs before super.processMouseEvent, so listeners have not yet handled the
			// release; without a dragged column no sort happens.
			if (null == getDraggedColumn()) return;
			updateMaxDragDistance();
			// Any nonzero drag makes the gesture a column move, not a sort click.
			if (maxDragDistance > 0) return;

			int releaseViewIndex = columnAtPoint(e.getPoint());
			if (releaseViewIndex == -1) return;
			int releaseModelIndex = table.convertColumnIndexToModel(releaseViewIndex);
			// The column must match the press in both model and view index.
			if (pressedModelColumn != releaseModelIndex) return;
			if (pressedViewColumn != releaseViewIndex) return;

			ColumnSet columns = table.getColumnDefs();
			TreeColumn column = columns.get(pressedModelColumn);
			// Columns without a comparator are not sortable.
			if (column.getComparator() == null) return;

			SortOrder newSortOrder;
			// A newly clicked column gets ASC if nothing is sorted yet, if its stored order is
			// ASC, or if its own default is ASC, and otherwise DESC. For example, a column last
			// left DESC with a DESC default, clicked while column 0 is sorted, gets DESC again.
			if (sortedColumn != pressedModelColumn)
			{
				boolean ascending = sortedColumn == -1 || sortOrders.get(pressedModelColumn) == SortOrder.ASC || column.getSortOrder() == SortOrder.ASC;
				newSortOrder = ascending ? SortOrder.ASC : SortOrder.DESC;
			}
			else
				newSortOrder = (sortOrders.get(sortedColumn) == SortOrder.ASC) ? SortOrder.DESC : SortOrder.ASC;

			table.setColumnSort(pressedModelColumn, newSortOrder);
		}
		finally
		{
			super.processMouseEvent(e);
		}
	}

	@Override
	public void setDraggedDistance(int distance)
	{
		// Only the dragged column's popup and the search popup are updated, and only while a
		// column is dragged.
		final TableColumn column = getDraggedColumn();
		if (column != null)
		{
			final int modelIndex = column.getModelIndex();

			ColumnPopup<JComponent> popup = columnPopups.get(modelIndex);
			if (popup != null) popup.update();
			if (searchPopup != null) searchPopup.update();
		}

		super.setDraggedDistance(distance);
	}

	public void setRowHeight(int height)
	{
		// Keeps the current preferred width and sets only the height; once set, the fixed
		// preferred size no longer follows the renderer.
		Dimension d = getPreferredSize();
		setPreferredSize(new Dimension(d.width, height));
	}

	/**
	 * A tool strip holding the columns button and a search button; the search action focuses the
	 * table and starts an empty search through its event handler.
	 */
	private final class SearchFieldPanel extends JComponent
	{
		@NotNull
		public final ToolStrip searchField;

		public SearchFieldPanel()
		{
			setLayout(new GridBagLayout());

			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

			final ActionGroup actions = new ActionGroup(new ColumnsButton(), new AppAction()
			{
				{
					setSmallIcon(UIManager.getIcon("TreeTableHeader.magnifierIcon"));
					setName("Type to search");
					putValue("ykTooltipPosition", LabelPosition.BOTTOM);
					putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
				}

				@Override
				public void perform(@NotNull final ActionContext context)
				{
					SwingUtils2.focusComponent(table);
					table.getEventHandler().startSearch("");
				}
			});
			table.onStyleChanged(actions);

			searchField = new ToolStrip(actions, SwingConstants.HORIZONTAL);
			searchField.setPadding(new Insets(2, 2, 2, 2));

			// Weight 1.0 and Fill.BOTH make the strip fill the panel.
			add(searchField, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
		}
	}

	/**
	 * Overlay drawn above one column header; the column index is a model index.
	 */
	private class ColumnPopup<K extends JComponent> extends ColumnOverlay<K>
	{
		public ColumnPopup(@NotNull K component, int columnIndex)
		{
			super(SortableTableHeader.this, component, columnIndex);
		}

		@Override
		protected final boolean shouldShow()
		{
			// Shown only when the header is showing, the table has positive width and non-negative
			// height, the column is visible, and its header rectangle is not empty.
			if (!SortableTableHeader.this.isShowing()) return false;

			final int treeWidth = table.getWidth();
			final int treeHeight = table.getHeight();
			if (treeWidth <= 0 || treeHeight < 0) return false;

			final int column = getColumnIndex();
			if (column == -1 || !table.isColumnShown(column)) return false;

			final Rectangle header = getColumnHeaderRect(column);
			return header.width != 0 && header.height != 0;
		}

		@Override
		@NotNull
		protected Rectangle computeBounds(@NotNull ContainerHost host)
		{
			final int column = getColumnIndex();
			final Rectangle columnHeaderBounds = getColumnBounds(host, column);

			Dimension preferredSize = component.getPreferredSize();
			// The popup is centered over the column, then clamped between one scaled cell width
			// and the host width minus the popup width minus half a cell, with the right clamp
			// applied last. For a header at x 100, width 80 and a popup 40 wide, the start is 120.
			int minLeft = columnHeaderBounds.x + (columnHeaderBounds.width - preferredSize.width) / 2;
			minLeft = Math.max(minLeft, DpiScale.scaleToCellWidth(1));
			minLeft = Math.min(minLeft, host.getWidth() - preferredSize.width - DpiScale.scaleToCellWidth(.5));

			// The popup's bottom edge sits 8 pixels below the header's top, so it overlaps the
			// header.
			return new Rectangle(minLeft, columnHeaderBounds.y - preferredSize.height + 8, preferredSize.width, preferredSize.height);
		}
	}

	private final class SearchPopup extends ColumnPopup<SearchFieldPanel>
	{
		public SearchPopup()
		{
			// Starts with column -1 and lets refreshVisibility pick its column.
			super(new SearchFieldPanel(), -1);

			refreshVisibility();
		}

		public void refreshVisibility()
		{
			int column = getColumnIndex();
			// If its column is hidden, the popup moves to the model index of view column 0, or to
			// -1 when the table has no columns.
			if (!table.isColumnShown(column))
			{
				// column is not shown any more - move the popup to the first column
				column = table.getColumnCount() > 0 ? table.convertColumnIndexToModel(0) : -1;
				setColumnIndex(column);
			}
		}

		@Override
		@NotNull
		protected Rectangle computeBounds(@NotNull ContainerHost host)
		{
			final int column = getColumnIndex();
			final Rectangle columnHeaderBounds = getColumnBounds(host, column);

			Insets cellInsets = headerRenderer.getCellInsets();
			// The popup is centered vertically within the header minus its insets.
			columnHeaderBounds.height -= cellInsets.top + cellInsets.bottom;

			final Dimension size = component.getPreferredSize();
			Point thisLocation = host.convertPoint(SortableTableHeader.this, 0, 0);
			int xBeforeMin = columnHeaderBounds.x + cellInsets.left + popupInsets.left;
			int xBeforeMax = thisLocation.x + SortableTableHeader.this.getWidth() - size.width - popupInsets.right;
			// x begins at the column's left edge plus the insets, is never left of the header's
			// own x, and is never so far right that the popup passes the header's right edge less
			// popupInsets.right; the right limit wins when they conflict.
			int x = Math.min(Math.max(xBeforeMin, thisLocation.x), xBeforeMax);

			int y = columnHeaderBounds.y + cellInsets.top + (int) ((columnHeaderBounds.height - size.height) / 2.0);

			return new Rectangle(x, y, size.width, size.height);
		}

		@Override
		public void update()
		{
			super.update();

			int column = getColumnIndex();
			int viewColumn = table.convertColumnIndexToView(column);
			if (viewColumn == -1) return;

			// After the move, the column's minimum width is set so it cannot shrink past the
			// popup's right edge plus its inset, and never below 37. For a popup at x 110, width
			// 60, inset 2 and a column at x 100, that gives 72.
			int columnMinWidth = 37;
			// do not allow the column to become so narrow that the popup crosses its bounds
			if (component.isShowing())
			{
				Rectangle bounds = component.getBounds();
				Rectangle columnBounds = getColumnBounds(ContainerHost.findFor(component), column);
				columnMinWidth = Math.max(bounds.x + bounds.width + popupInsets.right - columnBounds.x, columnMinWidth);
			}

			table.getColumnModel().getColumn(viewColumn).setMinWidth(columnMinWidth);
		}
	}

	/**
	 * configureCell stores the current column, which paint and sizing then use; requireNonNegative
	 * catches calls made before any configuration.
	 */
	private class HeaderCellRenderer extends JComponent implements TableCellRenderer
	{
		@NotNull
		private final StyledTextBuilder label = new StyledTextBuilder();

		private int viewColumn = -1;
		private int modelColumn = -1;

		public HeaderCellRenderer()
		{
			updateUI();
		}

		@Override
		public void updateUI()
		{
			label.updateUI();

			Border cellBorder = UIManager.getBorder("TableHeader.cellBorder");
			if (null != cellBorder) setBorder(cellBorder);
		}

		private void configureCell(int row)
		{
			// The parameter named row receives the view column index from
			// getTableCellRendererComponent.
			viewColumn = requireNonNegative(row);
			modelColumn = table.convertColumnIndexToModel(row);

			final Icon icon;
			label.reset();
			// Only the sorted column shows an arrow: a stored ASC gets topIcon, anything else
			// bottomIcon.
			if (modelColumn == sortedColumn)
			{
				final SortOrder order = sortOrders.get(modelColumn);
				icon = order == SortOrder.ASC ? ThemeColors.tablePalette.topIcon : ThemeColors.tablePalette.bottomIcon;
			}
			else
			{
				icon = blankIcon;
			}
			label.setIcon(icon);
			label.setBorder(DpiScale.SMALL);

			ColumnSet columnDefs = table.getColumnDefs();
			TextStyle labelStyle = TextStyle.of(SortableTableHeader.this.getForeground(), TextStyle.STYLE_DEFAULT);
			label.setText(columnDefs.get(modelColumn).name, labelStyle);

			// The dragged column gets a left edge rule. Every column except the last gets a right
			// edge rule, and so does the last one while it is dragged.
			boolean left = draggedColumn != null && draggedColumn.getModelIndex() == modelColumn;
			EdgeLineBorder.leftEdgeRule.apply(this, left);

			boolean right = row != table.getColumnCount() - 1 || left;
			EdgeLineBorder.rightEdgeRule.apply(this, right);
		}

		@Override
		protected void paintComponent(@NotNull Graphics g)
		{
			requireNonNegative(viewColumn);
			requireNonNegative(modelColumn);

			Dimension labelSize = label.getPreferredSize();

			// The label is centered, then limited by maxX and pushed right to at least
			// cellInsets.left, so the left bound wins in a narrow cell.
			final int insets = Utils.roundToInt((getWidth() - labelSize.width) / 2.0);
			final int maxX = getWidth() - labelSize.width - cellInsets.right;
			int cellX = Math.min(insets, maxX);
			cellX = Math.max(cellInsets.left, cellX);

			// keep the label to the right of the search popup
			if (searchPopup != null && searchPopup.getColumnIndex() == modelColumn)
			{
				Rectangle popupBounds = searchPopup.component.getBounds();

				ContainerHost host = ContainerHost.findFor(this);
				Rectangle bounds = searchPopup.getColumnBounds(host, modelColumn);
				// The popup bounds are in host coordinates and become cell-relative by subtracting
				// the column's x; the label then starts past the popup plus its inset.
				cellX = Math.max(popupBounds.x + popupBounds.width - bounds.x + popupInsets.right, cellX);
			}

			Insets cellInsets = getCellInsets();
			int cellY = cellInsets.top + Utils.roundToInt((getHeight() - labelSize.height - cellInsets.top - cellInsets.bottom) / 2.0);
			// Painting through rendererPane draws the label without adding it as a child.
			rendererPane.paintComponent(g, label, SortableTableHeader.this, cellX, cellY, labelSize.width, labelSize.height,
					true);
		}

		@Override
		public Dimension getPreferredSize()
		{
			requireNonNegative(viewColumn);
			requireNonNegative(modelColumn);

			// calculate label dimension
			Dimension labelSize = label.getPreferredSize();
			// The label and its padding sit side by side with the popup and its padding when this
			// column holds the search popup.
			int labelTotalWidth = cellInsets.left + labelSize.width + cellInsets.right;
			int labelTotalHeight = cellInsets.top + labelSize.height + cellInsets.bottom;

			// calculate popup dimension
			final boolean column = searchPopup != null && searchPopup.getColumnIndex() == modelColumn;
			int popupTotalWidth = 0;
			int popupTotalHeight = 0;
			if (column)
			{
				Dimension popupSize = searchPopup.component.getPreferredSize();
				popupTotalWidth = popupInsets.left + popupSize.width + popupInsets.right;
				popupTotalHeight = popupInsets.top + popupSize.height + popupInsets.bottom;
			}

			// compute dimension
			int totalHeight = Math.max(labelTotalHeight, popupTotalHeight);
			// align paddings
			if (column && (totalHeight % 2 != popupTotalHeight % 2))
				totalHeight++;

			Insets cellInsets = getCellInsets();
			return new Dimension(labelTotalWidth + popupTotalWidth, cellInsets.top + totalHeight + cellInsets.bottom);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			configureCell(column);
			return this;
		}

		public Insets getCellInsets()
		{
			// Returns the header's own insets, not the static cellInsets field.
			return SortableTableHeader.this.getInsets();
		}
	}


	/**
	 * Action whose popup lists a checkbox for each hideable column; perform does nothing, and the
	 * popup comes from getPopupComponent.
	 */
	private class ColumnsButton extends AppAction implements PopupAnchored<JComponent>
	{
		public ColumnsButton()
		{
			setSmallIcon(UIManager.getIcon("TreeTableHeader.configureIcon"));
			setName("Configure columns");
			putValue("ykTooltipPosition", LabelPosition.TOP);
			putValue("ykDoNotCancelPopupOnClick", true);
			putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
			putValue("toolbarButton.earlyUpdate", Boolean.TRUE);
		}

		@Override
		@NotNull
		public Alignment getAlignment()
		{
			return Alignment.LEFT;
		}

		@Override
		@Nullable2
		public JComponent getPopupComponent()
		{
			// Returns null when no column can be hidden.
			if (!hasHideableColumns()) return null;

			// create panel with column names
			final JPanel columnsPanel = new JPanel(new GridBagLayout());
			columnsPanel.setBackground(UIManager.getColor("MenuItem.background"));
			ColumnSet columnSet = table.getColumnDefs();
			final int columnCount = columnSet.size();
			int sortColumnIndex = table.getSortColumnIndex();
			int row = 0;
			Insets columnsPopupInsets = ThemeColors.menuPalette.itemInsets;
			for (int i = 0; i < columnCount; ++i)
			{
				// Only the last column definition gets bottom padding 5, so if it is skipped the
				// last checkbox keeps 3.
				int bottomPadding = (i == columnCount - 1) ? 5 : 3;

				TreeColumn treeColumn = columnSet.get(i);
				// do not offer to hide unhideable columns and sort column
				if (!treeColumn.resizable || i == sortColumnIndex) continue;

				JCheckBox columnCheckbox = SwingUtils.createCheckBox(treeColumn.name);
				columnCheckbox.setSelected(table.isColumnShown(i));
				final int columnIndex = i;
				columnCheckbox.addActionListener(e -> table.setColumnVisible(columnIndex, columnCheckbox.isSelected()));
				// row++ runs before the Insets are built, so the first checkbox sees row == 1 and
				// gets top padding 5, and later ones get 2.
				columnsPanel.add(columnCheckbox, new GridConstraints(0, row++, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE,
						new Insets(row == 1 ? 5 : 2, columnsPopupInsets.left, bottomPadding, columnsPopupInsets.right)));
			}
			requirePositive(row);

			return columnsPanel;
		}

		@Override
		public void perform(@NotNull ActionContext context)
		{

		}

		@Override
		public void prepare(@NotNull ActionContext context)
		{
			// The button is enabled only while some column can be hidden.
			setEnabled(hasHideableColumns());
		}
	}

	private boolean hasHideableColumns()
	{
		// A column counts as hideable when it is resizable and is not the sort column.
		ColumnSet columnSet = table.getColumnDefs();
		final int columnCount = columnSet.size();
		int sortColumnIndex = table.getSortColumnIndex();
		for (int i = 0; i < columnCount; ++i)
		{
			TreeColumn treeColumn = columnSet.get(i);
			if (treeColumn.resizable && i != sortColumnIndex) return true;
		}
		return false;
	}
}
