/*
 * Decides whether an axis of counter records shows no activity by comparing the call counts of its
 * first and last records; records in between are not read.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.ae.chart.EmptyChecker;
import com.alvero.ae.counter.Axis;

public class CounterEmptyCheck implements EmptyChecker<CounterRecordProto> {

    /**
     * The constructor is private, so this field is the way to get a checker.
     */
    public static @NotNull CounterEmptyCheck INSTANCE = new CounterEmptyCheck();

    private CounterEmptyCheck() {}

    // Empty when the call count did not change between the first and the last record
    @Override
    public boolean isEmpty(@NotNull Axis<CounterRecordProto> axis) {
        int size = axis.size();
        if (size == 0) {
            return true;
        }
        CounterRecordProto r = axis.get(0);
        // Both end records must carry a call counter, otherwise Preconditions2 rejects them.
        Preconditions2.requireTrue(r.hasCallCounter());
        long value = r.getCallCounter().getCount();
        r = axis.get(size - 1);
        Preconditions2.requireTrue(r.hasCallCounter());
        return value == (r.getCallCounter()).getCount();
    }
}
