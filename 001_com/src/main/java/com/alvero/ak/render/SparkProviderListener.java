/*
 * Callback for provider changes, with a default that does nothing.
 */
package com.alvero.ak.render;

import org.jetbrains.annotations.NotNull;

public interface SparkProviderListener<ElementType> {
    default void onModelChanged(@NotNull SparkProvider<ElementType> model) {

    }
}
