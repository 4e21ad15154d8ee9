/*
 * Base for observables that push values straight to their current subscribers without buffering.
 * The subscriber list is a copy-on-write array in an AtomicReference: additions and removals build
 * a new array and retry compareAndSet until no other thread swapped it first, so a reader holding
 * the array keeps a stable snapshot. Each Subscription is an AtomicBoolean whose true state means
 * disposed; disposing it removes it from its observable and drops its references.
 */
package com.alvero.rx;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static com.alvero.annotations.Preconditions2.requireNonNull;

/**
 * Implements basic observable that allows to subscribe to it directly without any buffering.
 *
 * @param <Type> type of observable values
 */
public abstract class MulticastObservable<Type> extends Observable<Type> {
    /**
     * Shared empty array; removeSubscriber swaps it back in when the last subscriber leaves and
     * returns at once while it is current.
     */
    @NotNull
    private static final Subscription[] NO_SUBSCRIBERS = new Subscription[0];

    @NotNull
    @SuppressWarnings("unchecked")
    protected final AtomicReference<Subscription<Type>[]> subscribers = new AtomicReference<>(NO_SUBSCRIBERS);

    /**
     * These two only delegate to addSubscriber and removeSubscriber.
     */
    protected void addSubscription(@NotNull Subscription<Type> subscriber) { addSubscriber(subscriber); }

    protected void removeSubscription(@NotNull Subscription<Type> subscriber) { removeSubscriber(subscriber); }

    /**
     * Adds specified listener to the list of subscribers.
     *
     * @param subscriber subscriber to add
     */
    protected void addSubscriber(@NotNull Subscription<Type> subscriber) {
        Subscription<Type>[] array;
        do {
            array = subscribers.get();
            int size = array.length;
            @SuppressWarnings("unchecked")
            Subscription<Type>[] newArray = new Subscription[size + 1];
            System.arraycopy(array, 0, newArray, 0, size);
            newArray[size] = subscriber;
            if (subscribers.compareAndSet(array, newArray)) {
                return;
            }
        } while (true);
    }

    @SuppressWarnings("unchecked")
    protected void removeSubscriber(@NotNull Subscription<Type> subscriber) {
        Subscription<Type>[] array;
        Subscription<Type>[] current;
        do {
            current = subscribers.get();
            if (current == NO_SUBSCRIBERS) {
                return;
            }

            // Matches by identity and removes only the first match; an unknown subscriber leaves
            // the array unchanged.
            int index = -1, size = current.length;
            for (int i = 0; i < size; i++) {
                if (current[i] == subscriber) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }

            if (size == 1) {
                array = NO_SUBSCRIBERS;
            } else {
                Subscription<Type>[] temp = new Subscription[size - 1];
                array = temp;
                // Copies around the removed slot: with size 3 and index 1, element 0 stays and
                // element 2 moves to index 1.
                System.arraycopy(current, 0, array, 0, index);
                System.arraycopy(current, index + 1, array, index, size - index - 1);
            }
        } while (!subscribers.compareAndSet(current, array));
    }

    protected static final class Subscription<Type> extends AtomicBoolean implements Disposable {
        @Nullable2
        private MulticastObservable<Type> relay;

        @Nullable2
        private Observer<? super Type> observer;

        public Subscription(@NotNull MulticastObservable<Type> relay, @NotNull Observer<? super Type> observer) {
            super();

            this.relay = relay;
            this.observer = observer;
        }

        public void onNext(@NotNull Type value) {
            // Values arriving after disposal are dropped.
            if (!get()) {
                requireNonNull(observer).onNext(value);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // compareAndSet lets only the first dispose call remove the subscription and clear its
            // references.
            if (compareAndSet(false, true)) {
                requireNonNull(relay).removeSubscriber(this);
                relay = null;
                observer = null;
            }
        }
    }
}
