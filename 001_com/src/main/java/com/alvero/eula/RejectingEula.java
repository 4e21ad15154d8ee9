/*
 * Non-interactive gate for a marker directory: when no marker exists, acceptanceFuture throws
 * instead of returning a pending future, and the message tells the user how to accept.
 */
package com.alvero.eula;

import com.alvero.support.StringUtils;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class RejectingEula extends EulaMarker {
    public RejectingEula(@NotNull File dir) {
        super(dir);
    }

    @Override
    protected void requestAcceptance(@NotNull CompletableFuture<Boolean> future) {
        throw new RuntimeException("EULA is not accepted."
                + " Please accept EULA from the profiler UI, or by specifying command line option " + StringUtils.quote("-accept-eula") + ".");
    }
}
