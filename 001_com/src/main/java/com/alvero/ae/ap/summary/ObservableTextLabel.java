/*
 * A JLabel that starts with the Formats.valueOrNone(null) placeholder and is set to the function's
 * result for each ClassSet the observable emits.
 */
package com.alvero.ae.ap.summary;

import com.alvero.annotations.NotNull;
import com.alvero.ui.common.Formats;
import com.alvero.snapshot.ClassSet;
import com.alvero.rx.Schedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

import javax.swing.JLabel;

public final class ObservableTextLabel extends JLabel {
  public ObservableTextLabel(@NotNull Observable<ClassSet> observable, @NotNull Function<ClassSet, String> function) {
    super(Formats.valueOrNone(null));
    final Observable<ClassSet> classSetObservable = observable;
    final Function<ClassSet, String> getText = function;
    // observeOn puts every setText call on the UI scheduler, whatever thread the observable emits
    // on.
    classSetObservable.observeOn(Schedulers.uiScheduler()).subscribe(classSet ->
        this.setText(getText.apply(classSet)));
  }
}
