/*
 * A transparent panel holding only a full-width separator line, with gaps above and below taken
 * from the theme. Collapsing leaves it unchanged.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Padding;
import com.alvero.util2.Checks;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class EmptyStatus extends JPanel implements Collapsible {
	@NotNull private final Padding separator = new Padding();

	public EmptyStatus() {
		super(new GridBagLayout());

		setOpaque(false);

		TextFieldTheme theme = Theme.borderBaseTheme;
		separator.setColor(theme.selectionColors);

		GridBuilder builder = new GridBuilder();
		// The separator gets iconGap above it and iconInset below it. setSeparatorTopInset later
		// overrides only the top gap.
		builder.addWide(separator).setTopInset(theme.iconGap).setBottomInset(theme.iconInset);
		builder.layoutInto(this);
	}

	public void setSeparatorTopInset(int topInset) {
		if (topInset < 0) {
			Checks.fail();
		}

		// GridBagLayout.getConstraints returns a copy, so the edited constraints must be set back
		// before revalidating for the new top inset to take effect.
		GridBagLayout layout = (GridBagLayout) getLayout();
		GridBagConstraints layoutConstraints = layout.getConstraints(separator);
		layoutConstraints.insets.top = topInset;
		layout.setConstraints(separator, layoutConstraints);

		revalidate();
		repaint();
	}

	@Override
	public void setCollapsed(boolean collapsed) {
	}
}
