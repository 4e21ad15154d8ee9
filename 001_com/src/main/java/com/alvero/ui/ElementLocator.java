/*
 * Maps a point in a StyledTextBuilder to the segment under it, returning -1 or null where no
 * segment lies.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public abstract class ElementLocator<UiComponentType, ElementType> implements ElementLookup<UiComponentType, ElementType> {

	@NotNull
	private final StyledTextBuilder listView;

	public ElementLocator(@NotNull StyledTextBuilder listView) {
		this.listView = listView;
	}

	@Override
	@Nullable
	public final Object elementAt(int x, int y) {
		final StyledTextBuilder lv = this.listView;
		final int index = lv.indexAt(x, y);
		return index != -1 ? lv.getElement(index) : null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final int selectableIndexAt(int x, int y) {
		final StyledTextBuilder lv = this.listView;
		final int index = lv.indexAt(x, y);
		if (index == -1) {
			return -1;
		}
		final TextStyle style = lv.getStyle(index);
		// Only segments whose style is clickable count as selectable, the same test
		// ClickableHoverPanel uses for its hand cursor; a null style counts as not clickable.
		return style != null && style.isClickable() ? index : -1;
	}
}
