package com.alvero.ae.classlookup;

import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;

import javax.swing.JPanel;

/**
 * findMatches must not return null elements, and its order is the list order. isPreferred picks
 * the initial row.
 */
public interface MatchProvider<E> {
    default boolean isPreferred(@NotNull E item) {
        return acceptsItem(item);
    }

    /** isPreferred under the name the class lookup's finder overrides; the last link throws. */
    default boolean acceptsItem(@NotNull E item) {
        throw new UnsupportedOperationException(getClass().getName() + " picks no initial row");
    }

    @NotNull E[] findMatches(@NotNull Matcher matcher, @NotNull String text, JPanel anchorPanel);
}
