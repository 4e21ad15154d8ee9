/*
 * An Rx predicate that passes only mouse events that are popup triggers and that no other listener
 * has consumed.
 */
package com.alvero.grid;

import io.reactivex.rxjava3.functions.Predicate;

import java.awt.event.MouseEvent;

public final class PopupTriggerFilter implements Predicate<MouseEvent> {
    @Override
    public boolean test(MouseEvent t) {
        return isPopupClick(t);
    }

    public boolean isPopupClick(MouseEvent e) {
        return e.isPopupTrigger() && !e.isConsumed();
    }
}
