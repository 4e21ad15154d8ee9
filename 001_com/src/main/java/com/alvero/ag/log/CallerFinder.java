/*
 * Names the class that called into a given class, or null.
 */
package com.alvero.ag.log;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public interface CallerFinder {
    @Nullable
    String getCallerClassName(@NotNull String targetClassName);
}
