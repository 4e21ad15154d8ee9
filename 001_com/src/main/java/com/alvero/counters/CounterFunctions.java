/*
 * Static helpers that turn counter protobuf records into chart series, value extractors,
 * summary-text formatters and time-based index lookups over record lists. The series factories
 * name each series with getLastPathElement and read values through valueExtractor, chosen by the
 * definition's data type, then adjust them with scaling, differencing or clamping. Each formatter
 * is a BiFunction that asks its SampleSource for samples of the given ProfilingContext only when
 * it is called, so it reflects whatever samples exist at that moment. The index searches assume
 * record times ascend and report an empty list as -1, and shared empty-list singletons stand in
 * for missing definitions or samples.
 */
package com.alvero.counters;

import com.google.protobuf.ProtocolStringList;
import com.alvero.chart.Series;
import com.alvero.chart.SampleSource;
import com.alvero.chart.ValueExtractor;
import com.alvero.chart.ValueRange;
import com.alvero.chart.ValueUnit;
import com.alvero.ak.ae.format.ByteFormat;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.ak.ae.format.CountFormat;
import com.alvero.ak.ae.format.PercentFormat;
import com.alvero.ak.ae.format.ValueFormat;
import com.alvero.ak.counters.Aggregation;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.graph.ProfilingContext;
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

import org.jetbrains.annotations.NotNull;

public final class CounterFunctions {
    /**
     * 3000 milliseconds, i.e. one sample every three seconds.
     */
    public static final long SAMPLE_PERIOD_MS = 3000;

    public static final float DEFAULT_TOLERANCE = 0.03f;

    /**
     * Public and not final, so reassigning it changes the separator used by every later joinPath
     * and appendPath call.
     */
    @NotNull
    public static String PATH_SEPARATOR = " → ";

    /**
     * Shared zero-length definition list; since its count is 0, any getDefinition call is out of
     * range and throws.
     */
    @NotNull
    private static final CounterDefinitionList EMPTY_DEFINITIONS = new CounterDefinitionList() {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        @NotNull
        public CounterDefinitionRecordProto getDefinition(int index) {
            throw new IndexOutOfBoundsException();
        }
    };

    /**
     * Shared zero-length record list; every accessor throws because no index is valid, which is
     * what lets getEmptySamples hand it out under any element type.
     */
    @NotNull
    private static final RecordList<?> EMPTY_SAMPLES = new RecordList<Object>() {
        @Override
        public int getSize() {
            return 0;
        }

        @NotNull
        @Override
        public Object getSample(int index) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public long getStartTime(int index) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public long getEndTime(int index) {
            throw new IndexOutOfBoundsException();
        }
    };

    @NotNull
    public static ValueRange sampleRange(@NotNull RecordList<?> ss) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // An empty list gives an unbounded range; otherwise the range spans the start times of the
        // first and last records, which assumes records are in time order.
        int s = ss.size();
        if (s == 0) {
            ValueRange r = ValueRange.unbounded();
            if (r != null) {
                return r;
            }
        } else {
            ValueRange r = ValueRange.between(ss.startTimeAt(0), ss.startTimeAt(s - 1));
            if (r != null) {
                return r;
            }
        }


        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Binary search for the record whose time is closest to t, assuming times ascend; returns -1
     * for an empty list and clamps to the first or last index when t lies outside the sampled
     * span.
     */
    public static int findNearestIndex(@NotNull RecordList<?> ss, long t) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int s = ss.size();
        int i = s - 1;
        if (i == -1) {
            return -1;
        }
        int j = 0;
        // Checking both ends first guarantees that, when the loop exits without an exact match, j
        // and i are both valid indices with time(i) < t < time(j).
        if (t <= ss.timeAt(j)) {
            return j;
        }
        if (ss.timeAt(i) <= t) {
            return i;
        }

        // When the loop ends, j == i + 1. Example with times 0, 10, 20 and t = 14: m=1 (10 < 14)
        // sets j=2, m=2 (20 > 14) sets i=1, then distances 6 and 4 pick index 1.
        while (j <= i) {
            int m = (j + i) >>> 1;
            long n = ss.timeAt(m);
            if (n < t) {
                j = m + 1;
            } else if (n > t) {
                i = m - 1;
            } else {
                return m;
            }
        }

        long k = Math.abs(t - ss.timeAt(j));
        long l = Math.abs(t - ss.timeAt(i));
        // On a tie the later index j wins, so t = 15 with times 10 and 20 returns the record at
        // 20.
        return k <= l ? j : i;
    }

    /**
     * Smallest index whose time is at or after t, or -1 for an empty list or when t is later than
     * the last record. With times 0, 10, 20 and t = 14, the nearest is index 1 (10 < 14), so index
     * 2 is returned.
     */
    public static int findCeilingIndex(@NotNull RecordList<?> ss, long t) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int i = CounterFunctions.findNearestIndex(ss, t);
        if (i == -1) {
            return -1;
        }
        if (ss.timeAt(i) >= t) {
            return i;
        }
        // The nearest record lies before t, so its successor is the ceiling; if it is the last
        // record, nothing is at or after t.
        return i < ss.size() - 1 ? i + 1 : -1;
    }

    /**
     * Largest index whose time is at or before t, or -1 for an empty list or when t precedes the
     * first record (nearest is index 0 with a later time, giving 0 - 1).
     */
    public static int findFloorIndex(@NotNull RecordList<?> s, long t) {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int i = CounterFunctions.findNearestIndex(s, t);
        if (i == -1) {
            return -1;
        }
        // The nearest record can only overshoot t by one position, so stepping back once suffices;
        // with times 0, 10, 20 and t = 16 the nearest is 2 (time 20), giving 1.
        return s.timeAt(i) <= t ? i : i - 1;
    }

    /**
     * Despite the name, returns the time of the first record, not a counter value, or alt when the
     * list is empty.
     */
    public static long firstValueOr(@NotNull RecordList<?> ss, long alt) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        return ss.size() > 0 ? ss.timeAt(0) : alt;
    }

    /**
     * Returns the time of the last record, or alt when the list is empty.
     */
    public static long lastValueOr(@NotNull RecordList<?> ss, long alt) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int s = ss.size();
        return s > 0 ? ss.timeAt(s - 1) : alt;
    }

    @NotNull
    public static CounterDefinitionList getEmptyDefinitions() {
        CounterDefinitionList list = CounterFunctions.EMPTY_DEFINITIONS;
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return list;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> RecordList<T> getEmptySamples() {
        // The unchecked cast is harmless here because the shared list never yields an element of
        // any type.
        RecordList<?> list = CounterFunctions.EMPTY_SAMPLES;
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return (RecordList<T>) list;
    }

    /**
     * The returned formatter applies Sf to the memory-pool counter of the newest sample and prints
     * it in bytes after "Last: "; an empty sample list prints -1 instead.
     */
    @NotNull
    public static BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String>
    lastValueFormatter(@NotNull ToLongFunction<MemoryPoolCounterProto> Sf) {
        if (Sf == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> ff = (c, ss) -> {
            RecordList<CounterRecordProto> samples = ss.supplySamples(c);
            int i = samples.size();
            if (i == 0) {
                return CounterFunctions.formatLast(-1);
            }
            return CounterFunctions.formatLast(Sf.applyAsLong(samples.get(i - 1).getMemoryPoolCounter()));
        };
        if (ff == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ff;
    }

    /**
     * The formatter ignores the sample source and reads the max size of memory pool snI from the
     * context's snapshots, so snI must be a valid snapshot index whenever it is invoked.
     */
    @NotNull
    public static BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String>
    memoryPoolLimitFormatter(int snI) {
        BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> ff =
                (c, ss) -> CounterFunctions.formatLimit(c.getSnapshots().get(snI).getMemoryPool().getMaxSize());
        if (ff == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ff;
    }

    @NotNull
    private static String formatLast(long v) {
        String s = "Last: " + ByteFormat.INSTANCE.format(v);
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @NotNull
    private static String formatLimit(long v) {
        String s = "Limit: " + ByteFormat.INSTANCE.format(v);
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    /**
     * Each point is Sf applied to that record's memory-pool counter; a record without one triggers
     * Checks.unexpected, so the series must only be fed memory-pool records.
     */
    @NotNull
    public static Series<CounterRecordProto> memoryPoolSeries(@NotNull String name,
                                                              @NotNull ToLongFunction<MemoryPoolCounterProto> Sf) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (Sf == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        Series<CounterRecordProto> r =
                Series.<CounterRecordProto>create().setName(name).setValueFunction((ss, i) -> {
                    CounterRecordProto s = ss.get(i);
                    if (!s.hasMemoryPoolCounter()) Checks.unexpected();
                    return Sf.applyAsLong(s.getMemoryPoolCounter());
                });

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Plots the raw absolute value of each record, read as long or double according to the
     * definition's data type, under the last path element as its name.
     */
    @NotNull
    public static Series<CounterRecordProto> absoluteSeries(@NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Series<CounterRecordProto> r =
                Series.<CounterRecordProto>create().setName(CounterFunctions.getLastPathElement(d))
                        .setValueFunction(CounterFunctions.valueExtractor(d.getAbsolute().getDataType()));

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return r;
    }

    /**
     * Maps the four supported counter units to chart units; any other unit throws
     * UnsupportedOsException. The cases match formatterOf, so a new unit must be added to both.
     */
    @NotNull
    public static ValueUnit unitTypeOf(@NotNull CounterUnit u) {
        if (u == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ValueUnit r;
        switch (u) {
            case COUNTER_UNIT_BYTE:
                r = ValueUnit.BYTE;
                break;
            case COUNTER_UNIT_NS:
                r = ValueUnit.NS;
                break;
            case COUNTER_UNIT_NUMBER:
                r = ValueUnit.NUMBER;
                break;
            case COUNTER_UNIT_PERCENT:
                r = ValueUnit.PERCENT;
                break;
            default:
                throw new UnsupportedOsException(u);
        }

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Picks the shared formatter instance for the unit; units outside the four cases throw
     * UnsupportedOsException.
     */
    @NotNull
    public static ValueFormat formatterOf(@NotNull CounterUnit u) {
        if (u == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ValueFormat r;
        switch (u) {
            case COUNTER_UNIT_BYTE:
                r = ByteFormat.INSTANCE;
                break;
            case COUNTER_UNIT_NS:
                r = NanoFormat.INSTANCE;
                break;
            case COUNTER_UNIT_NUMBER:
                r = CountFormat.INSTANCE;
                break;
            case COUNTER_UNIT_PERCENT:
                r = PercentFormat.INSTANCE;
                break;
            default:
                throw new UnsupportedOsException(u);
        }

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Same raw extraction as absoluteSeries, passed through scaled(1E3) and marked with the RATE
     * empty check.
     */
    @NotNull
    public static Series<CounterRecordProto> scaledSeries(@NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Series<CounterRecordProto> r =
                Series.<CounterRecordProto>create().setName(CounterFunctions.getLastPathElement(d))
                        .setValueFunction(CounterFunctions.valueExtractor(d.getAbsolute().getDataType()).scaled(1E3))
                        .setEmptyCheck(Aggregation.RATE);

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return r;
    }

    /**
     * The scale factor 1e-4 / rr is computed once here from rr's current value, so later changes
     * to what rr supplies do not affect this series; values are then capped at 100. For example,
     * rr = 4 gives a factor of 2.5e-5.
     */
    @NotNull
    public static Series<CounterRecordProto> percentSeries(@NotNull CounterDefinitionRecordProto d,
                                                           @NotNull IntSupplier rr) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (rr == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        Series<CounterRecordProto> r =
                Series.<CounterRecordProto>create().setName(CounterFunctions.getLastPathElement(d))
                        .setValueFunction(CounterFunctions.valueExtractor(d.getAbsolute().getDataType()).scaled(1e-4 / rr.getAsInt()).atMost(100.0));

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Plots the change between consecutive raw values rather than the values themselves, with any
     * negative change floored to 0.
     */
    @NotNull
    public static Series<CounterRecordProto> clampedSeries(@NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Series<CounterRecordProto> r =
                Series.<CounterRecordProto>create().setName(CounterFunctions.getLastPathElement(d))
                        .setValueFunction(CounterFunctions.valueExtractor(d.getAbsolute().getDataType()).difference().atLeast(0.0))
                        .setEmptyCheck(Aggregation.RATE);

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Combines the seconds and nanos parts into one nanosecond count, e.g. 2 s and 500 ns give
     * 2_000_000_500.
     */
    public static long toNanos(@NotNull Duration d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        return d.getSeconds() * 1_000_000_000L + d.getNanos();
    }

    /**
     * Only definitions with an absolute part are accepted, even though only the path is read; a
     * definition with an empty path yields an empty name.
     */
    @NotNull
    public static String getLastPathElement(@NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!d.hasAbsolute()) {
            throw new IllegalArgumentException(d.toString());
        }
        ProtocolStringList path = d.getPathList();
        int i = path.size();
        return i > 0 ? path.get(i - 1) : "";
    }

    @NotNull
    public static String joinPath(@NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        StringBuilder b = new StringBuilder();
        // Each path element goes through StringUtils.appendSeparated with the current
        // PATH_SEPARATOR.
        d.getPathList().forEach(s -> StringUtils.appendSeparated(b, s, PATH_SEPARATOR));

        String r = b.toString();
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * Builds the joined path of the definition first and then appends last with the same
     * separator.
     */
    @NotNull
    public static String appendPath(@NotNull CounterDefinitionRecordProto d, @NotNull String last) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (last == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        StringBuilder b = new StringBuilder(CounterFunctions.joinPath(d));
        StringUtils.appendSeparated(b, last, PATH_SEPARATOR);

        String r = b.toString();
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    @NotNull
    private static String formatCpuPercent(double v) {
        String s = "Average: " + PercentFormat.INSTANCE.format(v);
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    /**
     * The average is (last - first counter value) / 1E06 / (last - first time) * 100 / cpuCount,
     * capped at 100. For example, a difference of 6e9 over 3000 time units with 4 CPUs gives 6000
     * / 3000 * 100 / 4 = 50.
     */
    @NotNull
    public static BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String>
    cpuUsageFormatter() {
        BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> ff =
                (c, ss) -> {
                    int cpuCount = c.getCpuSamples().getCpuCount();
                    RecordList<CounterRecordProto> samples = ss.supplySamples(c);
                    int i = samples.size();
                    // With no CPUs reported or no samples there is nothing to divide by, so -1 is
                    // printed.
                    if (cpuCount == 0 || i == 0) {
                        return CounterFunctions.formatCpuPercent(-1);
                    }
                    long dt = samples.timeAt(i - 1) - samples.timeAt(0);
                    // A single sample, or samples sharing one time, give a zero span, which would
                    // make the division meaningless.
                    if (dt <= 0) {
                        return CounterFunctions.formatCpuPercent(-1);
                    }
                    double dc =
                            getNumericValue(samples.get(i - 1).getAbsoluteValueCounter()) -
                                    getNumericValue(samples.get(0).getAbsoluteValueCounter());
                    return CounterFunctions.formatCpuPercent(Math.min(((dc / 1E06) / dt) * 100 / cpuCount, 100));
                };
        if (ff == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ff;
    }

    /**
     * Uses the cumulative totals of the newest sample only: total duration divided by total call
     * count, printed after "Average: ".
     */
    @NotNull
    public static BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String>
    averageCallDurationFormatter() {
        BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> ff = (c, ss) -> {
            RecordList<CounterRecordProto> samples = ss.supplySamples(c);
            int i = samples.size();
            if (i == 0) {
                return CounterFunctions.formatAverageDuration(-1);
            }
            CallCounterProto cc = samples.get(i - 1).getCallCounter();
            long cnt = cc.getCount();
            // Zero calls would divide by zero, so -1 is printed instead.
            if (cnt == 0) {
                return CounterFunctions.formatAverageDuration(-1);
            }
            // This is long division before the widening to double, so the fraction is dropped: 10
            // ns over 3 calls gives 3, and 2.5 s over 4 calls gives 625_000_000.
            return CounterFunctions.formatAverageDuration(CounterFunctions.toNanos(cc.getSumDuration()) / cnt);
        };
        if (ff == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ff;
    }

    @NotNull
    private static String formatAverageDuration(double v) {
        String s = "Average: " + NanoFormat.INSTANCE.format(v);
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    /**
     * Average duration of the calls made between two consecutive samples: the growth in summed
     * duration divided by the growth in call count. For example, counts 10 to 14 and sums 1_000 to
     * 1_800 ns give 800 / 4 = 200.
     */
    @NotNull
    public static ValueExtractor<CounterRecordProto> callDurationDelta() {
        ValueExtractor<CounterRecordProto> r = (ss, i) -> {
            // With fewer than two samples there is no interval to measure, so every index reads 0.
            if (ss.size() < 2) {
                return 0;
            }
            // the first sample has no predecessor, so it reuses the delta of the second one
            if (i == 0) {
                i = 1;
            }
            CounterRecordProto s0 = ss.get(i - 1);
            if (!s0.hasCallCounter()) Checks.unexpected();
            CallCounterProto cc0 = s0.getCallCounter();
            CounterRecordProto s1 = ss.get(i);
            if (!s1.hasCallCounter()) Checks.unexpected();
            CallCounterProto cc1 = s1.getCallCounter();
            long dc = cc1.getCount() - cc0.getCount();
            // No new calls, or a count that went down, gives 0 rather than a division by zero or a
            // negative average.
            if (dc <= 0) {
                return 0;
            }
            return (CounterFunctions.toNanos(cc1.getSumDuration()) -
                    CounterFunctions.toNanos(cc0.getSumDuration())) / dc;
        };
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * The returned extractor reads only the field named by the data type, long or double; any
     * other type throws UnsupportedOsException. Each call checks that the record carries an
     * absolute value counter.
     */
    @NotNull
    public static ValueExtractor<CounterRecordProto> valueExtractor(@NotNull DataType t) {
        if (t == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ValueExtractor<CounterRecordProto> r;
        switch (t) {
            case DATA_TYPE_LONG:
                r = (ss, i) -> {
                    CounterRecordProto s = ss.get(i);
                    if (!s.hasAbsoluteValueCounter()) Checks.unexpected();
                    return s.getAbsoluteValueCounter().getLongValue();
                };
                break;
            case DATA_TYPE_DOUBLE:
                r = (ss, i) -> {
                    CounterRecordProto s = ss.get(i);
                    if (!s.hasAbsoluteValueCounter()) Checks.unexpected();
                    return s.getAbsoluteValueCounter().getDoubleValue();
                };
                break;
            default:
                throw new UnsupportedOsException(t);
        }
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    /**
     * The formatter prints the newest sample's absolute value, as a long or double, as a total in
     * the definition's unit; an empty sample list prints -1.
     */
    @NotNull
    public static BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> totalFormatter(
            @NotNull CounterDefinitionRecordProto d) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        BiFunction<ProfilingContext, SampleSource<ProfilingContext, CounterRecordProto>, String> ff = (c, ss) -> {
            RecordList<CounterRecordProto> samples = ss.supplySamples(c);
            int i = samples.size();
            if (i == 0) {
                return CounterFunctions.formatTotal(d, -1);
            }
            return CounterFunctions.formatTotal(d,
                    getNumericValue(samples.get(i - 1).getAbsoluteValueCounter()));
        };
        if (ff == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ff;
    }

    /**
     * Supports bytes, nanoseconds and plain numbers only, so a percent unit, which formatterOf
     * accepts, throws UnsupportedOsException here.
     */
    @NotNull
    private static String formatTotal(@NotNull CounterDefinitionRecordProto d, double v) {
        if (d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String s;
        CounterUnit u = d.getAbsolute().getUnit();
        switch (u) {
            case COUNTER_UNIT_BYTE:
                s = "Total: " + ByteFormat.INSTANCE.format(v);
                break;
            case COUNTER_UNIT_NS:
                s = "Total: " + NanoFormat.INSTANCE.format(v);
                break;
            case COUNTER_UNIT_NUMBER:
                s = "Total: " + CountFormat.INSTANCE.format(v);
                break;
            default:
                throw new UnsupportedOsException(u);
        }
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    /**
     * Linear scan that stops at the first record with at least one thread state; an empty list
     * returns false.
     */
    public static boolean hasThreadStates(@NotNull RecordList<ThreadProfilingRecordProto> ss) {
        if (ss == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int s = ss.size();
        for (int i = 0; i < s; i++) {
            ThreadProfilingRecordProto t = ss.get(i);
            if (t.getThreadStateCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The long field is tried before the double field; a record with neither set throws
     * UnsupportedOsException.
     */
    public static double getNumericValue(@NotNull AbsoluteValueCounterProto a) {
        if (a == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (a.hasLongValue()) {
            return a.getLongValue();
        }
        if (a.hasDoubleValue()) {
            return a.getDoubleValue();
        }
        throw new UnsupportedOsException(a);
    }
}
