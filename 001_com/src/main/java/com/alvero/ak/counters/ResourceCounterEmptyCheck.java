/*
 * Decides whether a resource counter series is empty by comparing only its first and last samples.
 * A sample without a resource counter ends in Checks.fail. For example, first open 5 and close 3
 * with last open 5 and close 3 is empty even if values in between differed.
 */
package com.alvero.ak.counters;

import com.alvero.chart.EmptyCheck;
import com.alvero.counters.RecordList;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class ResourceCounterEmptyCheck implements EmptyCheck<CounterRecordProto> {
    @NotNull
    public static final ResourceCounterEmptyCheck INSTANCE = new ResourceCounterEmptyCheck();

    private ResourceCounterEmptyCheck() {}

    /** A series counts as empty when open and close counts did not change between first and last sample. */
    @Override
    public boolean isEmpty(@NotNull RecordList<CounterRecordProto> records) {
        int count = records.getSize();

        // No samples count as empty; a single sample is compared with itself and so is also empty.
        if (count == 0) return true;

        CounterRecordProto first = records.getSample(0);
        if (!first.hasResourceCounter()) {
            Checks.fail();
        }
        long firstOpen = first.getResourceCounter().getOpenCount();
        long firstClose = first.getResourceCounter().getCloseCount();

        CounterRecordProto last = records.getSample(count - 1);
        if (!last.hasResourceCounter()) {
            Checks.fail();
        }
        long lastOpen = last.getResourceCounter().getOpenCount();
        long lastClose = last.getResourceCounter().getCloseCount();

        // Both counts must match: first open 5 close 3 and last open 6 close 3 is not empty.
        return firstOpen == lastOpen && firstClose == lastClose;
    }
}
