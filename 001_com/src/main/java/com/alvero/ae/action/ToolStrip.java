/*
 * Builds one child per action of a flattened action group. Separators become a perpendicular
 * JSeparator, an action that implements ComponentSource supplies its own component, and every
 * other action gets a ToolButton. doLayout and getPreferredSize walk the children the same way,
 * adding gap between neighbours and padding around separators, so the reported size matches the
 * space that layout uses. The minimum and maximum sizes equal the preferred size. While the strip
 * is displayable a 500 ms timer re-prepares the actions whenever it is showing, and addNotify also
 * refreshes once straight away.
 */
package com.alvero.ae.action;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Draws a set of tool buttons from its group
 */
public final class ToolStrip extends JComponent {
	@Nullable2  private Dimension itemSize; // null lets every tool button use its own preferred size
	/**
	 * Only separators use padding. On a horizontal strip the left and right padding flank a
	 * separator and the top and bottom padding shorten it; a vertical strip swaps the two roles.
	 */
	@NotNull  private Insets padding;  // space around separators
	
	@NotNull
	private final Timer		refreshTimer;
	
	@NotNull
	private final AppAction[] toolItems;    // all items collected from the associated action group
	
	
	private final int orientation; // SwingConstants.HORIZONTAL or SwingConstants.VERTICAL
	private int gap; // space between neighbouring items along the orientation

	
	
	public ToolStrip(@NotNull final ActionGroup group, final int orientation) {
		gap = DpiScale.scale(0.25);
		if (orientation != SwingConstants.VERTICAL && orientation != SwingConstants.HORIZONTAL)
			throw new UnexpectedValueException(orientation);
		
		this.orientation = orientation;
		// The horizontal default puts 5 on each side of a separator along the strip and trims 2
		// from its ends.
		padding = orientation == SwingConstants.HORIZONTAL ? new Insets(2, 5, 2, 5) : new Insets(2, 2, 2, 2);
		
		this.toolItems = MenuUtils.collectAll(group).toArray(new AppAction[0]);
		{
			final int count = toolItems.length;
			for (int i = 0; i < count; ++i) {
				final AppAction action = toolItems[i];
				final JComponent item;
				if (action.getType() == AppAction.ActionType.SEPARATOR) {
					// The separator line runs across the strip, so a horizontal strip gets a
					// vertical separator.
					item = new JSeparator(orientation==SwingConstants.HORIZONTAL ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
				} else if (action instanceof ComponentSource) {
					final JComponent created = ((ComponentSource)action).createComponent();
					// The created component becomes the peer, so refreshItems prepares the action
					// in that component's own context.
					action.setPeer(created);
					item = created;
				} else {
					item = new ToolButton(action);
					action.setPeer(item);
					if (itemSize!=null)
						item.setPreferredSize(itemSize);
				}
				this.add(item);
			}
		}
		
		
		// The timer refreshes only while the strip is showing, which saves work while it is
		// displayable but hidden.
		refreshTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isShowing())
					refreshItems();
			}
		});
		
		// Installs the look-and-feel settings once the children exist.
		this.updateUI();
	}

	public void setGap(final int gap) {
		this.gap = gap;
	}
	

	@Guarded
	public void setItemSize(@Nullable2 final Dimension value) {
		Preconditions2.assertOnEventThread();
		// An equal value, including null replacing null, returns early with no relayout.
		if (Objects.equals(value, this.itemSize))
			return;
		
		this.itemSize = value;
		final Container container = this;
		for (int i = container.getComponentCount() - 1; i >= 0; --i) {
			final Component comp = container.getComponent(i);
			// Only ToolButtons follow the item size. Separators and ComponentSource components
			// keep their own sizes, and null returns each button to its default preferred size.
			if (comp instanceof ToolButton)
				comp.setPreferredSize(value);
		}
		revalidate();
		repaint();
	}
	
	
	public void setPadding(@NotNull final Insets value) {
		if (Objects.equals(value, this.padding))
			return;
		
		this.padding = value;
		// revalidate lets the parent pick up the new preferred size, since separators count their
		// padding in getPreferredSize.
		revalidate();
		repaint();
	}
	
	
	
	/**
	 * Fills with the tool bar background color if {@link #setOpaque(boolean)} is true.
	 */

	protected void paintComponent(@NotNull final Graphics gr) {
		if (!isOpaque())
			return;
		// The fill uses the look-and-feel's tool bar background colour.
		gr.setColor(UIManager.getColor("ToolBar.background"));
		gr.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public void doLayout() {
		final Insets insets = this.getInsets();
		final int count = this.getComponentCount();
		
		if (orientation == SwingConstants.HORIZONTAL) {
			int x = insets.left;
			final int height = this.getHeight();
			for (int i = 0; i < count; ++i) {
				// The gap goes before every item except the first, so n items get n-1 gaps,
				// matching total in getPreferredSize.
				if (i > 0)
					x += gap;
				final Component comp = this.getComponent(i);
				final Dimension prefSize = comp.getPreferredSize();
				if (comp instanceof JSeparator) {
					x+= padding.left;
					// A separator keeps its preferred width but stretches to the inner height
					// minus the vertical padding.
					final Dimension quasiPrefSize = new Dimension(prefSize.width, height - insets.top - insets.bottom - padding.top - padding.bottom);
					comp.setBounds(x, insets.top+padding.top, quasiPrefSize.width, quasiPrefSize.height);
					x += quasiPrefSize.width + padding.right;
				} else {
					// Other components keep their preferred size and are centred across the
					// strip's height.
					comp.setBounds(x, (height - prefSize.height) / 2, prefSize.width, prefSize.height);
					// Example with zero insets, a gap of 2 and padding of 5: buttons of 24 and 24
					// around a separator of 2 land at 0, 31 and 40, ending at 64.
					x += prefSize.width;
				}
			}
		} else {
			int y = insets.top;
			final int width = this.getWidth();
			for (int i = 0; i < count; ++i) {
				if (i > 0)
					y += gap;
				final Component comp = this.getComponent(i);
				final Dimension prefSize = comp.getPreferredSize();
				if (comp instanceof JSeparator) {
					y+= padding.top;
					final Dimension quasiPrefSize = new Dimension(width - insets.left - insets.right - padding.left - padding.right, prefSize.height);
					comp.setBounds(insets.left+padding.left, y, quasiPrefSize.width, quasiPrefSize.height);
					y += quasiPrefSize.height + padding.bottom;
				} else {
					comp.setBounds((width - prefSize.width) / 2, y, prefSize.width, prefSize.height);
					y += prefSize.height;
				}
				
			}
		}
	}

	
	@NotNull
	public Dimension getMinimumSize() {
		// Minimum and maximum both equal the preferred size, so a layout that honours them keeps
		// the strip at exactly that size.
		return Preconditions2.requireNonNull(getPreferredSize());
	}
	
	@NotNull
	public Dimension getMaximumSize() {
		return Preconditions2.requireNonNull(getPreferredSize());
	}
	
	
	private int computeMaxWidth() {
		int maxWidth = 0;
		for (int i=0,count=this.getComponentCount(); i < count; ++i) {
			final Component comp = this.getComponent(i);
			maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
		}
		return maxWidth;
	}
	
	private int computeMaxHeight() {
		int maxHeight = 0;
		for (int i = 0,count=this.getComponentCount(); i < count; ++i) {
			final Component comp = this.getComponent(i);
			maxHeight = Math.max(maxHeight, comp.getPreferredSize().height);
		}
		return maxHeight;
	}
	
	@Guarded
	@NotNull
	public Dimension getPreferredSize() {
		Preconditions2.assertOnEventThread();
		final Insets insets = this.getInsets();
		final int hExtra = insets.left + insets.right;
		final int vExtra = insets.top + insets.bottom;
		
		final int count = this.getComponentCount();
		// Max guards the empty strip, which gets zero gaps rather than -gap.
		final int total = Math.max(0, count - 1) * gap;
		if (orientation == SwingConstants.HORIZONTAL) {
			int width = hExtra + total;
			// The cross-axis size is the tallest child's preferred size plus the insets;
			// separators count at their preferred size here.
			final int height = vExtra + computeMaxHeight();
			for (int i = 0; i < count; ++i) {
				final Component comp = this.getComponent(i);
				width += comp.getPreferredSize().width;
				if (comp instanceof JSeparator) {
					// Separator padding is added here as it is in doLayout, so the worked example
					// above also reports a width of 64.
					width += padding.left + padding.right;
				}
			}
			return new Dimension(width, height);
		}
		final int width = hExtra + computeMaxWidth();
		int height = vExtra + total;
		for (int i = 0; i < count; ++i) {
			final Component comp = this.getComponent(i);
			height += comp.getPreferredSize().height;
			if (comp instanceof JSeparator) {
				height += padding.top + padding.bottom;
			}
		}
		return new Dimension(width, height);
	}
	
	
	public void addNotify() {
		super.addNotify();
		
		// The first refresh runs straight away, so actions are prepared before the first timer
		// tick.
		refreshItems();
		refreshTimer.start();
	}
	
	public void removeNotify(){
		// The timer is stopped before the strip leaves its hierarchy, so it cannot fire on a
		// detached strip.
		refreshTimer.stop();
		super.removeNotify();
	}

	/**
	 * Updates the state of all items, using an item's own component as context when it has one
	 */
	@Guarded
	public void refreshItems() {
		Preconditions2.assertOnEventThread();
		final ActionContext baseContext = ActionContexts.forComponent(this);
		for (final AppAction action : toolItems) {
			final JComponent owner = action.getPeerComponent();
			// An action whose getPeerComponent is non-null is prepared in a context built from
			// that component; the others share the strip's context.
			final ActionContext ctx = owner!=null ? new ActionContext(owner) : baseContext;
			action.prepare(ctx);
		}
	}
}
