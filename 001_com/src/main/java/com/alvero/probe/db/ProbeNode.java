/*
 * Keeps one probed entry: an id, a name, and a ProbeType that is either fixed (ofType) or worked
 * out on first use from SQL text (ofSql) or from a Cassandra operation and statement
 * (ofOperation). Each factory returns an anonymous subclass that differs only in how getType finds
 * the type. Equality and hashing use only name and type, so entries with the same text and
 * classification are equal whatever their id, flag or counters.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

public abstract class ProbeNode {
  /**
   * Private, so instances come only from the three factories below.
   */
  private ProbeNode(int id, @NotNull String name) {
    this.id = id;
    this.name = name;
  }

  @NotNull
  public static ProbeNode ofType(int id, @NotNull String name, @NotNull final ProbeType type) {
    return new ProbeNode(id, name) {
      @NotNull
      @Override
      public ProbeType getType() {
        ProbeType t = type;
        if (t == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return t;
      }
    };
  }

  @NotNull
  public static ProbeNode ofOperation(int id, @NotNull final String operation, @NotNull final String name) {
    return new ProbeNode(id, name) {
      ProbeType cachedType;

      @NotNull
      @Override
      public ProbeType getType() {
        // The type is worked out on the first call and reused on later calls, so the statement is
        // classified once per node while the cache holds.
        if (cachedType != null) {
          if (cachedType == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return cachedType;
        }
        cachedType = ProbeType.cassandraTypeOf(operation, name);
        if (cachedType == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return cachedType;
      }
    };
  }

  @NotNull
  public static ProbeNode ofSql(int id, @NotNull final String sql) {
    return new ProbeNode(id, sql) {
      ProbeType cachedType;

      @NotNull
      @Override
      public ProbeType getType() {
        if (cachedType != null) {
          if (cachedType == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return cachedType;
        }
        cachedType = ProbeType.sqlKindOf(sql);
        if (cachedType == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return cachedType;
      }
    };
  }

  @NotNull
  public abstract ProbeType getType();

  public final int id;
  @NotNull
  public final String name;

  /**
   * The hidden flag and the counters below are changed by callers and take no part in equals or
   * hashCode.
   */
  public boolean hidden;

  public int count = 0;
  public long sumValue;
  public long lastValue;
  public long maxValue;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ProbeNode)) {
      return false;
    }

    ProbeNode that = (ProbeNode) o;
    // This calls getType on both nodes, so comparing lazy nodes classifies them; SqlKind does not
    // override equals, so two SQL nodes match only when they share the same kind constant.
    return name.equals(that.name) && getType().equals(that.getType());
  }

  @Override
  public int hashCode() {
    return Utils.hashOfPair(getType(), name);
  }
}
