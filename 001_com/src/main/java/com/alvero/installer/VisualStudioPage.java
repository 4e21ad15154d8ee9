/*
 * Page that embeds a VsExtensionPanel filling its grid cell. Each call to getResult asks that
 * panel for an installer Runnable.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.clr.vs.VsExtensionPanel;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;

import java.awt.Insets;

final class VisualStudioPage extends Page<Runnable> {
    /**
     * Package-private so classes in the same package can reach the panel directly.
     */
    final VsExtensionPanel view = new VsExtensionPanel();

    public VisualStudioPage(VisualStudioPlugin plugin) {
        super(plugin);
        add(view, new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    }

    @NotNull
    @Override
    protected Runnable getResult() {
        return getRunnable();
    }

    @NotNull
    protected Runnable getRunnable() {
        return view.createInstaller();
    }
}
