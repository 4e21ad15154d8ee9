/*
 * Describes the kind of a recorded query and how it is labelled, tagged, given an icon and drawn
 * in a TextPanel. Static entry points map raw text to a type: classify sorts SQL by leading
 * keyword or call escape, cassandraType reduces a request name and statement to a key, and
 * mongoType, hbaseType and jpaType look up per-text types through caches. Fixed instances cover
 * SQL verbs, Web, JNDI and the NONE placeholder.
 */
package com.alvero.g.cputime;

import com.alvero.ui.Scale;
import com.alvero.ui.TextPanel;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.TextStyle;
import com.alvero.util.RegexUtil;
import com.alvero.util.CommonUtil;
import com.alvero.util.Cache;
import com.alvero.util.NumberParser;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;

import javax.swing.Icon;

public abstract class QueryType {

  public enum DisplayMode {
    GROUP_NODE,
    EVENT_IN_GROUP,
    EVENT_PLAIN_LIST
  }

  /**
   * Appends this type's label to panel in the layout chosen by mode; a type appends nothing for a
   * mode it does not handle.
   */
  public abstract void render(@NotNull TextPanel panel, @NotNull DisplayMode mode);

  /**
   * Only CassandraQueryType overrides this; every other type reports false.
   */
  public boolean isPrepared() {
    return false;
  }

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract String getTag();

  @NotNull
  public abstract Icon getIcon(@NotNull ProfilingSettings pi);

  public static QueryType classify(@NotNull String query) {
    query = stripComments(query);
    if (NumberParser.startsWith(query, "SELECT")) return SqlQueryType.SELECT;
    if (NumberParser.startsWith(query, "INSERT")) return SqlQueryType.INSERT;
    if (NumberParser.startsWith(query, "UPDATE")) return SqlQueryType.UPDATE;
    if (NumberParser.startsWith(query, "DELETE")) return SqlQueryType.DELETE;
    // reset points the one shared matcher at this query before find.
    if (CALL_PATTERN.reset(query).find()) return SqlQueryType.STORED_PROCEDURE;
    return SqlQueryType.OTHER;
  }

  @NotNull
  public static MongoQueryType mongoType(@NotNull String query) {
    // get goes through mongoCache, whose create builds a MongoQueryType from the text.
    @SuppressWarnings("ConstantConditions")
    @NotNull MongoQueryType result = mongoCache.get(query);
    return result;
  }

  @NotNull
  public static HBaseQueryType hbaseType(@NotNull String query) {
    @SuppressWarnings("ConstantConditions")
    @NotNull HBaseQueryType result = hbaseCache.get(query);
    return result;
  }

  @NotNull
  public static CassandraQueryType cassandraType(@NotNull String typeAsString, @NotNull String query) {
    // The request type name is passed through NumberParser.trimSuffix with "Request" and then
    // lowercased.
    String requestType = NumberParser.trimSuffix(typeAsString, "Request").toLowerCase();
    String type = requestType;
    if (type.equals("query") || type.equals("execute")) {
      query = stripComments(query);
      if (NumberParser.startsWith(query, "select")) type = "select";
      else if (NumberParser.startsWith(query, "insert")) type = "insert";
      else if (NumberParser.startsWith(query, "update")) type = "update";
      else if (NumberParser.startsWith(query, "delete")) type = "delete";
      else if (NumberParser.startsWith(query, "drop")) type = "drop";
      else if (NumberParser.startsWith(query, "create")) type = "create";
      else if (NumberParser.endsWith(query, "apply batch;") || NumberParser.endsWith(query, "apply batch"))
        type = "batch";
    }
    @SuppressWarnings("ConstantConditions") @NotNull CassandraQueryType result = cassandraCache.get(type);
    // renamed is true when the keyword check replaced the request name; render's plain-list mode
    // reads it.
    result.renamed = !requestType.equals(type);
    return result;
  }

  @NotNull
  public static JpaQueryType jpaType(@NotNull String query, @NotNull JpaProvider provider) {
    @SuppressWarnings("ConstantConditions")
    @NotNull JpaQueryType result = provider.cache.get(query);
    return result;
  }

  @NotNull
  public static String stripComments(@NotNull String query) {
    while (true) {
      int i = query.indexOf("/*");
      if (i == -1) break;
      int j = query.indexOf("*/", i + 2);
      if (j == -1) break;
      query = query.substring(0, i) + query.substring(j + 2);
    }
    if (query.contains("#") || query.contains("-- ")) {
      StringBuilder sb = new StringBuilder();
      for (String line : query.split("\n")) {
        sb.append(cutBefore(cutBefore(line, "#"), "-- "));
        sb.append('\n');
      }
      query = sb.toString();
    }
    query = query.trim();
    @SuppressWarnings("ConstantConditions") @NotNull String result = query;
    return result;
  }

  @NotNull
  private static String cutBefore(@NotNull String query, @NotNull String marker) {
    int i = query.indexOf(Checks.notNull(marker));
    @NotNull String result = i != -1 ? query.substring(0, i) : query;
    return result;
  }

  /**
   * Placeholder for having no type: every method fails, so it must never reach labelling or
   * rendering code.
   */
  public static final QueryType NONE = new QueryType() {
    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      CommonUtil.shouldNotReachHere();
    }

    @Override
    @NotNull
    public String getDisplayName() {
      throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public String getTag() {
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Fixed instances per SQL statement kind; tag and icon are shared by all of them, and only label
   * differs.
   */
  private static final class SqlQueryType extends QueryType {
    public static final QueryType SELECT = new SqlQueryType("Select");
    public static final QueryType INSERT = new SqlQueryType("Insert");
    public static final QueryType UPDATE = new SqlQueryType("Update");
    public static final QueryType DELETE = new SqlQueryType("Delete");
    public static final QueryType STORED_PROCEDURE = new SqlQueryType("Stored procedure");
    public static final QueryType OTHER = new SqlQueryType("Other");

    @NotNull
    private final String label;

    public SqlQueryType(@NotNull String label) {
      this.label = label;
    }

    @Override
    @NotNull
    public String getDisplayName() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = label;
      return result;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[SQL]";
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.databaseIcon;
      return result;
    }

    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      // Only the group header shows the label; the other two modes append nothing.
      if (mode == DisplayMode.GROUP_NODE) {
        panel.append(label, TextStyle.GROUP_NAME);
        panel.appendGap(Scale.GAP);
      }
    }
  }

  /**
   * Matches the JDBC call escape at the start of the text: "{call p(?)}" and "{ ? = call f(?) }"
   * match, "call p" without the brace does not, and call must be followed by whitespace.
   */
  public static final Matcher CALL_PATTERN = RegexUtil.matcher("\\A\\s*[{]\\s*(\\Q?=\\E\\s*)?(\\Qcall\\E)\\s");

  // -- MongoDB --

  private static final Cache<String, MongoQueryType> mongoCache = new Cache<String, MongoQueryType>() {
    @NotNull
    @Override
    protected MongoQueryType create(@NotNull String query) {
      return new MongoQueryType(query);
    }
  };

  /**
   * Built per distinct query text; the display name is that text behind the (MongoDB) prefix.
   */
  public static final class MongoQueryType extends QueryType {
    public static final String PREFIX = "(MongoDB) ";

    private final String query;
    @NotNull
    private final String displayName;

    public MongoQueryType(@NotNull String query) {
      this.query = query;
      displayName = PREFIX + query;
    }

    @Override
    @NotNull
    public String getDisplayName() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = displayName;
      return result;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[MongoDB]";
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.databaseIcon;
      return result;
    }

    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      // GROUP_NODE styles prefix and text as a group header, EVENT_PLAIN_LIST shows the text plain
      // after a list-styled prefix, and EVENT_IN_GROUP is treated as unreachable.
      if (mode == DisplayMode.GROUP_NODE) {
        panel.append(PREFIX, TextStyle.GROUP_PREFIX);
        panel.append(query, TextStyle.GROUP_NAME);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_PLAIN_LIST) {
        panel.append(PREFIX, TextStyle.LIST_PREFIX);
        panel.appendPlain(query);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_IN_GROUP) {
        CommonUtil.shouldNotReachHere();
      }
    }
  }

  // -- HBase --

  private static final Cache<String, HBaseQueryType> hbaseCache = new Cache<String, HBaseQueryType>() {
    @NotNull
    @Override
    protected HBaseQueryType create(@NotNull String query) {
      return new HBaseQueryType(query);
    }
  };

  public static final class HBaseQueryType extends QueryType {
    public static final String PREFIX = "(HBase) ";

    private final String query;
    @NotNull
    private final String displayName;

    public HBaseQueryType(@NotNull String query) {
      this.query = query;
      displayName = PREFIX + query;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = this.displayName;
      return result;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[HBase]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.databaseIcon;
      return result;
    }

    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      // Same layout as MongoQueryType.render, with the (HBase) prefix.
      if (mode == DisplayMode.GROUP_NODE) {
        panel.append(PREFIX, TextStyle.GROUP_PREFIX);
        panel.append(query, TextStyle.GROUP_NAME);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_PLAIN_LIST) {
        panel.append(PREFIX, TextStyle.LIST_PREFIX);
        panel.appendPlain(query);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_IN_GROUP) {
        CommonUtil.shouldNotReachHere();
      }
    }
  }

  // -- Cassandra --

  private static final Cache<String, CassandraQueryType> cassandraCache =
      new Cache<String, CassandraQueryType>() {
        @NotNull
        @Override
        protected CassandraQueryType create(@NotNull String query) {
          return new CassandraQueryType(query);
        }
      };

  /**
   * Created from the key cassandraType derives, not the full statement, so the display name reads
   * like "(Cassandra) select".
   */
  public static final class CassandraQueryType extends QueryType {
    public static final String PREFIX = "(Cassandra) ";

    private final boolean prepared;
    private final String query;
    @NotNull
    private final String displayName;
    public boolean renamed;

    @Override
    public boolean isPrepared() {
      return prepared;
    }

    public CassandraQueryType(@NotNull String query) {
      this.query = query;
      // True only when the key equals prepare, ignoring case; isPrepared reports it.
      prepared = query.equalsIgnoreCase("prepare");
      displayName = PREFIX + query;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = this.displayName;
      return result;
    }

    @NotNull
    @Override
    public String getTag() {
      return "[Cassandra]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.databaseIcon;
      return result;
    }

    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      if (mode == DisplayMode.GROUP_NODE) {
        panel.append(PREFIX, TextStyle.GROUP_PREFIX);
        panel.append(query, TextStyle.GROUP_NAME);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_PLAIN_LIST) {
        panel.append(PREFIX, TextStyle.LIST_PREFIX);
        // A renamed entry shows only the prefix; otherwise the key follows in angle brackets, as
        // in "(Cassandra) <prepare>".
        if (!renamed) {
          panel.appendPlain("<");
          panel.appendPlain(query);
          panel.appendPlain(">");
          panel.appendGap(Scale.GAP);
        }
      } else if (mode == DisplayMode.EVENT_IN_GROUP) {
        CommonUtil.shouldNotReachHere();
      }
    }
  }

  // -- WEB --

  public static final QueryType WEB_TYPE = new QueryType() {
    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      CommonUtil.shouldNotReachHere();
    }

    @Override
    @NotNull
    public String getDisplayName() {
      // Name is only the prefix with a trailing space; the icon is webIcon rather than
      // databaseIcon, and render must not be called.
      return "(Web) ";
    }

    @NotNull
    @Override
    public String getTag() {
      return "[Web]";
    }

    @NotNull
    @Override
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.webIcon;
      return result;
    }
  };

  // -- JNDI --

  public static final QueryType JNDI_TYPE = new QueryType() {
    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      CommonUtil.shouldNotReachHere();
    }

    @NotNull
    @Override
    public String getDisplayName() {
      // Like WEB_TYPE, a prefix-only name; the icon is jndiIcon and render is unreachable.
      return "(JNDI) ";
    }

    @NotNull
    @Override
    public String getTag() {
      return "[JNDI]";
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.jndiIcon;
      return result;
    }
  };

  // -- JPA --

  public enum JpaProvider {
    /**
     * Each constant builds its own cache, and its prefix and tag come from one display name:
     * HIBERNATE gives "(JPA/Hibernate) " and "[JPA/Hibernate]".
     */
    HIBERNATE("JPA/Hibernate"),
    ECLIPSE_LINK("JPA/EclipseLink"),
    DATA_NUCLEUS("JPA/DataNucleus"),
    OPEN_JPA("JPA/OpenJPA");

    @NotNull
    final String prefix;
    @NotNull
    final String tag;
    final Cache<String, JpaQueryType> cache;

    JpaProvider(@NotNull String displayName) {
      cache = new Cache<String, JpaQueryType>() {
        @NotNull
        @Override
        protected JpaQueryType create(@NotNull String query) {
          // JpaProvider.this ties each created type to the provider whose cache made it.
          return new JpaQueryType(query, JpaProvider.this);
        }
      };
      this.prefix = "(" + displayName + ") ";
      this.tag = "[" + displayName + "]";
    }
  }

  public static final class JpaQueryType extends QueryType {
    public final String prefix;
    private final String query;
    @NotNull
    private final String displayName;
    @NotNull
    private final String tag;

    /**
     * Copies prefix and tag from the provider, so rendering and getTag need no provider reference.
     */
    public JpaQueryType(@NotNull String query, @NotNull JpaProvider provider) {
      this.query = query;
      prefix = provider.prefix;
      tag = provider.tag;
      displayName = prefix + query;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = displayName;
      return result;
    }

    @NotNull
    @Override
    public String getTag() {
      @SuppressWarnings("ConstantConditions") @NotNull String result = tag;
      return result;
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull ProfilingSettings pi) {
      @SuppressWarnings("ConstantConditions") @NotNull Icon result = pi.databaseIcon;
      return result;
    }

    @Override
    public void render(@NotNull TextPanel panel, @NotNull DisplayMode mode) {
      // Same three-way layout as the MongoDB and HBase types, but with the provider's prefix.
      if (mode == DisplayMode.GROUP_NODE) {
        panel.append(prefix, TextStyle.GROUP_PREFIX);
        panel.append(query, TextStyle.GROUP_NAME);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_PLAIN_LIST) {
        panel.append(prefix, TextStyle.LIST_PREFIX);
        panel.appendPlain(query);
        panel.appendGap(Scale.GAP);
      } else if (mode == DisplayMode.EVENT_IN_GROUP) {
        CommonUtil.shouldNotReachHere();
      }
    }
  }
}
