/*
 * One row of the exception tree: an optional exception class, an optional thread, and a flag that
 * says which of the two names the row shows. Counts are not stored; each request looks them up in
 * the metric's ExceptionCollection for the row's thread and class.
 */
package com.alvero.ak.exceptions;

import com.alvero.alloc.ClassName;
import com.alvero.graph.ThreadRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ExceptionRow {
    public static final ExceptionRow[] EMPTY = new ExceptionRow[0];
    @Nullable public final ThreadRecord thread;
    @Nullable public final ClassName classInfo;
    public final boolean isClassRow;
    public ExceptionRow(@Nullable ClassName className, @Nullable ThreadRecord thread, boolean isClassRow) {
        this.classInfo = className;
        this.thread = thread;
        this.isClassRow = isClassRow;
    }

    public long getMetricValue(@NotNull ExceptionCountMetric metric) {
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Index 0 passes through mapIndex; without an index map it reaches the entry that
        // getCountAt fills with the filter's total.
        return computeMetricValue(metric, thread, classInfo, 0);
    }

    public static long computeMetricValue(
            @NotNull ExceptionCountMetric metric,
            @Nullable ThreadRecord thread,
            @Nullable ClassName classInfo,
            int index) {
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return metric.getExceptionCollection().getCountAt(thread, classInfo, metric.mapIndex(index));
    }

    @NotNull
    public String getDisplayName() {
        // Class rows show the class's internal name and thread rows show the thread name.
        // requireNonNull throws NullPointerException if the field for the row's kind is null.
        if (isClassRow) {
            String ___result = Objects.requireNonNull(classInfo).getName().getInternalName();
            if (___result != null) {
                return ___result;
            }
        } else {
            String ___result = Objects.requireNonNull(thread).getName();
            if (___result != null) {
                return ___result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public String getUniqueKey() {
        // Joins the class internal name and the thread id with ';', leaving a part empty when its
        // field is null. A root class row therefore ends in ';' and a root thread row starts with
        // it.
        String ___result = (classInfo != null ? classInfo.getName().getInternalName() : "") + ";" + (thread != null ? Integer.toString(thread.threadId) : "");
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }
}
