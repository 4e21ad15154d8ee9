package com.alvero.rx;

import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Observer;

import static com.alvero.annotations.Preconditions2.requireNonNull;

/**
 * Implementation of RX observable that keeps single value (snapshot) and allows to interact with it directly.
 *
 * @param <Type> type of snapshot value
 */
public final class ObservableValue<Type> extends MulticastObservable<Type> {
    @NotNull
    public static <Type> ObservableValue<Type> of(@NotNull Type value) {
        return new ObservableValue<>(value);
    }

    @NotNull
    private Type value;

    private ObservableValue(@NotNull Type value) {
        super();

        this.value = value;
    }

    @NotNull
    public Type get() {
        // Guards against a null slipping in through set, despite the annotation.
        return requireNonNull(value);
    }

    public void set(@NotNull Type value) {
        this.value = value;
        // Iterates the snapshot taken at this moment; subscribers added during delivery miss this
        // value.
        for (Subscription<Type> subscription : subscribers.get()) {
            subscription.onNext(value);
        }
    }

    /**
     * Sets value into this observable if the new value has a value that is not equal to the one that the
     * wrapper already contains.
     */
    public void setValueIfChanged(@NotNull Type newValue) {
        // Relies on the value type's equals; the current value is always the receiver-side
        // argument.
        if (!newValue.equals(get())) {
            set(newValue);
        }
    }

    @Override
    protected void subscribeActual(@NotNull Observer<? super Type> observer) {
        var subscription = new Subscription<>(this, observer);
        // The observer receives its handle before registration, so it may dispose immediately.
        observer.onSubscribe(subscription);
        addSubscriber(subscription);

        // The subscription may have been disposed before it was added, so remove it again
        if (subscription.isDisposed()) {
            // Without this, a subscription disposed before registration would stay in the array
            // for good, since its dispose already ran.
            removeSubscriber(subscription);
        }
    }
}
