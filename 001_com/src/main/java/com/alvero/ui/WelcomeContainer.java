/*
 * Places the given welcome panel, inside a borderless PanelWrapper, as the single child of a
 * GridBagLayout container.
 */
package com.alvero.ui;

import com.alvero.ui.scroll.PanelWrapper;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class WelcomeContainer extends JPanel
{
    public WelcomeContainer(@NotNull final WelcomePanel welcomePanel)
    {
        super(new GridBagLayout());
        if (welcomePanel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The wrapper, not the welcome panel itself, is the child added here, so the border and
        // constraints apply to it.
        final PanelWrapper wrapper = new PanelWrapper(welcomePanel);
        wrapper.setBorder(BorderFactory.createEmptyBorder());
        add(wrapper, new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
    }
}
