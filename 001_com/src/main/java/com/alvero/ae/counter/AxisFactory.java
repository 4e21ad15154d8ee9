/*
 * Static helpers for sample axes and counter charts, with four kinds of use. Binary searches find
 * sample indexes by end time on any Axis, and fixed empty instances stand in for an axis or a
 * definition table. SeriesBuilder and ValueFunction factories turn counter definitions and records
 * into chart values. Label functions take a ProfilingSession and a SampleSource, read the
 * session's samples and format a summary, mostly from the last sample. Counter units are mapped to
 * view modes and value formatters, and counter definition paths are turned into display names.
 */
package com.alvero.ae.counter;

import com.google.protobuf.ProtocolStringList;
import com.alvero.ui.chart.format.ByteFormat;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.ui.chart.format.CountFormat;
import com.alvero.ui.chart.format.PercentFormat;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.ae.chart.SampleSource;
import com.alvero.ae.chart.ViewMode;
import com.alvero.ae.chart.ValueFunction;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.columns.AbsoluteValueEmptyCheck;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.AbsoluteValueCounterProto;
import com.alvero.protocol.generated.CallCounterProto;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.Duration;
import com.alvero.protocol.generated.MemoryPoolCounterProto;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;

import java.util.function.BiFunction;
import java.util.function.IntSupplier;
import java.util.function.ToLongFunction;

public final class AxisFactory {
    public static final long DEFAULT_INTERVAL = 10000;
    public static final float DEFAULT_RATIO = 0.03f;

    @NotNull
    public static String PATH_SEPARATOR = " → ";

    /**
     * Shared table with no definitions, returned by emptyDefinitionList. Its count is 0, so a
     * caller that respects getCount never reaches getDefinition, which throws for every index.
     */
    @NotNull
    private static final CounterDefinitionTableApi EMPTY_DEFINITIONS = new CounterDefinitionTableApi() {
        @Override // com.alvero.ae.counter.CounterDefinitionTableApi
        public int getCount() {
            return 0;
        }

        @Override // com.alvero.ae.counter.CounterDefinitionTableApi
        @NotNull
        public CounterDefinitionRecordProto getDefinition(int n) {
            throw new IndexOutOfBoundsException();
        }
    };

    /**
     * Shared axis with no samples, handed out under any element type by emptySampleList. Its size
     * is 0 and every accessor throws, so no element is ever read from it.
     */
    @NotNull
    private static final Axis<?> EMPTY_SAMPLES = new Axis<Object>() {
        @Override // com.alvero.ae.counter.Axis
        public int size() {
            return 0;
        }

        @Override // com.alvero.ae.counter.Axis
        @NotNull
        public Object get(int n) {
            throw new IndexOutOfBoundsException();
        }

        @Override // com.alvero.ae.counter.Axis
        public long getStartTime(int n) {
            throw new IndexOutOfBoundsException();
        }

        @Override // com.alvero.ae.counter.Axis
        public long getEndTime(int n) {
            throw new IndexOutOfBoundsException();
        }
    };

    /**
     * Builds an interval from the start time of the first sample to the start time of the last
     * one. For samples in time order this spans the whole axis. An empty axis yields
     * Interval.empty() instead of reading index 0.
     */
    @NotNull
    public static Interval rangeOf(@NotNull Axis<?> timedList) {
        int size = timedList.size();
        if (size == 0) {
            Interval empty = Interval.empty();
            return empty;
        }
        Interval create = Interval.of(timedList.getStartTime(0), timedList.getStartTime(size - 1));
        return create;
    }

    // Binary search for the sample whose end time is closest to the given time.
    public static int findNearestIndex(@NotNull Axis<?> timedList, long j) {
        // Holds the last index, and later the upper bound of the search. A value of -1 means the
        // axis is empty, which is reported as -1.
        int size = timedList.size() - 1;
        if (size == -1) {
            return -1;
        }
        int i = 0;
        // Clamps times outside the axis to the first or last index. After these two checks, j lies
        // strictly between the first and last end times, so both bounds used after the loop are
        // valid indexes.
        if (j <= timedList.getEndTime(0)) {
            return 0;
        }
        if (timedList.getEndTime(size) <= j) {
            return size;
        }
        // A standard binary search over end times in ascending order. It returns at once on an
        // exact match. Otherwise it ends with i == size + 1, where i is the first sample after j
        // and size is the last sample before it.
        while (i <= size) {
            int i2 = (i + size) >>> 1;
            long endTime = timedList.getEndTime(i2);
            if (endTime < j) {
                i = i2 + 1;
            } else if (endTime > j) {
                size = i2 - 1;
            } else {
                return i2;
            }
        }
        // Picks whichever neighbour's end time is closer to j, and a tie goes to the later sample
        // i. Example: end times [10, 20, 30] and j = 24 end the loop with i = 2 and size = 1. The
        // distances are 6 and 4, so index 1 is returned.
        return Math.abs(j - timedList.getEndTime(i)) <= Math.abs(j - timedList.getEndTime(size)) ? i : size;
    }

    public static int findIndex(@NotNull Axis<?> timedList, long j) { return findNearestIndex(timedList, j); }

    public static int indexAt(@NotNull Axis<?> timedList, long j) { return findNearestIndex(timedList, j); }

    /**
     * Starts from the nearest sample and steps one forward if that sample ends before j. Example:
     * end times [10, 20, 30] and j = 24 give nearest index 1, whose end time 20 is below 24, so
     * the result is 2. If j is after the last end time, there is no later sample and the result is
     * -1, as it is for an empty axis.
     */
    public static int findIndexAtOrAfter(@NotNull Axis<?> timedList, long j) {
        int findNearestIndex = findNearestIndex(timedList, j);
        if (findNearestIndex == -1) {
            return -1;
        }
        if (timedList.getEndTime(findNearestIndex) >= j) {
            return findNearestIndex;
        }
        return findNearestIndex < timedList.size() - 1 ? findNearestIndex + 1 : -1;
    }

    /**
     * Steps one back when the nearest sample ends after j. Example: end times [10, 20, 30] and j =
     * 5 give nearest index 0, whose end time 10 is above 5, so the result is -1. This means no
     * sample is at or before j.
     */
    public static int findIndexAtOrBefore(@NotNull Axis<?> timedList, long j) {
        int findNearestIndex = findNearestIndex(timedList, j);
        if (findNearestIndex == -1) {
            return -1;
        }
        return timedList.getEndTime(findNearestIndex) <= j ? findNearestIndex : findNearestIndex - 1;
    }

    /**
     * Reads end times, the same measure the searches use, and falls back to j when the axis is
     * empty. lastTimeOr does the same with the last sample.
     */
    public static long firstTimeOr(@NotNull Axis<?> timedList, long j) {
        return timedList.size() > 0 ? timedList.getEndTime(0) : j;
    }

    public static long lastTimeOr(@NotNull Axis<?> timedList, long j) {
        int size = timedList.size();
        return size > 0 ? timedList.getEndTime(size - 1) : j;
    }

    @NotNull
    public static CounterDefinitionTableApi emptyDefinitionList() {
        return EMPTY_DEFINITIONS;
    }

    /**
     * The unchecked cast cannot produce a wrongly typed element, because the shared empty axis
     * never returns one.
     */
    @NotNull
    public static <T> Axis<T> emptySampleList() {
        Axis<T> axis = (Axis<T>) EMPTY_SAMPLES;
        return axis;
    }

    public static <T> Axis<T> defaultAxis() { return emptySampleList(); }

    /**
     * The label shows the value that toLongFunction extracts from the memory pool counter of the
     * last sample. If there are no samples, -1 is passed to the byte formatter.
     */
    @NotNull
    public static BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> lastValueLabel(@NotNull ToLongFunction<MemoryPoolCounterProto> toLongFunction) {
        BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> biFunction = (profilingSession, sampleSource) -> {
            Axis<CounterRecordProto> supplySamples = sampleSource.supplySamples(profilingSession);
            int size = supplySamples.size();
            if (size == 0) {
                return formatLast(-1);
            }
            return formatLast(toLongFunction.applyAsLong(supplySamples.get(size - 1).getMemoryPoolCounter()));
        };
        return biFunction;
    }

    /**
     * Reads no samples. The limit comes from the memory pool max size of the definition at index i
     * in the session's sample table, so i must be a valid index there.
     */
    @NotNull
    public static BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> maxSizeLabel(int i) {
        BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> biFunction = (profilingSession, sampleSource) -> {
            return formatLimit(profilingSession.getSampleTable().getDefinition(i).getMemoryPool().getMaxSize());
        };
        return biFunction;
    }

    @NotNull
    private static String formatLast(long j) {
        return "Last: " + ByteFormat.instance.format(j);
    }

    @NotNull
    private static String formatLimit(long j) {
        return "Limit: " + ByteFormat.instance.format(j);
    }

    @NotNull
    public static SeriesBuilder<CounterRecordProto> memoryPoolSeries(@NotNull String str, @NotNull ToLongFunction<MemoryPoolCounterProto> toLongFunction) {
        SeriesBuilder<CounterRecordProto> name = SeriesBuilder.<CounterRecordProto>create().setName(str);
        SeriesBuilder<CounterRecordProto> valueFunction = name.setValueFunction((axis, i) -> {
            CounterRecordProto counterRecordProto = axis.get(i);
            Preconditions2.requireTrue(counterRecordProto.hasMemoryPoolCounter());
            return toLongFunction.applyAsLong(counterRecordProto.getMemoryPoolCounter());
        });
        return valueFunction;
    }

    /**
     * The series name is the last element of the definition's path. Values are read by the getter
     * that matches the definition's absolute data type, and lastPathElement throws if the
     * definition has no absolute part.
     */
    @NotNull
    public static SeriesBuilder<CounterRecordProto> absoluteSeries(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        SeriesBuilder<CounterRecordProto> valueFunction = SeriesBuilder.<CounterRecordProto>create().setName(lastPathElement(counterDefinitionRecordProto)).setValueFunction(absoluteValueGetter(counterDefinitionRecordProto.getAbsolute().getDataType()));
        return valueFunction;
    }

    /**
     * Only the four listed units are mapped. Any other CounterUnit value throws
     * UnexpectedValueException, and formatterFor follows the same rule.
     */
    @NotNull
    public static ViewMode toDisplayUnit(@NotNull CounterUnit counterUnit) {
        ViewMode viewMode;
        switch (counterUnit) {
            case COUNTER_UNIT_BYTE:
                viewMode = ViewMode.BYTE;
                break;
            case COUNTER_UNIT_NS:
                viewMode = ViewMode.NS;
                break;
            case COUNTER_UNIT_NUMBER:
                viewMode = ViewMode.NUMBER;
                break;
            case COUNTER_UNIT_PERCENT:
                viewMode = ViewMode.PERCENT;
                break;
            default:
                throw new UnexpectedValueException(counterUnit);
        }
        return viewMode;
    }

    @NotNull
    public static ValueFormatter formatterFor(@NotNull CounterUnit counterUnit) {
        ValueFormatter valueFormatter;
        switch (counterUnit) {
            case COUNTER_UNIT_BYTE:
                valueFormatter = ByteFormat.instance;
                break;
            case COUNTER_UNIT_NS:
                valueFormatter = DurationFormat.instance;
                break;
            case COUNTER_UNIT_NUMBER:
                valueFormatter = CountFormat.instance;
                break;
            case COUNTER_UNIT_PERCENT:
                valueFormatter = PercentFormat.instance;
                break;
            default:
                throw new UnexpectedValueException(counterUnit);
        }
        return valueFormatter;
    }

    /**
     * Transforms the raw absolute value through the chained rate(), scale(1000.0) and rounded()
     * steps, in that order. Emptiness is judged by AbsoluteValueEmptyCheck.ABSOLUTE_VALUE.
     */
    @NotNull
    public static SeriesBuilder<CounterRecordProto> scaledSeries(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        SeriesBuilder<CounterRecordProto> emptyChecker = SeriesBuilder.<CounterRecordProto>create().setName(lastPathElement(counterDefinitionRecordProto)).setValueFunction(absoluteValueGetter(counterDefinitionRecordProto.getAbsolute().getDataType()).rate().scale(1000.0d).rounded()).setEmptyChecker(AbsoluteValueEmptyCheck.ABSOLUTE_VALUE);
        return emptyChecker;
    }

    /**
     * The supplier is read once, when the series is built, and later changes to its value have no
     * effect. Example: a supplier value of 4 gives a scale factor of 0.0001 / 4 = 0.000025, and
     * the result is capped at 100.
     */
    @NotNull
    public static SeriesBuilder<CounterRecordProto> rateSeries(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto, @NotNull IntSupplier intSupplier) {
        SeriesBuilder<CounterRecordProto> atMost = SeriesBuilder.<CounterRecordProto>create().setName(lastPathElement(counterDefinitionRecordProto)).setValueFunction(absoluteValueGetter(counterDefinitionRecordProto.getAbsolute().getDataType()).rate().scale(0.0001d / intSupplier.getAsInt()).atMost(100.0d));
        return atMost;
    }

    /**
     * Charts the delta of the absolute value, clamped so that it never goes below 0.
     */
    @NotNull
    public static SeriesBuilder<CounterRecordProto> zeroBasedSeries(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        SeriesBuilder<CounterRecordProto> emptyChecker = SeriesBuilder.<CounterRecordProto>create().setName(lastPathElement(counterDefinitionRecordProto)).setValueFunction(absoluteValueGetter(counterDefinitionRecordProto.getAbsolute().getDataType()).delta().atLeast(0.0d)).setEmptyChecker(AbsoluteValueEmptyCheck.ABSOLUTE_VALUE);
        return emptyChecker;
    }

    /**
     * Combines seconds and nanoseconds into a total in nanoseconds. Example: 2 s plus 500 ns gives
     * 2,000,000,500.
     */
    public static long toNanos(@NotNull Duration duration) {
        return (duration.getSeconds() * 1000000000) + duration.getNanos();
    }

    public static double counterValue(@NotNull Duration duration) { return toNanos(duration); }

    /**
     * Rejects definitions without an absolute part. A definition with an empty path yields an
     * empty name rather than failing.
     */
    @NotNull
    public static String lastPathElement(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        if (!counterDefinitionRecordProto.hasAbsolute()) {
            throw new IllegalArgumentException(counterDefinitionRecordProto.toString());
        }
        ProtocolStringList pathList = counterDefinitionRecordProto.getPathList();
        int size = pathList.size();
        return size > 0 ? pathList.get(size - 1) : "";
    }

    /**
     * Joins each path element into one string using Strings.appendSeparated and PATH_SEPARATOR.
     * pathWithSuffix appends one more element to this result in the same way.
     */
    @NotNull
    public static String fullPath(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        StringBuilder sb = new StringBuilder();
        counterDefinitionRecordProto.getPathList().forEach(str -> {
            Strings.appendSeparated(sb, str, PATH_SEPARATOR);
        });
        return sb.toString();
    }

    @NotNull
    public static String pathWithSuffix(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto, @NotNull String str) {
        StringBuilder sb = new StringBuilder(fullPath(counterDefinitionRecordProto));
        Strings.appendSeparated(sb, str, PATH_SEPARATOR);
        return sb.toString();
    }

    @NotNull
    private static String formatAverage(double d) {
        return "Average: " + PercentFormat.instance.format(d);
    }

    /**
     * Computes the average usage over the whole axis from the first and last cumulative values.
     * Example: values 0 and 2,000,000,000, an end-time span of 1000 and 4 CPUs give (2e9 / 1e6) /
     * 1000 = 2. Multiplying by 100 gives 200, and dividing by 4 gives 50. The result is capped at
     * 100.
     */
    @NotNull
    public static BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> cpuUsageLabeler() {
        BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> biFunction = (profilingSession, sampleSource) -> {
            int cpuCount = profilingSession.getProperties().getCpuCount();
            Axis<CounterRecordProto> supplySamples = sampleSource.supplySamples(profilingSession);
            int size = supplySamples.size();
            // A CPU count of zero would divide by zero, and no samples means nothing to average.
            // Both cases show -1.
            if (cpuCount != 0 && size != 0) {
                long endTime = supplySamples.getEndTime(size - 1) - supplySamples.getEndTime(0);
                // A span of zero or less, as with a single sample, would divide by zero or give a
                // negative rate, so -1 is shown instead.
                if (endTime <= 0) {
                    return formatAverage(-1.0d);
                }
                double asDouble = asDouble(supplySamples.get(0).getAbsoluteValueCounter());
                return formatAverage(Math.min(((100.0d * (((asDouble(supplySamples.get(size - 1).getAbsoluteValueCounter()) - asDouble) / 1000000.0d) / endTime)) / cpuCount), 100.0d));
            }
            return formatAverage(-1.0d);
        };
        return biFunction;
    }

    /**
     * Uses only the last sample, whose call counter holds running totals, and shows the total
     * duration divided by the call count. Example: 3 s over 4 calls gives 750,000,000 ns. The
     * division is between whole numbers, so any fraction of a nanosecond is dropped.
     */
    @NotNull
    public static BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> averageDurationLabeler() {
        BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> biFunction = (profilingSession, sampleSource) -> {
            Axis<CounterRecordProto> supplySamples = sampleSource.supplySamples(profilingSession);
            int size = supplySamples.size();
            if (size == 0) {
                return formatAverageDuration(-1.0d);
            }
            CallCounterProto callCounter = supplySamples.get(size - 1).getCallCounter();
            long count = callCounter.getCount();
            if (count == 0) {
                return formatAverageDuration(-1.0d);
            }
            return formatAverageDuration(toNanos(callCounter.getSumDuration()) / count);
        };
        return biFunction;
    }

    @NotNull
    private static String formatAverageDuration(double d) {
        return "Average: " + DurationFormat.instance.format(d);
    }

    /**
     * Gives the average call duration within each interval, taken from the differences between the
     * running totals of samples i - 1 and i. Example: counts 10 and 14 and sums 1.0 s and 1.2 s
     * give 200,000,000 ns / 4 = 50,000,000 ns. With fewer than two samples there is no interval,
     * so the value is 0.
     */
    @NotNull
    public static ValueFunction<CounterRecordProto> averageDurationValues() {
        ValueFunction<CounterRecordProto> valueFunction = (axis, i) -> {
            if (axis.size() < 2) {
                return 0.0d;
            }
            // Index 0 has no earlier sample, so it reuses the first interval, and the first two
            // points show the same value.
            if (i == 0) {
                i = 1;
            }
            CounterRecordProto counterRecordProto = axis.get(i - 1);
            Preconditions2.requireTrue(counterRecordProto.hasCallCounter());
            CallCounterProto callCounter = counterRecordProto.getCallCounter();
            CounterRecordProto counterRecordProto2 = axis.get(i);
            Preconditions2.requireTrue(counterRecordProto2.hasCallCounter());
            CallCounterProto callCounter2 = counterRecordProto2.getCallCounter();
            long count2 = callCounter2.getCount() - callCounter.getCount();
            // Zero new calls would divide by zero, and a count that went down would give a
            // meaningless value, so both report 0.
            if (count2 <= 0) {
                return 0.0d;
            }
            return (toNanos(callCounter2.getSumDuration()) - toNanos(callCounter.getSumDuration())) / count2;
        };
        return valueFunction;
    }

    /**
     * Picks the field to read from the record's declared data type. Every record must carry an
     * absolute value counter, and data types other than long or double throw when the getter is
     * built.
     */
    @NotNull
    public static ValueFunction<CounterRecordProto> absoluteValueGetter(@NotNull DataType dataType) {
        ValueFunction<CounterRecordProto> valueFunction;
        switch (dataType) {
            case DATA_TYPE_LONG:
                valueFunction = (axis, i) -> {
                    CounterRecordProto counterRecordProto = axis.get(i);
                    Preconditions2.requireTrue(counterRecordProto.hasAbsoluteValueCounter());
                    return counterRecordProto.getAbsoluteValueCounter().getLongValue();
                };
                break;
            case DATA_TYPE_DOUBLE:
                valueFunction = (axis2, i2) -> {
                    CounterRecordProto counterRecordProto = axis2.get(i2);
                    Preconditions2.requireTrue(counterRecordProto.hasAbsoluteValueCounter());
                    return counterRecordProto.getAbsoluteValueCounter().getDoubleValue();
                };
                break;
            default:
                throw new UnexpectedValueException(dataType);
        }
        return valueFunction;
    }

    /**
     * Shows the last sample's absolute value, formatted by the definition's unit, or -1 when there
     * are no samples. formatTotal has no percent case, so a percent counter throws when this label
     * is computed.
     */
    @NotNull
    public static BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> totalLabeler(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto) {
        BiFunction<ProfilingSession, SampleSource<ProfilingSession, CounterRecordProto>, String> biFunction = (profilingSession, sampleSource) -> {
            Axis<CounterRecordProto> supplySamples = sampleSource.supplySamples(profilingSession);
            int size = supplySamples.size();
            if (size == 0) {
                return formatTotal(counterDefinitionRecordProto, -1.0d);
            }
            return formatTotal(counterDefinitionRecordProto, asDouble(supplySamples.get(size - 1).getAbsoluteValueCounter()));
        };
        return biFunction;
    }

    @NotNull
    private static String formatTotal(@NotNull CounterDefinitionRecordProto counterDefinitionRecordProto, double d) {
        String str;
        CounterUnit unit = counterDefinitionRecordProto.getAbsolute().getUnit();
        switch (unit) {
            case COUNTER_UNIT_BYTE:
                str = "Total: " + ByteFormat.instance.format(d);
                break;
            case COUNTER_UNIT_NS:
                str = "Total: " + DurationFormat.instance.format(d);
                break;
            case COUNTER_UNIT_NUMBER:
                str = "Total: " + CountFormat.instance.format(d);
                break;
            default:
                throw new UnexpectedValueException(unit);
        }
        return str;
    }

    /**
     * Scans in order and stops at the first record that has any thread state. It returns false for
     * an empty axis.
     */
    public static boolean hasThreadStates(@NotNull Axis<ThreadProfilingRecordProto> axis) {
        int size = axis.size();
        for (int i = 0; i < size; i++) {
            if (axis.get(i).getThreadStateCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The long field is checked before the double field, so a counter with both set is read as a
     * long. A counter with neither set throws.
     */
    public static double asDouble(@NotNull AbsoluteValueCounterProto absoluteValueCounterProto) {
        if (absoluteValueCounterProto.hasLongValue()) {
            return absoluteValueCounterProto.getLongValue();
        }
        if (absoluteValueCounterProto.hasDoubleValue()) {
            return absoluteValueCounterProto.getDoubleValue();
        }
        throw new UnexpectedValueException(absoluteValueCounterProto);
    }

    public static double counterValue(@NotNull AbsoluteValueCounterProto counter) { return asDouble(counter); }

    public static double absoluteValue(@NotNull AbsoluteValueCounterProto counter) { return asDouble(counter); }
}
