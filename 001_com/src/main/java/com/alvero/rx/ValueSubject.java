/*
 * Observable holding a current non-null value that pushes assignments to subscribers, built on
 * MulticastObservable's subscriber list. set always notifies, while update and setValue notify
 * only when the new value is not equal to the current one. Subscribing delivers no initial value.
 */
package com.alvero.rx;

import io.reactivex.rxjava3.core.Observer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ValueSubject<Type>
    extends MulticastObservable<Type>
{
    @NotNull
    public static <Type> ValueSubject<Type> of(@NotNull Type value)
    {
        return new ValueSubject<>(value);
    }

    @NotNull
    public static <Type> ValueSubject<Type> withValue(@NotNull Type value) { return of(value); }

    @NotNull private Type value;

    private ValueSubject(@NotNull Type value)
    {
        super();
        this.value = value;
    }

    @NotNull
    public Type get()
    {
        return Objects.requireNonNull(this.value);
    }

    public void set(@NotNull Type value)
    {
        this.value = value;

        for (Subscription<Type> subscription : subscribers.get())
            subscription.onNext(value);
    }

    public void setValue(@NotNull Type value) { update(value); }

    public void update(@NotNull Type value)
    {
        // Equality uses equals, so an equal but distinct instance is neither stored nor emitted.
        if (!value.equals(get()))
            set(value);
    }

    @Override
    protected void subscribeActual(@NotNull Observer<? super Type> observer)
    {
        Subscription<Type> subscription = new Subscription<>(this, observer);

        observer.onSubscribe(subscription);

        addSubscription(subscription);

        // The observer may dispose the subscription inside onSubscribe, before it was added, so a
        // subscription added already disposed is removed here at once.
        if (subscription.isDisposed())
            removeSubscription(subscription);
    }
}
