package com.alvero.ag.log;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * {@link CallerFinder} implementation based on the stack trace of a new exception.
 * @see StackWalkerCallerFinder for JDK-9 or later
 */
@SuppressWarnings("CanBeFinal")
public class StackTraceCallerFinder implements CallerFinder {
    @Override
    @Nullable public String getCallerClassName(@NotNull final String targetClassName) {
        boolean found = false;
        // Skips frames until one matches the target class, then returns the next non-matching
        // class. Frames above the first match, including this finder, are ignored.
        for (final StackTraceElement e : new Exception().getStackTrace()) {
            final String className = e.getClassName();
            // Comparison ignores case.
            final boolean matches = targetClassName.equalsIgnoreCase(className);
            found |= matches;
            if (found && !matches) {
                return className;
            }
        }
        return null;
    }
}
