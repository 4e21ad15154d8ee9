/*
 * Collects Disposable2 callbacks and runs each one once, newest first, when dispose is called.
 * Through Preconditions, add and remove reject calls after disposal, a duplicate add and the
 * removal of an absent entry. register and addDisposeListener simply delegate to add. A failing
 * callback is logged and does not stop the others.
 */
package com.alvero.ag.disposal;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DisposableContainer {
    @NotNull
    private final ArrayList<Disposable2> disposables = new ArrayList<>();
    @NotNull
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    public void add(@NotNull Disposable2 disposable) {
        Preconditions.requireFalse(disposed.get());
        Preconditions.requireFalse(disposables.contains(disposable));
        disposables.add(disposable);
    }

    public void register(@NotNull Disposable2 disposable) {
        add(disposable);
    }

    public void addDisposeListener(@NotNull Disposable2 listener) {
        add(listener);
    }

    public void remove(@NotNull Disposable2 disposable) {
        Preconditions.requireFalse(disposed.get());
        Preconditions.requireTrue(disposables.contains(disposable));
        disposables.remove(disposable);
    }

    public boolean isDisposed() {
        return disposed.get();
    }

    public void dispose() {
        // getAndSet lets only the first caller run the callbacks; later calls return at once.
        boolean wasDisposed = disposed.getAndSet(true);
        if (wasDisposed) {
            return;
        }
        // dispose in reverse order of registration
        Throwable failure = null;
        for (int index = disposables.size() - 1; index >= 0; --index) {
            // Removing from the end empties the list as the loop goes, so nothing remains
            // registered afterwards.
            Disposable2 d = disposables.remove(index);
            Logger2.info("Start disposing; " + d);
            try {
                d.dispose();
                Logger2.info("Finish disposing; " + d);
            } catch (Throwable e) {
                Logger2.error("Cannot dispose; d=" + d, e);
                // A failure does not stop the loop; the first one is rethrown after every item
                // has been disposed.
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            // The first failure becomes the cause of a new RuntimeException, and later failures
            // are only logged.
            throw new RuntimeException(failure);
        }
    }
}
