/*
 * Shows one of two registered components, chosen by testing each item from an observable: custom
 * when the predicate holds, regular otherwise. Items are handled on the event queue scheduler, and
 * show is called only when the choice changes. The subscription is disposed in removeNotify, so
 * the switch stops reacting once it is removed from its parent.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Predicate;

import javax.swing.JComponent;

public class PredicateComponentSwitch<T>
  extends PageSwitcher
{
  @NotNull
  private JComponent currentComponent;
  @NotNull
  private final Disposable subscription;
  
  public PredicateComponentSwitch(@NotNull JComponent regular, @NotNull JComponent custom, @NotNull Observable<T> source, @NotNull Predicate<T> cmp)
  {
    register(regular);
    register(custom);
    show(regular);
    this.currentComponent = regular;
    this.subscription = ObservableUtils.bindObservable(source, this).observeOn(EventQueueScheduler.getInstance()).subscribe((t) -> {
      JComponent c = cmp.test(t) ? custom : regular;
      if (c != this.currentComponent)
      {
        show(c);
        this.currentComponent = c;
      }
    });
  }
  
  @Override
  public void removeNotify()
  {
    ObservableUtils.disposeQuietly(this.subscription);
    super.removeNotify();
  }
}
