package com.alvero.ae.classlookup;

import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;

import javax.swing.JPanel;

/**
 * findMatches must not return null elements, and its order is the list order. isPreferred picks
 * the initial row.
 */
public interface MatchProvider<E> {
    boolean isPreferred(@NotNull E item);

    @NotNull E[] findMatches(@NotNull Matcher matcher, @NotNull String text, JPanel anchorPanel);
}
