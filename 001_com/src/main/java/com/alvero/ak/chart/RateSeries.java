/*
 * Derives a series from a base series. At each index it takes the step change of the base values
 * and the step change of the data source values, and lets the subclass combine them in
 * computeDelta. It copies the base's axis, colour, legend text and stroke. setDataSource passes
 * the source to the base too, so both read the same data.
 */
package com.alvero.ak.chart;

import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public abstract class RateSeries<RecordType>
        extends Series<RecordType> {
    @NotNull
    private final Series<RecordType> baseSeries;

    protected RateSeries(@NotNull Series<RecordType> paramSeries) {
        super(paramSeries.axis, paramSeries.color, paramSeries.legendText);
        this.baseSeries = paramSeries;
        setStroke(paramSeries.getStroke());
    }

    protected abstract long computeDelta(long paramLong1, long paramLong2);

    @Override
    public final void setDataSource(@NotNull TimeSeries<RecordType> paramTimeSeries) {
        super.setDataSource(paramTimeSeries);
        this.baseSeries.setDataSource(paramTimeSeries);
    }

    @Override
    public long getValueAt(int paramInt) {
        if (paramInt < 0)
            Checks.fail();
        if (paramInt == 0)
            return 0L;
        int i = paramInt - 1;
        // A decreasing base value gives no rate
        long l1 = this.baseSeries.getValueAt(paramInt) - this.baseSeries.getValueAt(i);
        // For example, base values 7 then 4 give -3, so the result is 0 and computeDelta is not
        // called.
        if (l1 < 0L)
            return 0L;
        if (this.dataSource == null)
            Checks.fail();
        long l2 = this.dataSource.getValueAt(paramInt) - this.dataSource.getValueAt(i);
        return computeDelta(l1, l2);
    }
}
