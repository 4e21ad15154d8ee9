/*
 * Wraps one optional component beside a close button in a grid-bag layout; clicking the button
 * runs every registered listener in the order they were added. The constructor builds the button
 * once, while setContent can swap the wrapped component at any time, removing the previous one
 * first.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentPanel<T extends JComponent> extends JPanel {

	/**
	 * Listeners run by the close action; duplicates are kept, so a listener added twice runs
	 * twice.
	 */
	@NotNull
	private final ArrayList<Runnable> listeners = new ArrayList<>(2);

	/**
	 * Adds a listener which will be called when the close button is clicked
	 */
	public final void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener which has been called when the close button is clicked
	 */
	public final void removeListener(@NotNull Runnable listener) {
		// Removes only the first equal entry, so a listener added twice needs two calls to be
		// removed fully.
		listeners.remove(listener);
	}

	@Nullable
	private T content;

	public ContentPanel() {
		this(null);
	}

	public ContentPanel(@Nullable T content) {
		super(new GridBagLayout());
		// The listeners field initializer has already run at this point, so the action built by
		// init can capture the list.
		init();
		setContent(content);
	}

	private void init() {
		final AppAction action = new AppAction() {
			{
				setSmallIcon(new CrossIcon(8, ThemeColors.closeIconColor.getColor()));
				setName("Close");
			}

			@Override
			public void perform(@NotNull ActionContext actionContext) {
				// A listener that adds or removes listeners while it runs makes ArrayList.forEach
				// throw ConcurrentModificationException.
				listeners.forEach(Runnable::run);
			}
		};
		final ToolButton button = new ToolButton(action);
		TooltipManager.getInstance().setAnchor(button, LabelPosition.LEFT);
		//noinspection MagicNumber
		add(button, new GridConstraints(
				0, 0,
				1, 1,
				0.0D, 1.0D,
				Anchor.CENTER, Fill.NONE,
				new Insets(DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5))
		));
	}

	@Nullable
	public final T getContent() {
		return content;
	}

	@SuppressWarnings("MagicNumber")
	public final void setContent(@Nullable T newContent) {
		// Passing the current content again removes it and adds it back; passing null only clears
		// the slot.
		if (content != null) {
			remove(content);
		}
		content = newContent;
		if (newContent != null) {
			add(newContent, new GridConstraints(
					1, 0,
					1, 1,
					1.0D, 1.0D,
					Anchor.CENTER, Fill.BOTH,
					new Insets(DpiScale.scale(0.5), 0, DpiScale.scale(0.5), DpiScale.scale(1.0))
			));
		}
	}
}
