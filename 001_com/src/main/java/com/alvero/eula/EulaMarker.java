/*
 * Base for EULA gates tied to one directory's marker file. acceptanceFuture completes at once with
 * true when the marker exists, and otherwise hands the pending future to the subclass's
 * requestAcceptance to resolve.
 */
package com.alvero.eula;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public abstract class EulaMarker {
    @NotNull private final File dir;

    public EulaMarker(@NotNull File dir) {
        this.dir = dir;
    }

    public final boolean isAccepted() {
        return EulaFiles.markerFile(dir).exists();
    }

    public final void setAccepted(boolean b) {
        EulaFiles.setAccepted(dir, b);
    }

    @NotNull
    public final Future<Boolean> acceptanceFuture() {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        if (isAccepted()) {
            future.complete(true);
        } else {
            // Only reached when no marker exists; from here the subclass is responsible for
            // completing the future.
            requestAcceptance(future);
        }
        return future;
    }

    protected abstract void requestAcceptance(@NotNull CompletableFuture<Boolean> future);
}
