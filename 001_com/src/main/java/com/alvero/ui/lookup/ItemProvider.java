/*
 * Supplies items that match a query and decides which items may be preselected.
 */
package com.alvero.ui.lookup;

import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;

import javax.swing.JPanel;

public interface ItemProvider<E> {

    @NotNull
    E[] match(@NotNull Matcher matcher, @NotNull String query, JPanel ownerPanel);

    boolean accept(@NotNull E value);
}
