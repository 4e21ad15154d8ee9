/*
 * Immutable exception count row holding the resolved class name, its string id, the thread, the
 * frame and the count.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;

public class ExceptionRow {
    @NotNull
    public final ClassName classRef;
    final int classNameId;
    public final int threadId;
    public final int frameId;
    public final long count;

    ExceptionRow(@NotNull ClassName className, int nameId, int tid, int methodId, long count) {
        // The thread id must be positive; requirePositive checks it before the value is stored.
        this.threadId = Preconditions2.requirePositive(tid);
        this.classRef = className;
        this.classNameId = nameId;
        this.frameId = methodId;
        this.count = count;
    }
}
