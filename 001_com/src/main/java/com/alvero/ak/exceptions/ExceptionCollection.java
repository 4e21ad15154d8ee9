/*
 * Holds the exception records of one snapshot session and answers queries over them filtered by
 * thread and exception class. loadRecords or setRecords fill the record list and the running
 * total. getRecordsFor and getCountAt build their result for each filter on first use and keep it
 * in maps keyed by FilterKey, where a null thread or class means no filter on that dimension.
 * getCountAt builds on getRecordsFor. The static collect methods turn a record list into the
 * distinct classes or threads it contains.
 */
package com.alvero.ak.exceptions;

import com.alvero.alloc.ClassName;
import com.alvero.graph.CallFrame;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecord;
import app.hash.IntLongMap;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.ClassRef;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionCollection {
    /**
     * All records, in the order they were added.
     */
    @NotNull private final ArrayList<ExceptionRecord> records;
    /**
     * This map and the next are caches filled lazily by getRecordsFor and getCountAt; no entry is
     * ever removed.
     */
    @NotNull private final HashMap<FilterKey, ArrayList<ExceptionRecord>> recordsByKey;
    @NotNull private final HashMap<FilterKey, IntLongMap> countsByKey;
    @NotNull private final SnapshotData session;
    /**
     * Sum of all record counts, kept up to date by loadRecords and setRecords.
     */
    private long totalCount;

    public ExceptionCollection(@NotNull SnapshotData session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.records = new ArrayList<>();
        this.recordsByKey = new HashMap<>();
        this.countsByKey = new HashMap<>();
        this.session = session;
    }

    /**
     * Appends one record for each usable entry of the session's exception table and adds its count
     * to totalCount; it does not clear records or totalCount first. An entry is skipped if its
     * frame id is 0, if the frame id is at or above the session's object count, if its class-name
     * id is 0, or if that id has no string. Every case except the first also logs a warning.
     */
    public void loadRecords() {
        SnapshotData session = this.session;
        ClassResolver classResolver = session.getProgressListener();
        final int frameCount = session.getObjectCount();
        session.getExceptionTable().forEach(
                (key, record) -> {
                    int threadId = record.threadId;
                    int exceptionClassName = record.exceptionClassName;
                    int frame = record.frameId;
                    long count = record.count;
                    if (frame == 0) {
                        return;
                    }
                    if (frame >= frameCount) {
                        Log.warn("frame = " + frame + " frameCount = " + frameCount);
                        return;
                    }
                    if (exceptionClassName == 0) {
                        Log.warn("exceptionClassName 0");
                        return;
                    }
                    String exception = session.getString(exceptionClassName);
                    if (exception == null) {
                        Log.warn("exceptionClassName is null for " + exceptionClassName);
                        return;
                    }
                    // The thread is looked up by the entry's threadId. The class-name string is
                    // resolved into a ClassRef through the session's progress listener, which
                    // serves as the ClassResolver.
                    records.add(new ExceptionRecord(
                            session.getThreadEntries().get(threadId),
                                    new CallFrame(frame),
                                    ClassRef.of(classResolver, exception),
                                    count));
                    totalCount += count;
                });
    }

    @NotNull
    public ArrayList<ExceptionRecord> getRecords() {
        ArrayList<ExceptionRecord> ___result = records;
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    /**
     * On first use for a filter, builds a map from frame index to summed count, and also adds
     * every record into index 0, so index 0 holds the filter's total. Example: records at frame
     * indexes 5 (count 3) and 7 (count 2) give 5→3, 7→2 and 0→5. Once built, the map is reused for
     * every later index on the same filter.
     */
    public long getCountAt(@Nullable ThreadRecord thread, @Nullable ClassName classInfo, int index) {
        FilterKey key = new FilterKey(thread, classInfo);
        IntLongMap sums = countsByKey.get(key);
        if (sums == null) {
            sums = new IntLongMap();
            countsByKey.put(key, sums);
            for (ExceptionRecord record : getRecordsFor(thread, classInfo)) {
                sums.add(record.frame.getIndex(), record.myCount);
                sums.add(0, record.myCount);
            }
        }
        return sums.get(index);
    }

    /**
     * Returns the records that match both filters. The list is computed on the first call for a
     * key, and the same cached list is returned after that; with both arguments null it holds
     * every record.
     */
    @NotNull
    public ArrayList<ExceptionRecord> getRecordsFor(@Nullable ThreadRecord thread, @Nullable ClassName classInfo) {
        FilterKey key = new FilterKey(thread, classInfo);
        ArrayList<ExceptionRecord> recordList = recordsByKey.get(key);
        if (recordList == null) {
            recordList = new ArrayList<>();
            recordsByKey.put(key, recordList);
            for (ExceptionRecord record : getRecords()) {
                // The thread match uses ThreadRecord.equals and the class match uses
                // ClassName.equals.
                if (thread != null && !record.getThread().equals(thread)) {
                    continue;
                }
                if (classInfo != null && !classInfo.equals(record.classInfo)) {
                    continue;
                }
                recordList.add(record);
            }
        }
        ArrayList<ExceptionRecord> ___result = recordList;
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    /**
     * Distinct exception classes in the given records; an empty list gives an empty set.
     */
    @NotNull
    public static HashSet<ClassName> collectClassInfos(@NotNull ArrayList<ExceptionRecord> records) {
        if (records == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        HashSet<ClassName> result = new HashSet<>();
        for (ExceptionRecord record : records) {
            result.add(record.classInfo);
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Distinct threads in the given records; an empty list gives an empty set.
     */
    @NotNull
    public static HashSet<ThreadRecord> collectThreads(@NotNull ArrayList<ExceptionRecord> records) {
        if (records == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        HashSet<ThreadRecord> result = new HashSet<>();
        for (ExceptionRecord record : records) {
            result.add(record.getThread());
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Replaces the record list with the given records and recomputes totalCount from their myCount
     * values. The per-filter caches are not touched here.
     */
    public void setRecords(@NotNull ArrayList<ExceptionRecord> allRecords) {
        if (allRecords == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        records.clear();
        totalCount = 0;
        for (ExceptionRecord record : allRecords) {
            records.add(record);
            totalCount += record.myCount;
        }
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Hash-map key for a thread and class filter pair. Equality compares both fields in a
     * null-safe way, and the hash is 29 × the thread's hash + the class's hash, with null counting
     * as 0.
     */
    private final static class FilterKey {
        @Nullable final ThreadRecord thread;
        @Nullable final ClassName classInfo;
        public FilterKey(@Nullable ThreadRecord thread, @Nullable ClassName classInfo) {
            this.thread = thread;
            this.classInfo = classInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FilterKey)) {
                return false;
            }
            FilterKey other = (FilterKey) o;
            {
                if (!Objects.equals(classInfo, other.classInfo)) {
                    return false;
                }
            }
            {
                if (!Objects.equals(thread, other.thread)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 29 * (thread != null ? thread.hashCode() : 0) +
                    (classInfo != null ? classInfo.hashCode() : 0);
        }
    }

}
