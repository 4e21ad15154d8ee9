/*
 * A table of counter definitions indexed from 0 to getCount() - 1. Its default methods are built
 * only on getCount and getDefinition.
 */
package com.alvero.ae.counter;

import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.annotations.NotNull;

public interface CounterDefinitionTableApi {
    int getCount();

    @NotNull
    CounterDefinitionRecordProto getDefinition(int i);

    /** The record at index i, that is its definition. */
    @NotNull
    default Object getRecordObject(int i) {
        return getDefinition(i);
    }

    /**
     * A linear scan that returns the first index whose guid equals str, or -1 if there is none.
     */
    default int indexOfGuid(@NotNull String str) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (str.equals(getDefinition(i).getGuid())) {
                return i;
            }
        }
        return -1;
    }
}
