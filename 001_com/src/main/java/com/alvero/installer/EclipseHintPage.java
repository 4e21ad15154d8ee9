/*
 * Page for the Eclipse plugin that collects no input. It shows one hint label that names the
 * plugin, and its result is always null because the page is typed on Void.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;

import java.awt.Insets;

import javax.swing.JLabel;

final class EclipseHintPage extends Page<Void> {

    public EclipseHintPage(@NotNull Plugin<? super Void> plugin) {
        super(plugin);
        final JLabel hintLabel = SwingUtils.createLabel("Press \"Install Plugin\" and follow the instructions that will be opened in your web browser\n" +
            "to complete " + plugin.getShortName() + " plugin installation.");
        add(hintLabel, new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
        // An empty label anchored NORTHWEST with Fill.BOTH and weights of 1 follows the hint and
        // acts as filler for the rest of the grid.
        add(new JLabel(""), new GridConstraints(0, 1, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    }

    @Override
    protected boolean isInstallable() {
        return false;
    }

    @Nullable2
    protected Void getVoidResult() {
        return null;
    }

    @Override
    @Nullable2
    protected Void getResult() {
        // Void has no instances, so null is the only result this page can return.
        return getVoidResult();
    }
}
