/*
 * Holds timing figures for one query, keyed by its text and a QueryType. The constructor is
 * private, so instances come only from the static factories. Each factory returns an anonymous
 * subclass whose getQueryType either returns a fixed type or classifies the text on first call and
 * stores the result. equals and hashCode use only text and query type.
 */
package com.alvero.g.cputime;

import com.alvero.util.CommonUtil;
import com.alvero.annotations.NotNull;

public abstract class QueryStat {
  /**
   * None of these mutable fields take part in equals or hashCode, so they can change while the
   * stat sits in a hash-based collection.
   */
  public boolean failed;
  public long totalNanos;
  public int count;
  public long maxNanos;
  public long lastNanos;

  // constant
  public final int kind;
  @NotNull
  public final String text;

  private QueryStat(int kind, @NotNull String text) {
    this.count = 0;
    this.kind = kind;
    this.text = text;
  }

  @NotNull
  public abstract QueryType getQueryType();

  @NotNull
  public static QueryStat create(int kind, @NotNull String text, @NotNull final QueryType queryType) {
    @SuppressWarnings("ConstantConditions")
    @NotNull QueryStat result = new QueryStat(kind, text) {
      @NotNull
      @Override
      public QueryType getQueryType() {
        return queryType;
      }
    };
    return result;
  }

  @NotNull
  public static QueryStat createCassandra(int kind, @NotNull final String type, @NotNull final String query) {
    @SuppressWarnings("ConstantConditions")
    @NotNull final QueryStat result = new QueryStat(kind, query) {
      QueryType queryType;

      @NotNull
      @Override
      public QueryType getQueryType() {
        if (queryType != null) return queryType;
        @NotNull QueryType result1 = QueryType.cassandraType(type, query);
        queryType = result1;
        return result1;
      }
    };
    return result;
  }

  @NotNull
  public static QueryStat createSql(int kind, @NotNull String query) {
    @SuppressWarnings("ConstantConditions")
    @NotNull QueryStat result = new QueryStat(kind, query) {
      QueryType queryType;

      @NotNull
      @Override
      public QueryType getQueryType() {
        if (queryType != null) return queryType;
        @NotNull QueryType queryType1 = QueryType.classify(query);
        this.queryType = queryType1;
        return queryType1;
      }
    };
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof QueryStat)) return false;
    QueryStat queryStat = (QueryStat) o;
    return text.equals(queryStat.text) && getQueryType().equals(queryStat.getQueryType());
  }

  @Override
  public int hashCode() {
    return CommonUtil.hash(getQueryType(), text);
  }
}
