/*
 * Decides whether a list of counter records counts as empty for charting by comparing the call
 * counts of its first and last samples.
 */
package com.alvero.ak.counters;

import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.chart.EmptyCheck;
import com.alvero.counters.RecordList;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class CallCounterEmptiness implements EmptyCheck<CounterRecordProto> {
    @NotNull public static CallCounterEmptiness INSTANCE = new CallCounterEmptiness();

    private CallCounterEmptiness() {
    }

    @Override
    public boolean isEmpty(@NotNull RecordList<CounterRecordProto> samples) {
        if (samples == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int size = samples.getSize();
        // A list with no samples is empty. Otherwise only the two endpoints are read: first and
        // last counts of 5 and 5 give empty, while 5 and 9 give not empty, whatever the samples in
        // between hold.
        if (size == 0) {
            return true;
        }
        CounterRecordProto first = samples.getSample(0);
        if (!first.hasCallCounter()) {
            Checks.assertionFailed();
        }
        long count = first.getCallCounter().getCount();
        CounterRecordProto last = samples.getSample(size - 1);
        if (!last.hasCallCounter()) {
            Checks.assertionFailed();
        }
        return count == last.getCallCounter().getCount();
    }
}
