/*
 * Collects object ids during pass 1 by streaming each one to a temporary little-endian file. When
 * finish() is called, it reads back the counted ones, sorts them and wraps them in an OidIndex.
 * addOid may be called until finish(), finish() may run only once, and the temporary file is
 * deleted after a successful read. An object count limit, optionally set through a system
 * property, caps how many oids are kept and raises a one-time warning through the shared limiter
 * flag.
 */
package com.alvero.heapdump.phd;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.WarningList;
import com.alvero.allocation.DominatorComputer;
import com.alvero.support.FileUtils;
import com.alvero.support.MutableFlag;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.statistics.TimeLabels;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

final class OidStorage
{
    private static final @NotNull String LIMIT_PROPERTY = "yk.object.count.limit";
    private final static int objectCountLimit;

    static {
        // The property is read once per JVM. Integer.MAX_VALUE - 0xf is the default passed to
        // Strings.parseInt, and limitSpecified records only whether the property was non-empty.
        final String limit =
                SystemProperties.get(LIMIT_PROPERTY, "");
        limitSpecified = !limit.isEmpty();
        objectCountLimit = Strings.parseInt(limit, Integer.MAX_VALUE - 0xf);
    }

    /**
     * Assigned in the static block above. HeapGraphBuffer.addRef uses it to decide whether a
     * reference from index 0 throws.
     */
    public static final boolean limitSpecified;

    /**
     * Pass 1 may collect object ids here whenever the heap is read (the g/d/patch copy of the loader
     * runs pass 1 on that condition alone).
     */
    static final boolean SUPPORTED = true;

    private final @NotNull File snapshotFile;
    private final @NotNull WarningList reporter;
    /**
     * Shared flag: once it is set, later limit hits add no further warning.
     */
    private final @NotNull MutableFlag limiter;

    private final @NotNull String tempPath;
    private int count;
    private final @NotNull AsyncFileWriter writer;
    private boolean finished;

    OidStorage(final @NotNull File file, final @NotNull WarningList reporter, final @NotNull MutableFlag limiter) {
        snapshotFile = file;
        this.reporter = reporter;
        this.limiter = limiter;

        tempPath = DominatorComputer.createTempPath(".oids");
        Logger2.info("OidStorage1: will write " + tempPath);

        try {
            writer = new AsyncFileWriter(new File(tempPath), ByteOrder.LITTLE_ENDIAN);
        } catch (final IOException ex) {
            throw new SnapshotException("Cannot open snapshot: error writing temporary file " + tempPath, ex);
        }

    }

    @NotNull
    OidIndex buildIndex() { return finish(); }

    /**
     * Closes the writer before reading so that every written oid is in the file. Only the first
     * count longs are read, so oids written after the limit was hit stay unread. Sorting is
     * required because OidIndex looks oids up with a binary search over the array.
     */
    @NotNull
    OidIndex finish() {
        Preconditions2.requireFalse(finished);


        Logger2.info("OID_converting: 1");

        try {
            writer.close();
        } catch (final IOException ex) {
            throw new SnapshotException("Cannot open snapshot: error writing temporary file " + tempPath, ex);
        }

        final long[] oids = new long[count];
        try (final AsyncFileReader reader = new AsyncFileReader(new File(tempPath), ByteOrder.LITTLE_ENDIAN, 256 * 1024)) {
            for (int i = 0, n = oids.length; i < n; i++) {
                oids[i] = reader.readLong();
            }
        } catch (final IOException ex) {
            throw new SnapshotException("Cannot open snapshot: error reading temporary file " + tempPath, ex);
        }

        FileUtils.delete(new File(tempPath));

        Logger2.info("OID_converting: 2");

        Natives.sort(oids);

        Logger2.info("OID_converting: done");

        finished = true;
        return new OidIndex(count, oids);
    }

    /**
     * Every non-zero oid is written, but count stops growing at the limit. Example with a limit of
     * 3: calls one to three raise count to 3. The fourth call finds count == 3, warns once and
     * sets the limiter. The fifth is written and ignored without a warning.
     */
    void addOid(final long oid) {
        if (oid == 0L) {
            throw new InvalidSnapshotException(snapshotFile, "oid is 0");
        }

        Preconditions2.requireFalse(finished);
        try {
            writer.writeLong(oid);
        } catch (final IOException ex) {
            throw new SnapshotException("Cannot open snapshot: error writing temporary file " + tempPath, ex);
        }

        if (count == objectCountLimit) {
            if (!limiter.getValue()) {
                reporter.addWarning("Snapshot loaded partially: object count limit " + TimeLabels.format(objectCountLimit) +
                        (limitSpecified ? " specified with -D" + LIMIT_PROPERTY : "") + "\n" +
                        "has been reached, further objects were skipped");
                limiter.setValue(true);
            }
        } else {
            count++;
        }
    }


}
