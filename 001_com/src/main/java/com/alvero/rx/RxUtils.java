package com.alvero.rx;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

/**
 * The subscription helpers of {@link ObservableUtils} and {@link Disposables} under the name that
 * the table models and panels use.
 */
public final class RxUtils extends ObservableUtils {
  private RxUtils() {
  }

  /**
   * A null disposable is accepted and passed to disposeQuietly.
   */
  public static void dispose(@Nullable2 Disposable disposable) {
    disposeQuietly(disposable);
  }

  /**
   * Delegates to Disposables.pauseWhileHidden, which ties the observable to the component's
   * visibility.
   */
  public static <T> @NotNull Observable<T> pauseWhileHidden(@NotNull Observable<T> observable, @NotNull JComponent component) {
    return Disposables.pauseWhileHidden(observable, component);
  }
}
