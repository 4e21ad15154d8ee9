/*
 * Panel that stacks an optional main component above an optional footer using a BorderLayout, with
 * the top component filling the center and the bottom one placed south. Each setter swaps out the
 * previously held child, so each slot holds at most one component. The panel paints no background
 * of its own.
 */
package com.alvero.ui.drag;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public final class HeaderFooterPanel extends JPanel
{
	private @Nullable JComponent topComponent, bottomComponent;

	public HeaderFooterPanel ()
	{
		super(new BorderLayout());
	}

	@Nullable
	JComponent getTopComponent ()
	{
		return topComponent;
	}

	/**
	 * Removes the previous top child before adding the new one, so repeated calls never leave two
	 * children in the center; passing null just clears the slot.
	 */
	public void setTopComponent (final @Nullable JComponent nextSibling)
	{
		if (topComponent != null) remove(topComponent);
		if (nextSibling != null) add(nextSibling, BorderLayout.CENTER);
		topComponent = nextSibling;
		setOpaque(true);
	}

	@Override
	protected void paintComponent (final Graphics g)
	{
		// Nop.
	}

	public @Nullable JComponent getBottomComponent ()
	{
		return bottomComponent;
	}

	/**
	 * Same swap rule as the top slot, but the child goes to the south edge.
	 */
	public void setBottomComponent (final @Nullable JComponent bottomComponent)
	{
		if (this.bottomComponent != null) remove(this.bottomComponent);
		if (bottomComponent != null) add(bottomComponent, BorderLayout.SOUTH);
		this.bottomComponent = bottomComponent;
	}

	/**
	 * Only the held children are revalidated and repainted, not this panel itself.
	 */
	public void revalidateAndRepaint ()
	{
		if (topComponent != null)
		{
			topComponent.revalidate();
			topComponent.repaint();
		}
		if (bottomComponent != null)
		{
			bottomComponent.revalidate();
			bottomComponent.repaint();
		}
	}
}
