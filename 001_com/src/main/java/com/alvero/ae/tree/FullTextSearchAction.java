/*
 * Task that shows the given text in a CopyTextPanel titled "Full Text" without splitting. The
 * factory returns null whenever Strings.isEmpty holds for the text, so callers must check before
 * running it.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.ui.CopyTextPanel;

public final class FullTextSearchAction implements Task {
	@NotNull
	private final String text;

	private FullTextSearchAction(@NotNull String text) {
		this.text = text;
	}

	@Override
	public void run() {
		new CopyTextPanel(text, CopyTextPanel.SplitMode.NONE)
			.display("Full Text");
	}

	// FACTORY

	@Nullable2
	public static FullTextSearchAction of(@Nullable2 String text) {
		return Strings.isEmpty(text)
			? null
			: new FullTextSearchAction(text);
	}
}
