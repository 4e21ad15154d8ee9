/*
 * Eclipse entry in the installer. It reports the ECLIPSE IDE type and supplies the hint page, and
 * its install step ignores the page's null result.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;

final class EclipsePlugin extends Plugin<Void> {
    public EclipsePlugin(@NotNull ServiceComponent services) {
        super(services);
    }

    @NotNull
    @Override
    IdeType getIde() {
        return IdeType.ECLIPSE;
    }

    @Override
    @NotNull
    public Page<Void> createPage() {
        return new EclipseHintPage(this);
    }

    @Override
    @NotNull
    public Runnable prepareInstall(@Nullable2 Void aVoid) {
        // The action is deferred, so nothing is performed until the returned Runnable runs. It
        // then performs the PLUGIN_INSTALL topic with the "complete" anchor.
        return () -> ActionManager.perform(ActionResources.Topic.PLUGIN_INSTALL.withAnchor("complete"));
    }
}
