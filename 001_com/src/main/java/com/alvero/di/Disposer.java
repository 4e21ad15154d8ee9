/*
 * Tracks disposables and releases them in reverse order of registration. Registering the same
 * object twice, or unregistering one that was never added, hits Checks.fail. So does any register
 * or unregister after dispose has started.
 */
package com.alvero.di;

import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class Disposer {
    @NotNull
    private final ArrayList<Disposable2> disposables = new ArrayList<>();
    /**
     * Set before the disposal loop runs, so registrations attempted from inside a dispose callback
     * hit the failed check.
     */
    private boolean disposed;

    public void register(@NotNull Disposable2 disposable) {
        if (this.disposed) {
            Checks.fail();
        }
        // contains uses equals, so two distinct objects that are equal count as duplicates.
        if (this.disposables.contains(disposable)) {
            Checks.fail();
        }
        this.disposables.add(disposable);
    }

    public void unregister(@NotNull Disposable2 disposable) {
        if (this.disposed) {
            Checks.fail();
        }
        if (!this.disposables.contains(disposable)) {
            Checks.fail();
        }
        this.disposables.remove(disposable);
    }

    public void dispose() {
        // Once set, this flag is never cleared, so this Disposer cannot be reused after dispose.
        this.disposed = true;
        // Dispose in reverse order of registration
        for (int i = this.disposables.size() - 1; i >= 0; i--) {
            // Removed before its callback runs; if dispose throws, the loop stops and the
            // earlier-registered entries stay in the list.
            Disposable2 disposable = this.disposables.remove(i);
            disposable.dispose();
            Log.debug("Disposed " + disposable);
        }
    }
}
