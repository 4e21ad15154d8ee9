/*
 * Abstract maker of records: registerTypes hands name/class pairs to the consumer, and create
 * builds a record from a name, attributes and start time, or returns null.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EventFactory<E extends MeasurableRecord> {
    protected EventFactory() {
    }

    
    public abstract void registerTypes(@NotNull BiConsumer<String, Class<? extends MeasurableRecord>> consumer);

    @Nullable
    public abstract E create(@NotNull String name, @NotNull Attributes attributes, long startTime);

}
