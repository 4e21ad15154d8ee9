/*
 * RxJava predicate that passes only mouse events that MouseEvent.isPopupTrigger reports as
 * popup-menu triggers.
 */
package com.alvero.tree.model;

import io.reactivex.rxjava3.functions.Predicate;

import java.awt.event.MouseEvent;

public final class EventFilter implements Predicate<MouseEvent> {

    public boolean isPopupTrigger(MouseEvent event) {
        return event.isPopupTrigger();
    }

    @Override
    public boolean test(MouseEvent mouseEvent) {
        return isPopupTrigger(mouseEvent);
    }
}
