/*
 * Receives the item chosen in the lookup, along with its owner panel.
 */
package com.alvero.ui.lookup;

import javax.swing.JPanel;

public interface LookupListener<E> {

    void lookupElementSelected(JPanel ownerPanel, E element);
}
