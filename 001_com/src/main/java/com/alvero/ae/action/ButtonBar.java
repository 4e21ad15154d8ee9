/*
 * Turns the non-separator actions of a flattened action group into a row or column of JButtons.
 * The buttons are added as children in the same order as the items list, so child i always belongs
 * to items[i]. Both doLayout and getPreferredSize get their sizes from measureItems. doLayout then
 * packs the buttons against the right edge (horizontal) or the top edge (vertical), or centres
 * them. Arrow keys move focus between buttons with wrap-around, and while the bar is displayable a
 * repeating timer re-prepares every action against this bar's context.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.tooltip.TooltipManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A container exposing a set of {@link AppAction}s as choosable buttons.
 */
public final class ButtonBar extends JPanel {
	private final int orientation; // SwingConstants.HORIZONTAL or SwingConstants.VERTICAL
	
	/**
	 * Read only by doLayout, to choose between centred and edge placement.
	 */
	private boolean centered;
	
	/**
	 * Fires every 250 ms and calls refreshItems, despite its name; it runs only between addNotify
	 * and removeNotify.
	 */
	@NotNull private final Timer relayoutTimer;
	
	/**
	 * Holds the non-separator actions in group order. Index i matches child component i, and
	 * measureItems and doLayout rely on that match.
	 */
	@NotNull private final ArrayList<AppAction> items;
	/**
	 * Backs findButton and getButton; it holds one entry per non-separator action.
	 */
	@NotNull private final HashMap<AppAction, JButton> buttonsByItem;
	
	
	public ButtonBar(@NotNull final ActionGroup actionGroup, final int orientation) {
		// With no layout manager, doLayout places every button itself.
		super(null);
		if (orientation!=SwingConstants.HORIZONTAL && orientation!=SwingConstants.VERTICAL)
			throw new UnexpectedValueException(orientation);
		this.orientation = orientation;
		
		final AppAction[] flattenedItems =
		  MenuUtils.collectAll(actionGroup).toArray(new AppAction[0]);

		items = new ArrayList<>(flattenedItems.length);
		buttonsByItem = new HashMap<>(flattenedItems.length);
		
		final FocusMover prevFocuser = new FocusMover(-1),
		                 nextFocuser = new FocusMover(+1);
		
		for (int i = 0; i < flattenedItems.length; ++i) {
			final AppAction action = flattenedItems[i];
			// Separators get neither an item nor a button, which keeps items and children aligned
			// index for index.
			if (action.getType()==AppAction.ActionType.SEPARATOR) continue;
			
			items.add(action);

			final JButton button = new JButton(action){
				final protected void fireActionPerformed(ActionEvent e) {
					// ignore actions while the button is not on screen
					if (!isShowing()) return;
					try {
						super.fireActionPerformed(e);
					} finally {
						// Because this runs in finally, the model is disarmed even when the action
						// throws, so the button is not left armed.
						getModel().setArmed(false); // disarm afterwards
					}
				}
			};
			action.setPeer(button);
			button.setDisplayedMnemonicIndex(action.getSwingMnemonicIndex());
			TooltipManager.getInstance().setText(button, action.getDescription());
			// Only the arrow keys along the bar's axis move focus, and only while this button
			// itself has focus.
			if (this.orientation==SwingConstants.HORIZONTAL) {
				button.registerKeyboardAction(prevFocuser, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  0), JComponent.WHEN_FOCUSED);
				button.registerKeyboardAction(nextFocuser, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_FOCUSED);
			} else {
				button.registerKeyboardAction(prevFocuser, KeyStroke.getKeyStroke(KeyEvent.VK_UP,   0), JComponent.WHEN_FOCUSED);
				button.registerKeyboardAction(nextFocuser, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
			}
			// A non-focusable button is skipped by Tab, but FocusMover still counts it as a
			// neighbour.
			if (!action.isFocusable())
				button.setFocusable(false);

			add(button);
			buttonsByItem.put(action, button);
		}
		
		// Swing timers repeat by default, so the actions are re-prepared until removeNotify stops
		// the timer.
		relayoutTimer = new javax.swing.Timer(250, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshItems();
			}
		});
	}
	
	

	/**
	 * Sets whether buttons should be centered, or aligned to the right (horizontal) or top (vertical) edge.
	 */
	public final void setCentered(final boolean centered) {
		this.centered = centered;
	}
	
	@Nullable2
	public JButton findButton(@Nullable2 final AppAction action) {
		return buttonsByItem.get(action);
	}
	
	@NotNull
	public JButton getButton(@NotNull final AppAction action) {
		// Unlike findButton, an action without a button here counts as a broken precondition.
		return Preconditions2.requireNonNull(findButton(action));
	}
	
	
	
	
	private int getGap() {
		// Vertical bars use half of the DPI-scaled gap.
		return orientation==SwingConstants.HORIZONTAL ? 
		  DpiScale.metrics.gap :
		  DpiScale.metrics.gap / 2;
	}
	
	
	
	/**
	 * Fills the list with the size of every item; items that are not own-sized share the largest extent.
	 */
	private void measureItems(@NotNull final ArrayList<Dimension> out) {
		// The caller must pass an empty list. It receives one Dimension per item, in item order,
		// and each Dimension comes straight from the button's getPreferredSize.
		Preconditions2.requireEmpty(out);
		if (orientation == SwingConstants.HORIZONTAL) {
			int maxW = 0, maxH = 0;
			// Example: widths 60 and 80 on normal items plus 30 on an own-sized item, with heights
			// 20, 24 and 22, give maxW 80 and maxH 24.
			for (int i = 0; i < items.size(); ++i) {
				final AppAction action= items.get(i);
				final Dimension prefSize = getComponent(i).getPreferredSize();
				out.add(prefSize);
				if (!action.isOwnSized())
					maxW = Math.max(maxW, prefSize.width);
				maxH = Math.max(maxH, prefSize.height);
			}
			// The second pass gives that example 80x24, 80x24 and 30x24: own-sized items keep
			// their width, and every item takes the shared height.
			for (int i = items.size() - 1; i >= 0; --i) {
				final AppAction action= items.get(i);
				final Dimension itemSize = out.get(i);
				if (!action.isOwnSized()) itemSize.width = maxW;
				itemSize.height = maxH;
			}
		} else {
			// Mirrors the horizontal case: normal items share the tallest height, and every item
			// takes the widest width.
			int maxW = 0, maxH = 0;
			for (int i = 0; i < items.size(); ++i) {
				final AppAction action= items.get(i);
				final Dimension prefSize = getComponent(i).getPreferredSize();
				out.add(prefSize);
				if (!action.isOwnSized())
					maxH = Math.max(maxH, prefSize.height);
				maxW = Math.max(maxW, prefSize.width);
			}
			for (int i = items.size() - 1; i >= 0; --i) {
				final AppAction action= items.get(i);
				final Dimension itemSize = out.get(i);
				
				if (!action.isOwnSized()) itemSize.height = maxH;
				itemSize.width = maxW;
			}
		}
		Preconditions2.requireEqual(out.size(), items.size());
	}

	@NotNull
	public Dimension getMinimumSize() {
		// The bar never reports a minimum smaller than its preferred size.
		return Preconditions2.requireNonNull(getPreferredSize());
	}
	
	@NotNull
	public Dimension getPreferredSize() {
  final ArrayList/*<Dimension>*/ itemSizes = new ArrayList(items.size());
		measureItems(itemSizes);
		
		int w = 0, h = 0;
		if (orientation == SwingConstants.HORIZONTAL) {
			for (int i = itemSizes.size() - 1; i >= 0; --i)
				w += ((Dimension)itemSizes.get(i)).width;
			if (!itemSizes.isEmpty()) {
				// Three items of widths 80, 80 and 30 need 190 plus two gaps, and an empty bar
				// stays 0x0.
				w += getGap() * (itemSizes.size() - 1);
				// measureItems gave all items the same height, so the first item's height stands
				// for the whole row.
				h = ((Dimension)itemSizes.getFirst()).height;
			}
		} else {
			for (int i = itemSizes.size() - 1; i >= 0; --i)
				h += ((Dimension)itemSizes.get(i)).height;
			if (!itemSizes.isEmpty()) {
				h += getGap() * (itemSizes.size() - 1);
				w = ((Dimension)itemSizes.getFirst()).width;
			}
		}
		return new Dimension(w, h);
	}
	
	public void doLayout() {
		final ArrayList/*<Dimension>*/ sizes = new ArrayList(items.size());
		measureItems(sizes);
		
		if (orientation==SwingConstants.HORIZONTAL) {
				int x;
				// x is the right edge of a centred block. For a width of 400 and a preferred width
				// of 200, x is 300, so the buttons span 100 to 300.
				if (centered)
					x = (getWidth() + getPreferredSize().width) / 2;
				else
					x = getWidth(); // at right
				// Buttons are placed right to left, each ending where the previous one began minus
				// the gap, so the last item sits at the edge. The cast holds because the
				// constructor adds only JButtons.
				for (int i = getComponentCount() - 1; i >= 0; --i) {
					final JButton b = (JButton)getComponent(i);
					final Dimension sz = (Dimension)sizes.get(i);
					b.setBounds(x - sz.width, 0, sz.width, sz.height);
					x -= sz.width + getGap();
				}
		} else {
				int y;
				// Subtracting gives the top of the centred column; placement then runs top-down
				// from y.
				if (centered)
					y = (getHeight() - getPreferredSize().height) / 2;
				else
					y = 0;
				for (int i = 0; i < getComponentCount(); ++i) {
					final JButton b = (JButton)getComponent(i);
					final Dimension sz = (Dimension)sizes.get(i);
					b.setBounds(0, y, sz.width, sz.height);
					y += sz.height + getGap();
				}
		}
	}

	
	
	
	public void addNotify() {
		super.addNotify();
		// The timer starts only once the bar is displayable, so refreshes run only while the bar
		// is in a displayed hierarchy.
		relayoutTimer.start();
	}
	
	public void removeNotify() {
		// Stopping before super.removeNotify ends refreshes as the bar leaves its hierarchy.
		relayoutTimer.stop();
		super.removeNotify();
	}
	
	
	/**
	 * Updates the state of all items from the context of this bar
	 */
	public final void refreshItems() {
		// One context, resolved from this bar, is shared by every item in the pass.
		final ActionContext context= ActionContexts.forComponent(this);
		for (int i= items.size() - 1; i >= 0; --i) {
			final AppAction item= items.get(i);
			item.prepare(context);
		}
	}

	
	private final class FocusMover implements ActionListener {
		/**
		 * Positive to move right or down (depending on the orientation)
		 */
		private final int step;
		
		public FocusMover(final int step) {
			// Only single steps are allowed: -1 moves left or up, +1 moves right or down.
			Preconditions2.requireTrue(step == -1  ||  step == +1);
			this.step = step;
		}
		
		public void actionPerformed(final ActionEvent event) {
			final int buttonCount= ButtonBar.this.getComponentCount();
			// The loop finds the button that currently owns focus; if none has it, nothing
			// happens.
			for (int i = buttonCount - 1; i >= 0; --i) {
				if (!ButtonBar.this.getComponent(i).isFocusOwner()) continue;
				SwingUtils2.focusComponent(
				  ButtonBar.this.getComponent((i + step + buttonCount) % buttonCount));
				return;
			}
		}
	};
}
