package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;

public final class ValueColumn<T> {
    @NotNull public final ValueScope scope;
    @NotNull public final ExclusiveTime source;
    @NotNull public final LongGetter<T> getter;
    @NotNull public final LongSetter<T> setter;
    /**
     * Stays -1 until a value is stored, so that state can be told apart from a stored zero.
     */
    public long lastValue = -1;

    public ValueColumn(@NotNull ValueScope scope, @NotNull ExclusiveTime source, @NotNull LongGetter<T> getter, @NotNull LongSetter<T> setter) {
        this.scope = scope;
        this.source = source;
        this.getter = getter;
        this.setter = setter;
    }
}
