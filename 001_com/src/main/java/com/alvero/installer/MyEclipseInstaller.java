/*
 * MyEclipse integration that installs nothing itself: it shows an `EclipseHintPage`, and both its
 * completion and install tasks open the "complete" section of the help page.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;

final class MyEclipseInstaller extends Plugin<Void> {
    public MyEclipseInstaller(@NotNull ServiceComponent component) {
        super(component);
    }

    @NotNull
    @Override
    IdeType getIde() {
        return IdeType.MYECLIPSE;
    }

    @NotNull
    @Override
    public Page<Void> createPage() {
        return new EclipseHintPage(this);
    }

    @NotNull
    public Runnable createCompletionTask(@Nullable2 Void v) {
        return () -> ActionManager.openHelpPage(ActionResources.Help.page.section("complete"));
    }

    @Override
    @NotNull
    public Runnable createInstallTask(@Nullable2 Object object) {
        // The page's choice is cast to `Void`, so only null passes; any other object throws
        // `ClassCastException`.
        return createCompletionTask((Void) object);
    }
}
