/*
 * Sorts probe events into display types and renders their labels, tags and icons. sqlKindOf picks
 * one of six shared SqlKind constants by the first keyword of the SQL after comments are removed.
 * The Mongo, HBase, Cassandra and JPA lookups go through Memoizer caches keyed by name, one per
 * family and one per JPA vendor, and JSP, JNDI and null types are single instances.
 * cassandraTypeOf renames generic query/execute calls after the statement keyword and records this
 * on the returned type. addTo writes a prefix and name into a TextOutput in a form chosen by
 * NodeKind.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Memoizer;
import com.alvero.support.RegexFactory;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.svgicons.HiDpiIcon;

import java.util.regex.Matcher;

import javax.swing.Icon;

public abstract class ProbeType {
  /**
   * For EVENT_IN_GROUP, every type here writes nothing; for the other kinds, some types write
   * nothing.
   */
  public abstract void addTo(@NotNull TextOutput output, @NotNull NodeKind kind);

  /**
   * Only CassandraType overrides this; it returns true when its operation name is "prepare",
   * ignoring case.
   */
  public boolean isPrepared() {
    return false;
  }

  @NotNull
    public abstract String getDisplayName();

  @NotNull
  public abstract String getTag();

  @NotNull
  public abstract Icon getIcon(@NotNull IconSet icons);

    /**
     * GROUP_NODE rows get the styled prefix and name, EVENT_PLAIN_LIST rows the list-styled prefix
     * and plain name, and EVENT_IN_GROUP rows nothing from any type here.
     */
    public enum NodeKind {
    GROUP_NODE,
    EVENT_IN_GROUP,
    EVENT_PLAIN_LIST
  }

  /**
   * Comments are removed first, so a leading comment or hint does not hide the keyword. The four
   * DML verbs are tested in order, then the JDBC call escape, with Other as the fallback. Example:
   * "-- note\nINSERT INTO t" becomes "INSERT INTO t" and returns the Insert kind.
   */
  public static ProbeType sqlKindOf(@NotNull String sqlString) {
    String sql = stripComments(sqlString);
    if (Strings.startsWithKeyword(sql, "SELECT")) {
      return SqlKind.selectKind;
    } else if (Strings.startsWithKeyword(sql, "INSERT")) {
      return SqlKind.insertKind;
    } else if (Strings.startsWithKeyword(sql, "UPDATE")) {
      return SqlKind.updateKind;
    } else if (Strings.startsWithKeyword(sql, "DELETE")) {
      return SqlKind.deleteKind;
    } else if (callPattern.pattern().matcher(sql).find()) {
      return SqlKind.procedureKind;
    } else {
      return SqlKind.otherKind;
    }
  }

  @NotNull
  public static MongoType mongoTypeOf(@NotNull String typeName) {
    // Lookup goes through mongoCache, whose create builds a MongoType for the name when one is
    // needed.
    MongoType type = mongoCache.get(typeName);
    if (type == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return type;
  }

  @NotNull
  public static HBaseType hbaseTypeOf(@NotNull String typeName) {
    HBaseType type = hbaseCache.get(typeName);
    if (type == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return type;
  }

  @NotNull
  public static CassandraType cassandraTypeOf(@NotNull String typeName, @NotNull String statement) {
    // timeType starts as the reported operation and is replaced only for generic query/execute
    // calls whose statement starts with a known keyword.
    String timeType = typeName;
    // generic "query"/"execute" calls are classified by the statement text
    if (timeType.equals("query") || timeType.equals("execute")) {
      String sql = stripComments(statement);
      if (Strings.startsWithKeyword(sql, "select")) {
        timeType = "select";
      } else if (Strings.startsWithKeyword(sql, "insert")) {
        timeType = "insert";
      } else if (Strings.startsWithKeyword(sql, "update")) {
        timeType = "update";
      } else if (Strings.startsWithKeyword(sql, "delete")) {
        timeType = "delete";
      } else if (Strings.startsWithKeyword(sql, "drop")) {
        timeType = "drop";
      } else if (Strings.startsWithKeyword(sql, "create")) {
        timeType = "create";
      } else if (Strings.endsWithKeyword(sql, "apply batch;") || Strings.endsWithKeyword(sql, "apply batch")) {
        timeType = "batch";
      }
    }
    // The cache is keyed by the name after classification, so a direct "select" operation and a
    // query call on a select statement both use the key "select".
    CassandraType cassandra = cassandraCache.get(timeType);
    // rewritten is true exactly when the name was replaced; it is stored on the returned object
    // and read by its addTo when a plain list is drawn.
    cassandra.rewritten = !typeName.equals(timeType);
    if (cassandra == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cassandra;
  }

  @NotNull
  public static JpaType jpaTypeOf(@NotNull String typeName, @NotNull JpaVendor vendor) {
    // Each vendor has its own cache, so one name under two vendors gives separate JpaTypes with
    // different prefixes and tags.
    JpaType type = vendor.vendorCache.get(typeName);
    if (type == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return type;
  }

  /**
   * A fixed set of SQL categories; only the six constants below are created, and each holds a
   * plain label with no prefix.
   */
  private static final class SqlKind extends ProbeType {
    @NotNull
    private final String label;

    public SqlKind(@NotNull String l) {
      label = l;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      String s = label;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[SQL]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      HiDpiIcon h = icons.databaseIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }

    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      // Only group nodes get the SQL label; plain-list and in-group rows get nothing from this
      // type.
      if (kind == NodeKind.GROUP_NODE) {
        out.append(label, TextStyle.NAME);
        out.appendGap(DpiScale.GAP);
      }
    }

    public static final ProbeType selectKind = new SqlKind("Select");
    public static final ProbeType insertKind = new SqlKind("Insert");
    public static final ProbeType updateKind = new SqlKind("Update");
    public static final ProbeType deleteKind = new SqlKind("Delete");
    public static final ProbeType procedureKind = new SqlKind("Stored procedure");
    public static final ProbeType otherKind = new SqlKind("Other");
  }

  public static final class MongoType extends ProbeType {
    /**
     * This prefix is used for group rows, for list rows and inside displayName; for example, the
     * name "find" gives "(MongoDB) find".
     */
    public static final String MONGO_PREFIX = "(MongoDB) ";
    private final String name;
    @NotNull
    private final String displayName;

    public MongoType(@NotNull String name) {
      this.name = name;
      displayName = MONGO_PREFIX + name;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      String s = displayName;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[MongoDB]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      HiDpiIcon h = icons.databaseIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }

    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      // Group rows use PREFIX and NAME styles; plain-list rows use LIST_PREFIX for the prefix and
      // unstyled text for the name, and each is followed by a gap.
      if (kind == NodeKind.GROUP_NODE) {
        out.append(MONGO_PREFIX, TextStyle.PREFIX);
        out.append(name, TextStyle.NAME);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_PLAIN_LIST) {
        out.append(MONGO_PREFIX, TextStyle.LIST_PREFIX);
        out.appendText(name);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_IN_GROUP) {
        Utils.noOp();
      }
    }
  }

  public static final class HBaseType extends ProbeType {
    public static final String HBASE_PREFIX = "(HBase) ";
    private final String name;
    @NotNull
    private final String displayName;

    public HBaseType(@NotNull String name) {
      this.name = name;
      displayName = HBASE_PREFIX + name;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      String s = displayName;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[HBase]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      HiDpiIcon h = icons.databaseIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }

    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      // Same rendering as MongoType, with the HBase prefix.
      if (kind == NodeKind.GROUP_NODE) {
        out.append(HBASE_PREFIX, TextStyle.PREFIX);
        out.append(name, TextStyle.NAME);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_PLAIN_LIST) {
        out.append(HBASE_PREFIX, TextStyle.LIST_PREFIX);
        out.appendText(name);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_IN_GROUP) {
        Utils.noOp();
      }
    }
  }

  /**
   * Named by the Cassandra operation after classification, such as "select" or "prepare".
   */
  public static final class CassandraType extends ProbeType {
    public static final String CASSANDRA_PREFIX = "(Cassandra) ";
    private final String statement;
    private final boolean prepared;
    @NotNull
    private final String displayName;
    /**
     * Set by cassandraTypeOf on each lookup that returns this object.
     */
    public boolean rewritten;

    @Override
    public boolean isPrepared() {
      return prepared;
    }

    public CassandraType(@NotNull String statement) {
      this.statement = statement;
      prepared = statement.equalsIgnoreCase("prepare");
      displayName = CASSANDRA_PREFIX + statement;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      String s = displayName;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[Cassandra]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      HiDpiIcon h = icons.databaseIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }

    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      if (kind == NodeKind.GROUP_NODE) {
        out.append(CASSANDRA_PREFIX, TextStyle.PREFIX);
        out.append(statement, TextStyle.NAME);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_PLAIN_LIST) {
        out.append(CASSANDRA_PREFIX, TextStyle.LIST_PREFIX);
        // When rewritten is set, the list row shows only the prefix with no gap; otherwise the
        // operation follows in angle brackets, as in "(Cassandra) <execute>", and then a gap.
        if (!rewritten) {
          out.appendText("<");
          out.appendText(statement);
          out.appendText(">");
          out.appendGap(DpiScale.GAP);
        }
      } else if (kind == NodeKind.EVENT_IN_GROUP) {
        Utils.noOp();
      }
    }
  }

  /**
   * Prefix and tag come from the vendor; for HIBERNATE and name "merge", displayName is
   * "(JPA/Hibernate) merge" and the tag is "[JPA/Hibernate]".
   */
  public static final class JpaType extends ProbeType {
    public final String prefix;
    private final String name;
    @NotNull
    private final String displayName;
    @NotNull
    private final String tag;

    public JpaType(@NotNull String name, @NotNull JpaVendor vendor) {
      this.name = name;
      prefix = vendor.parenLabel;
      tag = vendor.bracketLabel;
      displayName = prefix + name;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      String s = displayName;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public String getTag() {
      String s = tag;
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      HiDpiIcon h = icons.databaseIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }

    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      // Same row layout as MongoType, but it uses the vendor prefix.
      if (kind == NodeKind.GROUP_NODE) {
        out.append(prefix, TextStyle.PREFIX);
        out.append(name, TextStyle.NAME);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_PLAIN_LIST) {
        out.append(prefix, TextStyle.LIST_PREFIX);
        out.appendText(name);
        out.appendGap(DpiScale.GAP);
      } else if (kind == NodeKind.EVENT_IN_GROUP) {
        Utils.noOp();
      }
    }
  }

  public enum JpaVendor {
    HIBERNATE("JPA/Hibernate"),
    ECLIPSE_LINK("JPA/EclipseLink"),
    DATA_NUCLEUS("JPA/DataNucleus"),
    OPEN_JPA("JPA/OpenJPA");

    /**
     * Serves jpaTypeOf; create passes the enclosing constant, so each JpaType takes that vendor's
     * labels.
     */
    final Memoizer<String, JpaType> vendorCache;
    @NotNull
    final String parenLabel;
    @NotNull
    final String bracketLabel;

    JpaVendor(@NotNull String l) {
      vendorCache = new Memoizer<String, JpaType>() {
        @NotNull
        @Override
        protected JpaType create(@NotNull String k) {
          JpaType type = new JpaType(k, JpaVendor.this);
          if (type == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return type;
        }
      };
      // JpaType reads both labels when it is built, so they must be set before any lookup through
      // vendorCache.
      parenLabel = "(" + l + ") ";
      bracketLabel = "[" + l + "]";
    }
  }

  @NotNull
  public static String stripComments(@NotNull String sqlString) {
    String sql = sqlString;
    int a;
    int b;
    // remove /* ... */ block comments
    while (!((a = sql.indexOf("/*")) == -1) && !((b = sql.indexOf("*/", a + 2)) == -1)) {
      sql = sql.substring(0, a) + sql.substring(b + 2);
    }
    // cut "#" and "-- " line comments
    if (sql.contains("#") || sql.contains("-- ")) {
      StringBuilder sb = new StringBuilder();
      for (String l : sql.split("\n")) {
        l = substringBefore(l, "#");
        l = substringBefore(l, "-- ");
        sb.append(l);
        sb.append('\n');
      }
      sql = sb.toString();
    }
    String trim = sql.trim();
    if (trim == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return trim;
  }

  // JDBC escape syntax for stored procedure calls: "{call ...}" or "{?= call ...}"
  public static final Matcher callPattern = RegexFactory.matcher("\\A\\s*[{]\\s*(\\Q?=\\E\\s*)?(\\Qcall\\E)\\s");

  @NotNull
  private static String substringBefore(@NotNull String s, @NotNull String tok) {
    // Returns s up to the first tok, or all of s when tok is absent; for example, "a # b" with "#"
    // gives "a ". stripComments passes only "#" and "-- ".
    int r = s.indexOf(Preconditions2.requireNonEmpty(tok));
    if (r != -1) {
      String substring = s.substring(0, r);
      if (substring == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return substring;
    } else {
      if (s == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return s;
    }
  }

  /**
   * Serves mongoTypeOf: create builds a MongoType named by the key through createMongoType and
   * checks that it is not null.
   */
  private static final Memoizer<String, MongoType> mongoCache = new Memoizer<String, MongoType>() {
    @NotNull
    @Override
    protected MongoType create(@NotNull String typeName) {
      MongoType type = createMongoType(typeName);
      if (type == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return type;
    }

    @NotNull
    protected MongoType createMongoType(@NotNull String typeName) {
      return new MongoType(typeName);
    }
  };

  private static final Memoizer<String, HBaseType> hbaseCache = new Memoizer<String, HBaseType>() {
    @NotNull
    @Override
    protected HBaseType create(@NotNull String typeName) {
      HBaseType type = createHBaseType(typeName);
      if (type == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return type;
    }

    @NotNull
    protected HBaseType createHBaseType(@NotNull String typeName) {
      return new HBaseType(typeName);
    }
  };

  /**
   * Keys are names after classification, so the same CassandraType object is returned for every
   * lookup that reaches the same name.
   */
  private static final Memoizer<String, CassandraType> cassandraCache = new Memoizer<String, CassandraType>() {
    @NotNull
    @Override
    protected CassandraType create(@NotNull String typeName) {
      CassandraType type = createCassandraType(typeName);
      if (type == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return type;
    }

    @NotNull
    protected CassandraType createCassandraType(@NotNull String typeName) {
      return new CassandraType(typeName);
    }
  };

  /**
   * addTo writes nothing for these single-instance types; their display names end in a space, like
   * the family prefixes above.
   */
  public static final ProbeType jspType = new ProbeType() {
    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      Utils.noOp();
    }

    @NotNull
    @Override
    public String getDisplayName() {
      return "(JSP/Servlet) ";
    }

    @NotNull
    @Override
    public String getTag() {
      return "[JSP/Servlet]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      // Uses the servlet icon, not the database icon that the database types use.
      HiDpiIcon h = icons.servletIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }
  };

  public static final ProbeType jndiType = new ProbeType() {
    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      Utils.noOp();
    }

    @NotNull
    @Override
    public String getDisplayName() {
      return "(JNDI) ";
    }

    @NotNull
    @Override
    public String getTag() {
      return "[JNDI]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      // Uses the JNDI icon.
      HiDpiIcon h = icons.jndiIcon;
      if (h == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return h;
    }
  };

  /**
   * addTo writes nothing, and the label, tag and icon methods all throw
   * UnsupportedOperationException, so callers must not ask this type for them.
   */
  public static final ProbeType nullType = new ProbeType() {
    @Override
    public void addTo(@NotNull TextOutput out, @NotNull NodeKind kind) {
      Utils.noOp();
    }

    @NotNull
    @Override
    public String getDisplayName() {
      throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public String getTag() {
      throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull IconSet icons) {
      throw new UnsupportedOperationException();
    }
  };
}
