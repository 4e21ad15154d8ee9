/*
 * Receives the item picked in a lookup, together with its anchor panel.
 */
package com.alvero.ae.classlookup;

import javax.swing.JPanel;

public interface SelectionHandler<E> {
    void lookupElementSelected(JPanel anchorPanel, E item);
}
