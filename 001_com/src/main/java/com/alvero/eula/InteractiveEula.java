/*
 * Asks the user to accept the agreement through a license page, with the marker kept in the
 * application home directory.
 */
package com.alvero.eula;

import com.alvero.di.PathQualifier;
import com.alvero.license.LicenseAgreementPage;
import com.alvero.resource.ResourceLoader;
import com.alvero.util2.EventDispatch;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public final class InteractiveEula extends EulaMarker {
    @NotNull private final ResourceLoader resources;

    @Inject
    public InteractiveEula(@PathQualifier(type = PathQualifier.PathType.APP_HOME) @NotNull File rootDir, @NotNull ResourceLoader resources) {
        super(rootDir);
        this.resources = resources;
    }

    @Override
    protected void requestAcceptance(@NotNull CompletableFuture<Boolean> future) {
        // Registered before the page is shown, so whatever boolean the page completes the future
        // with is written back as the marker, including false, which deletes it.
        future.thenAccept(this::setAccepted);

        EventDispatch.invokeLater(() -> new LicenseAgreementPage(future, resources).show(
                "Acme Java Profiler 2024.9 - Software License Agreement"));
    }
}
