package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer base. Methods that would act as a live component either do nothing or throw
 * UnsupportedOperationException.
 */
public abstract class AbstractCellRenderer<T> extends JComponent
	implements TableEventSink, TableCellRenderer {
	// CONSTANTS

	@NotNull
	public static final Insets CELL_INSETS = new Insets(0, DpiScale.CELL_WIDTH.value, 0, DpiScale.CELL_WIDTH.value);

	// FIELDS

	@NotNull
	protected final ActionContext<T> cellData = new ActionContext<>();

	@NotNull
	protected final CellRenderer<? super T> renderer;

	protected int offsetX /*sic! there is NO, absolutely NO need: = 0*/;

	protected boolean expandToFit;

	/**
	 * Maximum width of cell's content in the whole column.
	 * Updated only while expandToFit is set.
	 */
	private int maxWidth; // same, no need: = 0;

	// CONSTRUCTORS

	protected AbstractCellRenderer(@NotNull CellRenderer<? super T> renderer) {
		this.renderer = renderer;
	}

	// EXPANDO

	/**
	 * Tells cell renderer whether the width of each rendered content
	 * should be recorded via {@link #updateMaxWidth(int)}.
	 */
	public void setExpandToFit(boolean setTo) {
		expandToFit = setTo;
	}

	// LAYOUT

	final void resetMaxWidth() {
		// Call before measuring a column again; updateMaxWidth only grows the value, so the old
		// maximum would stay.
		maxWidth = 0;
	}

	final int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Keeps the largest width seen; e.g. 40, 25, 60 leaves 60.
	 */
	final void updateMaxWidth(int renderedWidth) {
		if (maxWidth < renderedWidth) {
			maxWidth = renderedWidth;
		}
	}

	/**
	 * Left edge of the painted content, with offsetX already subtracted.
	 */
	abstract int computeLeft();

	abstract int computeTop();

	// HORIZONTAL OFFSET

	/**
	 * Horizontal offset subtracted from the computed left position of the content.
	 */
	final int getOffsetX() {
		return offsetX;
	}

	final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	// IMPLEMENTATION: TableEventSink

	@Override
	public void onShow() {
		// nop
	}

	@Override
	public void onHide() {
		// nop
	}

	@Override
	public void onEnter() {
		// nop
	}

	@Override
	public void onExit() {
		// nop
	}

	@Override
	public void onPress() {
		// Press, release and onEvent throw: a renderer takes no input events.
		throw new UnsupportedOperationException();
	}

	@Override
	public void revalidate() {
		// nop
	}

	@Override
	public void paintOverlay(Graphics g) {
		// nop
	}

	@Override
	public void paintContent(Graphics g) {
		// Content is painted through paint(), not paintContent().
		throw new UnsupportedOperationException();
	}

	@Override
	protected void paintBorder(Graphics g) {
		// nop
	}

	@Override
	public void onRelease() {
		throw new UnsupportedOperationException();
	}

	/**
	 * repaint, revalidate and firePropertyChange are emptied, as in Swing's default table
	 * renderer, to skip work while cells are stamped.
	 */
	@Override
	public void repaint() {
		// nop
	}

	@Override
	public void setArea(Rectangle r) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void repaint(Rectangle r) {
		// nop
	}

	@Override
	public void onEvent(long w, int k, int x, int y, int m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void repaint(long w, int k, int x, int y, int m) {
		// nop
	}

	@Override
	public DropTarget getDropTarget2() {
		return dropTarget();
	}

	public DropTarget dropTarget() {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized DropTarget getDropTarget() {
		// No drop target here; dropTarget() throws instead.
		return null;
	}

	@Override
	public void addPropertyListener(PropertyChangeListener listener) {
		// Listener calls through the TableEventSink names throw; the JComponent ones are ignored.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// nop
	}

	@Override
	public void removePropertyListener(PropertyChangeListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// nop
	}

	@Override
	public void onFlagChanged(String name, boolean oldValue, boolean newValue) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Final no-op, so subclasses cannot turn these property events back on.
	 */
	@Override
	public final void firePropertyChange(String name, boolean oldValue, boolean newValue) {
		// nop
	}

	@Override
	public void onValueChanged(String name, Object oldValue, Object newValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		// nop
	}
}
