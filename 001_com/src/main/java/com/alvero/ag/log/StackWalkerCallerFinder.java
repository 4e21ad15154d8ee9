/*
 * Finds a caller by walking the current thread's stack from the innermost frame. A flag turns on
 * at the first frame whose class matches the target name, ignoring case, and the first later frame
 * of another class is returned; null means none was found.
 */
package com.alvero.ag.log;

import com.alvero.support.MutableFlag;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * {@link StackWalker}-based {@link CallerFinder} implementation.
 * Works only for JDK-9 or later.
 * @see StackTraceCallerFinder
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class StackWalkerCallerFinder implements CallerFinder {
    // RETAIN_CLASS_REFERENCE is required for getDeclaringClass, which otherwise throws; findFirst
    // stops the walk at the caller.
    private final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    @Override
    @Nullable public String getCallerClassName(@NotNull String targetClassName) {
        final MutableFlag found = new MutableFlag();
        return walker.walk(stream -> stream
                .map(StackWalker.StackFrame::getDeclaringClass)
                .map(Class::getName)
                .filter(className -> {
                    final boolean matches = targetClassName.equalsIgnoreCase(className);
                    found.setValue(found.getValue() || matches);
                    return found.getValue() && !matches;
                })
                .findFirst()
                .orElse(null));
    }


}
