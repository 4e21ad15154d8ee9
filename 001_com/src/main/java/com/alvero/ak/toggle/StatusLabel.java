/*
 * Shows a line of styled text, or a replacement component, in the same content column as the other
 * toggle rows. It hides the content when collapsed but keeps the row's height. The content field
 * is the single component placed by layoutContent, and setContent swaps it and rebuilds the grid.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.StateLabel;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class StatusLabel extends JPanel implements Collapsible {
	private boolean collapsed;

	@NotNull private final StateLabel textArea = new StateLabel();
	/** What the label shows: the text area, or the component given to setContent. */
	@NotNull private JComponent content = textArea;

	public StatusLabel() {
		super(new GridBagLayout());

		setOpaque(false);

		textArea.setFont(FontDerivation.getDefaultFont());

		layoutContent();
	}

	/** Shows the given component in place of the text, at the same insets (the toolbar's centred labels). */
	public void setContent(@NotNull JComponent content) {
		this.content = content;
		// The old content is removed before re-layout, so the grid never holds two components.
		removeAll();
		layoutContent();
		revalidate();
	}

	public void setText(@NotNull String text) {
		// The text is replaced, not appended: the label is reset first, then the string is added
		// with the theme style.
		textArea.reset();
		textArea.append(text, Theme.borderBaseTheme.createBorder());
	}

	@Override
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		content.setVisible(!collapsed);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		TextFieldTheme theme = Theme.borderBaseTheme;
		// The height is computed by hand because GridBagLayout skips the now-invisible content. It
		// is the content height plus the top (thinFocus) and bottom (arcSize) insets from
		// layoutContent, so 16px content with insets 1 and 3 gives 0x20.
		if (collapsed) {
			Dimension textSize = content.getPreferredSize();
			return new Dimension(0, textSize.height + theme.thinFocus + theme.arcSize);
		}

		return super.getPreferredSize();
	}

	private void layoutContent() {
		GridBuilder builder = new GridBuilder(1);
		TextFieldTheme theme = Theme.borderBaseTheme;

		// Weight 1 lets the content take the full remaining width. The left inset padding.left +
		// 32 clears the toggle column and its gap.
		builder.add(content).setTopInset(theme.thinFocus).setLeftInset(theme.padding.left + 16 + 16).setBottomInset(theme.arcSize).setRightInset(theme.padding.right).setWeightX(1);
		builder.layoutInto(this);
	}
}
