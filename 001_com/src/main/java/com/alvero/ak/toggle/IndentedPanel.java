/*
 * Holds at most one child and places it indented past a 16px column plus a 16px gap, hiding it
 * while collapsed. setChild and setCollapsed keep the child's visibility equal to !collapsed, and
 * doLayout relies on that.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public final class IndentedPanel extends JPanel implements Collapsible {
	@Nullable private JComponent child;

	private boolean collapsed;

	public IndentedPanel() {
		super(null);
		setOpaque(false);
	}

	@Override
	public void setCollapsed(boolean collapsed) {
		if (this.collapsed == collapsed) {
			return;
		}

		this.collapsed = collapsed;
		if (child != null) {
			child.setVisible(!collapsed);
		}

		revalidate();
		repaint();
	}

	@Nullable
	public final JComponent getChild() {
		return child;
	}

	public final void setChild(@Nullable JComponent child) {
		if (Objects.equals(this.child, child)) {
			return;
		}

		if (this.child != null) {
			remove(this.child);
		}
		this.child = child;
		if (this.child != null) {
			// Visibility is set before the child is added, so a child added while collapsed never
			// shows.
			this.child.setVisible(!collapsed);
			add(this.child);
		}
	}

	@Override
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public final Dimension getPreferredSize() {
		if (child == null) {
			return new Dimension();
		}

		Dimension nestedSize = child.getPreferredSize();
		TextFieldTheme theme = Theme.borderBaseTheme;

		// Expanded width is the child's width plus padding.left + 32 + padding.right, while
		// collapsed keeps only padding.left + 16 + padding.right. With paddings of 4 and a 100x20
		// child, this gives 140x20 expanded and 24x20 collapsed. The height is the child's in both
		// states.
		int indented = theme.padding.left + 16;
		if (collapsed) {
			nestedSize.width = indented + theme.padding.right;
		}
		else {
			nestedSize.width += indented + 16 + theme.padding.right;
		}
		return nestedSize;
	}

	@Override
	public final void doLayout() {
		if (child == null) {
			return;
		}

		if (collapsed) {
			if (child.isVisible()) {
				// A visible child while collapsed breaks the invariant kept by setCollapsed and
				// setChild, so it is reported through Checks.fail.
				Checks.fail();
			}
		}
		else {
			Dimension nestedSize = child.getPreferredSize();
			TextFieldTheme theme = Theme.borderBaseTheme;

			// x = padding.left + 32 matches the content column used by StatusLabel and TabWindow,
			// so nested content lines up with them.
			child.setBounds(theme.padding.left + 16 + 16, 0, nestedSize.width, nestedSize.height);
		}
	}
}
