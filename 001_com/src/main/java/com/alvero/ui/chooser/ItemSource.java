package com.alvero.ui.chooser;

import com.alvero.ae.classlookup.SelectionHandler;

/** Takes the item the user picked in an ItemChooser (the lookup popup's SelectionHandler). */
public interface ItemSource<E> extends SelectionHandler<E> {
}
