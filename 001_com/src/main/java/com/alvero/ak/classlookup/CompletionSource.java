package com.alvero.ak.classlookup;

import java.util.regex.Matcher;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Source of data with completion.
 */
public interface CompletionSource<E> {
    /**
     * Invoked when the filter text is refreshed, or on Enter while no item is selected.
     *
     * @param pattern   filter pattern (never null)
     * @param localText filter text (never null)
     * @param panel     associated (may be null)
     * @return completion items to show.
     */
    @NotNull
    E[] complete(@NotNull Matcher pattern, @NotNull String localText, JPanel panel);

    /**
     * Invoked on the first refresh to choose the initially selected item.
     *
     * @param item item to check.
     * @return true if <code>item</code> should be selected initially.
     */
    boolean accepts(@NotNull E item);
}
