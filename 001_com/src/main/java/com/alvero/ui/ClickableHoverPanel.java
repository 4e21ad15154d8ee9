package com.alvero.ui;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.tooltip.TooltipManager;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * A styled-text component whose text segments can carry click actions, with a hand cursor shown
 * over clickable segments.
 */
public final class ClickableHoverPanel extends StyledTextBuilder {

	@NotNull
	private final IntObjectMap<Runnable> clickActions = new IntObjectMap<>(2);
	// The segment under the mouse when its style is clickable, else -1.
	private int hoveredIndex = -1;

	public ClickableHoverPanel() {
		super(StyledTextBuilder.Mode.COMPONENT);
		// Mouse events are enabled here so that processMouseEvent also runs when no mouse listener
		// is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		TooltipManager.getInstance().useComponentTooltip(this);
	}

	@Override
	public void reset() {
		super.reset();
		// The actions are cleared together with the segments so that indices set earlier never
		// point at new text.
		clickActions.clear();
	}

	/** A gap of the given width, as setBorder. */
	public void appendSpace(@NotNull DpiScale gap) {
		setBorder(gap);
	}

	/** A gap of the given width (between an icon and the text), as setBorder. */
	public void setScale(@NotNull DpiScale gap) {
		setBorder(gap);
	}

	// The chained builders return this panel, so a chain of them can be handed on as a component.
	@Override
	public @NotNull ClickableHoverPanel addIcon(@NotNull javax.swing.Icon icon) {
		addIcon(icon, null);
		return this;
	}

	@Override
	public @NotNull ClickableHoverPanel addGap(@NotNull DpiScale gap) {
		addSpacer(gap);
		return this;
	}

	@Override
	public @NotNull ClickableHoverPanel addText(@NotNull String text, @NotNull TextStyle style) {
		super.addText(text, style);
		return this;
	}

	/** A state's colour swatch (a dot icon) before the text, as appendIcon. */
	public void setSwatchStyle(@NotNull javax.swing.Icon swatch) {
		appendIcon(swatch);
	}

	/** The icon that marks the kind of the row (thread, daemon thread, lock) before the text, as appendIcon. */
	public void setColor(@NotNull javax.swing.Icon kind) {
		appendIcon(kind);
	}

	/** Plain text, as withText. */
	public void setLabel(@NotNull String text) {
		withText(text);
	}

	/** A status after the name: a gap, then the status in the muted style. */
	public void appendStatus(@NotNull String status) {
		setBorder(DpiScale.SPACE);
		setText(status, TextStyle.MUTED);
	}

	/** A link: text in the pinned (accent) style, underlined in a selected row. */
	public void appendLink(@NotNull String text) {
		setText(text, TextStyle.ACCENT);
	}

	/**
	 * Associates the click action with the last appended text segment.
	 */
	public void addClickAction(@Nullable Runnable runnable) {
		if (lastEmpty) {
			return;
		}
		// At least one segment must already be appended; the action is stored at the last
		// segment's index, for example at index 2 when three segments exist.
		final int index = Preconditions2.requirePositive(items.size());
		clickActions.put(index - 1, runnable);
	}

	@Override
	protected void processMouseEvent(@NotNull MouseEvent event) {
		handleMouseEvent(event);
		super.processMouseEvent(event);
	}

	@Override
	protected void processMouseMotionEvent(@NotNull MouseEvent e) {
		handleMouseEvent(e);
		super.processMouseMotionEvent(e);
	}

	private void handleMouseEvent(@NotNull MouseEvent event) {
		final int eventId = event.getID();
		if (eventId == MouseEvent.MOUSE_EXITED) {
			setHoveredIndex(-1);
			return;
		}
		final int selectedIndex = indexAt(event.getX(), event.getY());
		if (selectedIndex == -1) {
			setHoveredIndex(-1);
			return;
		}
		final TextStyle style = styles.get(selectedIndex);
		// The hover highlight needs a clickable style, but a click runs any action stored for the
		// segment, even when its style is not clickable.
		final int hoveredIndex = style != null && style.isClickable() ? selectedIndex : -1;
		setHoveredIndex(hoveredIndex);
		// Only a plain left click runs an action; a popup-trigger click does not.
		if (eventId == MouseEvent.MOUSE_CLICKED && !event.isPopupTrigger() && event.getButton() == MouseEvent.BUTTON1) {
			final Runnable clickAction = clickActions.get(selectedIndex);
			if (clickAction != null) {
				clickAction.run();
			}
		}
	}

	private void setHoveredIndex(int newHoveredIndex) {
		final int oldHoveredIndex = hoveredIndex;
		// Repeated motion events over the same segment cause no cursor change and no repaint.
		if (oldHoveredIndex == newHoveredIndex) {
			return;
		}
		hoveredIndex = newHoveredIndex;
		setCursor(newHoveredIndex != -1 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
		final int height = getHeight();
		if (oldHoveredIndex != -1) {
			// Only the horizontal span of the old and new segments is repainted, over the full
			// height of the component.
			repaint(xOffsets.get(oldHoveredIndex), 0, widths.get(oldHoveredIndex), height);
		}
		if (newHoveredIndex != -1) {
			repaint(xOffsets.get(newHoveredIndex), 0, widths.get(newHoveredIndex), height);
		}
	}
}
