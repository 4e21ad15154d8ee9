/*
 * Visual Studio entry in the installer. It reports the VISUAL_STUDIO type and uses
 * VisualStudioPage, whose result is a Runnable.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Utils;

final class VisualStudioPlugin extends Plugin<Runnable> {

    public VisualStudioPlugin(@NotNull ServiceComponent services) {
        super(services);
    }

    @NotNull
    @Override
    IdeType getIde() {
        return IdeType.VISUAL_STUDIO;
    }

    @Override
    @NotNull
    public Page<Runnable> createPage() {
        return new VisualStudioPage(this);
    }

    @Override
    @NotNull
    Runnable prepareInstall(@Nullable2 Runnable runnable) {
        // The page's installer runs right here, at preparation, rather than later. A null argument
        // fails the precondition before anything runs, and the method returns a Utils.noOpRunnable
        // reference as the deferred step.
        Preconditions2.requireNonNull(runnable);
        runnable.run();
        return Utils::noOpRunnable;
    }
}
