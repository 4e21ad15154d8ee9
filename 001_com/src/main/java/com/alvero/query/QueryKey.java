/*
 * Identifies a recorded query by its SQL text together with its QueryKind, and carries mutable
 * per-query counters (total and last time, executions, total bytes, enabled flag) beside that
 * identity. The constructor is private, so instances come only from the three factories, each an
 * anonymous subclass that supplies getKind. Equality and hashing use only sql and getKind, so
 * sequence and the counters never affect them.
 */
package com.alvero.query;

import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public abstract class QueryKey {
    public final int sequence;
    @NotNull
    public final String sql;
    public long totalTime;
    public long lastTime;
    public boolean enabled;
    public int executions = 0;
    public long totalBytes;

    @NotNull
    public abstract QueryKind getKind();

    private QueryKey(int sequence, @NotNull String sql) {
        this.sequence = sequence;
        this.sql = sql;
    }

    public static @NotNull QueryKey fromKind(int sequence, @NotNull String sql, @NotNull QueryKind kind) {
        return new QueryKey(sequence, sql) {
            @Override
            @NotNull
            public QueryKind getKind() {
                return kind;
            }
        };
    }

    /**
     * The kind is worked out by QueryKind.cassandra on the first getKind call and kept in
     * cachedKind; fromSql below does the same with QueryKind.fromSql.
     */
    public static @NotNull QueryKey fromStatement(int sequence, @NotNull String method, @NotNull String query) {
        return new QueryKey(sequence, query) {
            QueryKind cachedKind;

            @Override
            @NotNull
            public QueryKind getKind() {
                if (this.cachedKind == null) {
                    this.cachedKind = QueryKind.cassandra(method, query);
                }
                return this.cachedKind;
            }
        };
    }

    public static @NotNull QueryKey fromSql(int sequence, @NotNull String sql1) {
        return new QueryKey(sequence, sql1) {
            QueryKind cachedKind;

            @Override
            @NotNull
            public QueryKind getKind() {
                if (this.cachedKind == null) {
                    this.cachedKind = QueryKind.fromSql(sql1);
                }
                return this.cachedKind;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof QueryKey)) {
            return false;
        } else {
            QueryKey queryKey = (QueryKey)o;
            // Calling getKind here may trigger classification on both keys; the QueryKind classes
            // shown don't override equals, so kinds compare by reference.
            return this.sql.equals(queryKey.sql) && this.getKind().equals(queryKey.getKind());
        }
    }

    @Override
    public int hashCode() {
        return MathUtils.hash(new Object[]{this.getKind(), this.sql});
    }
}
