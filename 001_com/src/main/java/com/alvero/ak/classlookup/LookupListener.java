/*
 * Receives the chosen item together with the popup's owner panel, which may be null.
 */
package com.alvero.ak.classlookup;

import javax.swing.JPanel;

public interface LookupListener<E> {
    void lookupElementSelected(final JPanel panel, final E item);
}
