/*
 * Helpers for cancelling and disposing handles and for binding observable streams to Swing
 * components. The create and bind methods wrap a stream in a PausableObservable and tie its flag
 * to the component's visibility, so values pass while the component is showing, and only the
 * latest value is held while it is hidden, to be released when it shows again.
 */
package com.alvero.rx;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.VisibilityListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.Future;
import java.util.function.Function;

import javax.swing.JComponent;

public class ObservableUtils {
    protected ObservableUtils() {
        // NOOP
    }

    /**
     * Skips null and already-cancelled futures; interrupt is passed to cancel as
     * mayInterruptIfRunning.
     */
    public static void cancelFuture(@Nullable2 Future<?> future, boolean interrupt) {
        if (future != null && !future.isCancelled()) {
            future.cancel(interrupt);
        }
    }

    /**
     * Null and already-disposed handles are ignored.
     */
    public static void disposeQuietly(@Nullable2 Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void dispose(@Nullable2 Disposable disposable) { disposeQuietly(disposable); }

    @NotNull
    public static <T extends JComponent> T createFromSource(@NotNull Database source,
            @NotNull Function<Observable<ProfilingSession>, T> observableComponentCreator)
    {
        return createFromObservable(source.observeState(), observableComponentCreator);
    }

    @NotNull
    public static <T extends JComponent> T createFromObservable(@NotNull Observable<ProfilingSession> observable,
            @NotNull Function<Observable<ProfilingSession>, T> observableComponentCreator)
    {
        var wrapper = new PausableObservable<>(observable);
        // The creator gets the wrapper, not the raw stream, so the component only sees values let
        // through by the visibility flag.
        var component = observableComponentCreator.apply(wrapper);
        syncVisibility(wrapper, component);
        return component;
    }

    public static <T> Observable<T> bindObservable(@NotNull Observable<T> observable, @NotNull JComponent component) {
        var wrapper = new PausableObservable<>(observable);
        syncVisibility(wrapper, component);
        return wrapper;
    }

    /** A selection stream bound to the component that shows it: the same as {@link #bindObservable}. */
    public static <T> Observable<T> bindSelection(@NotNull Observable<T> selection, @NotNull JComponent component) {
        return bindObservable(selection, component);
    }

    @NotNull
    public static Observable<ProfilingSession> bindSource(@NotNull Database source, @NotNull JComponent component) {
        return bindObservable(source.observeState(), component);
    }

    private static void syncVisibility(@NotNull PausableObservable<?> observable, @NotNull JComponent component) {
        // The flag starts from isShowing, so a component that is already visible gets values
        // without waiting for a visibility event.
        observable.setPaused(component.isShowing());

        new VisibilityListener(component) {
            @Override
            protected void onVisible() {
                observable.setPaused(true);
            }

            @Override
            protected void onHidden() {
                observable.setPaused(false);
            }
        };
    }
}
