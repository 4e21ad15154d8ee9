/*
 * Forwards values from a source to its own subscribers through a BehaviorSubject, gated by a flag.
 * While the flag is true each value goes straight to the subject; while false only the latest
 * value is kept in pendingValue, and switching the flag to true releases it. The lock makes the
 * flag check and pending update atomic with setPaused, and each emission happens after unlocking.
 */
package com.alvero.rx;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.concurrent.locks.ReentrantLock;

public final class PausableObservable<Type> extends MulticastObservable<Type> {
    @NotNull
    private final BehaviorSubject<Type> subject = BehaviorSubject.create();

    @NotNull
    private final ReentrantLock lock = new ReentrantLock();

    private volatile boolean paused;

    @Nullable2
    private volatile Type pendingValue;

    public PausableObservable(@NotNull ObservableSource<Type> source) {
        super();

        // The source is subscribed once, in the constructor, before any observer can subscribe
        // here.
        source.subscribe(new Observer<Type>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                // NOOP
            }

            @Override
            public void onNext(@NotNull Type value) {
                Type sendValue = null;

                lock.lock();
                try {
                    if (paused) {
                        sendValue = value;
                    } else {
                        pendingValue = value;
                    }
                } finally {
                    lock.unlock();
                }

                // Null means the value was held, so nothing is emitted now.
                if (sendValue != null) {
                    subject.onNext(sendValue);
                }
            }

            @Override
            public void onError(@NotNull Throwable exception) {
                // Termination discards any held value, so it is never delivered.
                pendingValue = null;
                subject.onError(exception);
            }

            @Override
            public void onComplete() {
                pendingValue = null;
                subject.onComplete();
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    /** Active matches the flag, which lets values through while true. */
    public void setActive(boolean active) { setPaused(active); }

    public void setPaused(boolean paused) {
        Type sendValue = null;

        lock.lock();
        try {
            // Setting the same flag again emits nothing; only a change from false to true releases
            // a held value.
            if (this.paused == paused) {
                return;
            }
            this.paused = paused;
            if (paused && pendingValue != null) {
                sendValue = pendingValue;
                pendingValue = null;
            }
        } finally {
            lock.unlock();
        }

        if (sendValue != null) {
            subject.onNext(sendValue);
        }
    }

    @Override
    protected void subscribeActual(@NotNull Observer<? super Type> observer) {
        // Late observers get the subject's latest released value first, never a held one.
        subject.subscribe(observer);
    }
}
