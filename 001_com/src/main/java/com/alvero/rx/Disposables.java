/*
 * Null-tolerant helpers for cancelling futures and disposing RxJava subscriptions, plus factories
 * that wrap a stream in a PausableObservable whose active flag follows a Swing component's
 * visibility. createComponent wraps the database's state stream, hands the wrapper to a producer
 * and then links the produced component's visibility to it. pauseWhileHidden does the same for a
 * stream and component the caller already has. create and bind are aliases of createComponent, and
 * dispose is an alias of disposeQuietly.
 */
package com.alvero.rx;

import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.ui.VisibilityListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.Future;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Disposables
{
    private Disposables()
    {
    }

    public static void cancelFuture(@Nullable Future<?> future, boolean interrupt)
    {
        // Skips futures that are already cancelled; a completed future is still passed to cancel,
        // which has no effect on it.
        if (future != null && !future.isCancelled())
            future.cancel(interrupt);
    }

    public static void disposeQuietly(@Nullable Disposable subscription)
    {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }

    public static void dispose(@Nullable Disposable subscription) { disposeQuietly(subscription); }

    @NotNull
    public static <T extends JComponent> T createComponent(
        @NotNull Database database,
        @NotNull Function<Observable<ProfilingContext>, T> componentProducer)
    {
        PausableObservable<ProfilingContext> contexts = new PausableObservable<>(database.getStates());

        // The producer receives the wrapper before visibility is linked, because linkVisibility
        // needs the finished component to read its showing state.
        T component = componentProducer.apply(contexts);

        linkVisibility(contexts, component);

        return component;
    }

    @NotNull
    public static <T extends JComponent> T create(@NotNull Database database, @NotNull Function<Observable<ProfilingContext>, T> componentProducer) { return createComponent(database, componentProducer); }

    @NotNull
    public static <T extends JComponent> T bind(@NotNull Database database, @NotNull Function<Observable<ProfilingContext>, T> componentProducer) { return createComponent(database, componentProducer); }

    public static <T> Observable<T> pauseWhileHidden(
        @NotNull Observable<T> observable,
        @NotNull JComponent component)
    {
        PausableObservable<T> contexts = new PausableObservable<>(observable);

        linkVisibility(contexts, component);

        return contexts;
    }

    private static void linkVisibility(
        @NotNull PausableObservable<?> contexts,
        @NotNull JComponent component)
    {
        // Seeds the flag from the current state; isShowing is false until the component and all
        // its ancestors are displayed, so a detached component starts inactive.
        contexts.setActive(component.isShowing());

        // The listener instance is not stored; it is built around the component and maps its
        // visible and hidden callbacks to toggling the wrapper.
        new VisibilityListener(component) {

            @Override
            protected void onVisible()
            {
                contexts.setActive(true);
            }

            @Override
            protected void onHidden()
            {
                contexts.setActive(false);
            }
        };
    }
}
