/*
 * Classifies recorded queries by data store and operation and renders each kind's name for
 * display. Factories choose a kind: fromSql and cassandra strip comments with stripComments and
 * then read the statement's leading keyword, while mongo, hbase and jpa look the name up in
 * MemoizingCache instances, JPA keeping one cache per JpaProvider. Every kind supplies a display
 * name, a bracketed label, an icon taken from an IconSet, and a render method that writes styled
 * text to an IconTarget according to an EmitTarget. SQL, JSP and JNDI kinds are shared constants
 * rather than cached per name.
 */
package com.alvero.query;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.ui.icon.ImageSet;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.MemoizingCache;
import com.alvero.util2.Patterns;
import com.alvero.support.StringUtils;

import java.util.regex.Matcher;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply label, icon, display name and rendering; isPrepared defaults to false and
 * CassandraKind is the only subclass here that overrides it.
 */
public abstract class QueryKind {
    public abstract @NotNull String getLabel();

    public abstract @NotNull javax.swing.Icon getIcon(@NotNull com.alvero.ui.IconSet icons);

    public abstract void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context);

    /**
     * Every member of NOOP refuses work: three methods throw UnsupportedOperationException and
     * render goes to MathUtils.unsupported, so this kind must never reach display code.
     */
    public static final QueryKind NOOP = new QueryKind() {
        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            MathUtils.unsupported();
        }

        @Override
        public @NotNull String getDisplayName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public @NotNull String getLabel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            throw new UnsupportedOperationException();
        }
    };

    public QueryKind() {
    }

    public boolean isPrepared() {
        return false;
    }

    public abstract @NotNull String getDisplayName();

    public static @NotNull QueryKind fromSql(@NotNull String sql) {
        String cleanSql = stripComments(sql);
        if (StringUtils.startsWithIgnoreCase(cleanSql, "SELECT")) {
            return QueryKind.SqlKind.SELECT;
        } else if (StringUtils.startsWithIgnoreCase(cleanSql, "INSERT")) {
            return QueryKind.SqlKind.INSERT;
        } else if (StringUtils.startsWithIgnoreCase(cleanSql, "UPDATE")) {
            return QueryKind.SqlKind.UPDATE;
        } else if (StringUtils.startsWithIgnoreCase(cleanSql, "DELETE")) {
            return QueryKind.SqlKind.DELETE;
        } else {
            // callMatcher is a single static Matcher, so a new Matcher is made from its pattern
            // for every find.
            return QueryKind.callMatcher.pattern().matcher(cleanSql).find() ? QueryKind.SqlKind.STORED_PROCEDURE : QueryKind.SqlKind.OTHER;
        }
    }

    /**
     * Returns the cached MongoKind for the method name; hbase below works the same way with its
     * own cache.
     */
    public static @NotNull MongoKind mongo(@NotNull String methodName) {
        return mongoKinds.get(methodName);
    }

    public static @NotNull HBaseKind hbase(@NotNull String methodName) {
        return hbaseKinds.get(methodName);
    }

    /**
     * Method names other than query and execute become the kind name unchanged. For those two, the
     * first matching leading keyword wins, then a trailing "apply batch" with or without
     * semicolon; if nothing matches the method name is kept, so execute with "INSERT INTO t ..."
     * gives kind insert.
     */
    public static @NotNull CassandraKind cassandra(@NotNull String method, @NotNull String query) {
        // generic "query"/"execute" calls are classified by the statement text
        String kind;
        if (!method.equals("query") && !method.equals("execute")) {
            kind = method;
        } else {
            String cleanQuery = stripComments(query);
            if (StringUtils.startsWithIgnoreCase(cleanQuery, "select")) {
                kind = "select";
            } else if (StringUtils.startsWithIgnoreCase(cleanQuery, "insert")) {
                kind = "insert";
            } else if (StringUtils.startsWithIgnoreCase(cleanQuery, "update")) {
                kind = "update";
            } else if (StringUtils.startsWithIgnoreCase(cleanQuery, "delete")) {
                kind = "delete";
            } else if (StringUtils.startsWithIgnoreCase(cleanQuery, "drop")) {
                kind = "drop";
            } else if (StringUtils.startsWithIgnoreCase(cleanQuery, "create")) {
                kind = "create";
            } else if (StringUtils.endsWithKeyword(cleanQuery, "apply batch;") || StringUtils.endsWithKeyword(cleanQuery, "apply batch")) {
                kind = "batch";
            } else {
                kind = method;
            }
        }

        // The kind object comes from cassandraKinds and rewritten is written on it at each call,
        // true exactly when the chosen name differs from the method: execute classified as insert
        // sets it, while method insert, or execute left unclassified, clears it.
        CassandraKind cassandraKind = cassandraKinds.get(kind);
        cassandraKind.rewritten = !method.equals(kind);
        return cassandraKind;
    }

    /**
     * Each provider holds its own cache, so the same query text under two providers gives two
     * kinds with different prefixes and labels.
     */
    public static @NotNull JpaKind jpa(@NotNull String tqlWithParams, @NotNull JpaProvider jpaProvider) {
        return jpaProvider.kindCache.get(tqlWithParams);
    }

    public static @NotNull String stripComments(@NotNull String query) {
        String cur;
        String result;
        for (cur = query; cur.indexOf("/*") != -1 && cur.indexOf("*/", cur.indexOf("/*") + 2) != -1; cur = result) {
            String beforeMultiLineComment = substringBefore(cur, "/*");
            // beforeMultiLineComment.length() equals the opener's index, so this finds the same
            // closer as the loop test and keeps the text after it.
            result = beforeMultiLineComment + cur.substring(cur.indexOf("*/", beforeMultiLineComment.length() + 2) + 2);
        }

        if (cur.contains("#") || cur.contains("-- ")) {
            StringBuilder nq = new StringBuilder();
            // The double dash only counts when followed by a space; split drops trailing empty
            // lines, and the final trim removes the last newline appended here.
            for (String line : cur.split("\n")) {
                nq.append(substringBefore(substringBefore(line, "#"), "-- "));
                nq.append('\n');
            }

            cur = nq.toString();
        }

        return cur.trim();
    }

    /**
     * Returns the text before the first occurrence of the separator, or the whole string when it
     * is absent. Callers in this class pass only non-empty separators.
     */
    private static @NotNull String substringBefore(@NotNull String qry, @NotNull String string) {
        if (string.isEmpty()) {
            Checks.checkNotEmpty();
        }

        int idx = qry.indexOf(string);
        return idx != -1 ? qry.substring(0, idx) : qry;
    }

    /**
     * Kind for one JPA query text under one provider: the display name joins the provider prefix
     * and raw text, e.g. HIBERNATE and "from Order" give "(JPA/Hibernate) from Order" with label
     * "[JPA/Hibernate]".
     */
    public static final class JpaKind extends QueryKind {
        @NotNull
        private final String displayName;
        private final String rawName;
        @NotNull
        private final String label;
        public final String prefix;

        public JpaKind(@NotNull String rawName, @NotNull QueryKind.JpaProvider provider) {
            this.rawName = rawName;
            this.prefix = provider.namePrefix;
            this.label = provider.labelText;
            this.displayName = this.prefix + rawName;
        }

        @Override
        public @NotNull String getDisplayName() {
            return this.displayName;
        }

        @Override
        public @NotNull String getLabel() {
            return this.label;
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.defaultIcon;
        }

        /**
         * Group nodes show the prefix muted bold and the raw text bold; plain event lists show the
         * prefix muted and the text plain; both end with a gap, and EVENT_IN_GROUP goes to
         * MathUtils.unsupported.
         */
        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            if (context == EmitTarget.GROUP_NODE) {
                target.append(this.prefix, Style.MUTED_TEXT_BOLD);
                target.append(this.rawName, Style.BOLD_TEXT);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_PLAIN_LIST) {
                target.append(this.prefix, Style.MUTED_TEXT);
                target.appendPlain(this.rawName);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_IN_GROUP) {
                MathUtils.unsupported();
            }

        }
    }

    /**
     * Shared SQL kinds: fromSql only ever returns these six constants, which differ in display
     * name while all share the label "[SQL]".
     */
    private static final class SqlKind extends QueryKind {
        public static final QueryKind SELECT = new SqlKind("Select");
        public static final QueryKind INSERT = new SqlKind("Insert");
        public static final QueryKind UPDATE = new SqlKind("Update");
        public static final QueryKind DELETE = new SqlKind("Delete");
        public static final QueryKind STORED_PROCEDURE = new SqlKind("Stored procedure");
        public static final QueryKind OTHER = new SqlKind("Other");
        @NotNull
        private final String label;

        public SqlKind(@NotNull String label) {
            this.label = label;
        }

        @Override
        public @NotNull String getDisplayName() {
            return this.label;
        }

        @Override
        public @NotNull String getLabel() {
            return "[SQL]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.defaultIcon;
        }

        /**
         * Only group nodes get output; for the other two targets this writes nothing.
         */
        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            if (context == EmitTarget.GROUP_NODE) {
                target.append(this.label, Style.BOLD_TEXT);
                target.append(Dimens.GAP);
            }
        }
    }

    /**
     * Cassandra kind keyed by a method or statement keyword name; its display name is
     * CASSANDRA_PREFIX followed by that name.
     */
    public static final class CassandraKind extends QueryKind {
        @NotNull
        private final String displayName;
        private final String rawName;
        private final boolean isPrepare;
        public static final String CASSANDRA_PREFIX = "(Cassandra) ";
        // set when the kind was derived from the statement text rather than the method name
        public boolean rewritten;

        public CassandraKind(@NotNull String rawName) {
            this.rawName = rawName;
            // Any case of "prepare" marks the kind as prepared, which isPrepared reports.
            this.isPrepare = rawName.equalsIgnoreCase("prepare");
            this.displayName = "(Cassandra) " + rawName;
        }

        @Override
        public boolean isPrepared() {
            return this.isPrepare;
        }

        @Override
        public @NotNull String getDisplayName() {
            return this.displayName;
        }

        @Override
        public @NotNull String getLabel() {
            return "[Cassandra]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.defaultIcon;
        }

        /**
         * In plain event lists the raw name, wrapped in angle brackets and followed by a gap,
         * appears only when the kind was not rewritten: method prepare shows "(Cassandra)
         * <prepare>", while execute classified as select shows just the prefix.
         */
        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            if (context == EmitTarget.GROUP_NODE) {
                target.append("(Cassandra) ", Style.MUTED_TEXT_BOLD);
                target.append(this.rawName, Style.BOLD_TEXT);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_PLAIN_LIST) {
                target.append("(Cassandra) ", Style.MUTED_TEXT);
                if (!this.rewritten) {
                    target.appendPlain("<");
                    target.appendPlain(this.rawName);
                    target.appendPlain(">");
                    target.append(Dimens.GAP);
                }
            } else if (context == EmitTarget.EVENT_IN_GROUP) {
                MathUtils.unsupported();
            }

        }
    }

    /**
     * Creates one CassandraKind per kind name on demand; create simply forwards to
     * createCassandra. The HBase and MongoDB caches below follow the same shape.
     */
    private static final MemoizingCache<String, CassandraKind> cassandraKinds = new MemoizingCache<String, CassandraKind>() {
        @NotNull
        protected CassandraKind createCassandra(@NotNull String qry) {
            return new CassandraKind(qry);
        }

        @Override
        @NotNull
        protected CassandraKind create(@NotNull String q) {
            return this.createCassandra(q);
        }
    };

    /**
     * Where a kind is being rendered; each render implementation branches on these three values.
     */
    public static enum EmitTarget {
        GROUP_NODE,
        EVENT_IN_GROUP,
        EVENT_PLAIN_LIST;

        private EmitTarget() {
        }
    }

    /**
     * Fixed kind for JSP and servlet events: the display name keeps its trailing space, the icon
     * is the set's jspIcon, and render goes to MathUtils.unsupported. JNDI_KIND below has the same
     * shape with jndiIcon.
     */
    public static final QueryKind JSP_KIND = new QueryKind() {
        @Override
        public @NotNull String getDisplayName() {
            return "(JSP/Servlet) ";
        }

        @Override
        public @NotNull String getLabel() {
            return "[JSP/Servlet]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.jspIcon;
        }

        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            MathUtils.unsupported();
        }
    };
    public static final QueryKind JNDI_KIND = new QueryKind() {
        @Override
        public @NotNull String getDisplayName() {
            return "(JNDI) ";
        }

        @Override
        public @NotNull String getLabel() {
            return "[JNDI]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.jndiIcon;
        }

        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            MathUtils.unsupported();
        }
    };

    // The record collector names the web and JNDI kinds so.
    public static final QueryKind NOOP_WEB = JSP_KIND;
    public static final QueryKind NOOP_JNDI = JNDI_KIND;

    private static final MemoizingCache<String, HBaseKind> hbaseKinds = new MemoizingCache<String, HBaseKind>() {
        @NotNull
        protected HBaseKind createHBase(@NotNull String method) {
            return new HBaseKind(method);
        }

        @Override
        @NotNull
        protected HBaseKind create(@NotNull String s) {
            return this.createHBase(s);
        }
    };

    /**
     * MongoDB kind per method name; the display name and both render branches use the same text as
     * MONGO_PREFIX, e.g. find gives "(MongoDB) find". HBaseKind follows the same layout with
     * "(HBase) ".
     */
    public static final class MongoKind extends QueryKind {
        @NotNull
        private final String displayName;
        private final String rawName;
        public static final String MONGO_PREFIX = "(MongoDB) ";

        public MongoKind(@NotNull String methodName) {
            this.rawName = methodName;
            this.displayName = "(MongoDB) " + methodName;
        }

        @Override
        public @NotNull String getDisplayName() {
            return this.displayName;
        }

        @Override
        public @NotNull String getLabel() {
            return "[MongoDB]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.defaultIcon;
        }

        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            if (context == EmitTarget.GROUP_NODE) {
                target.append("(MongoDB) ", Style.MUTED_TEXT_BOLD);
                target.append(this.rawName, Style.BOLD_TEXT);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_PLAIN_LIST) {
                target.append("(MongoDB) ", Style.MUTED_TEXT);
                target.appendPlain(this.rawName);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_IN_GROUP) {
                MathUtils.unsupported();
            }

        }
    }

    private static final MemoizingCache<String, MongoKind> mongoKinds = new MemoizingCache<String, MongoKind>() {
        @NotNull
        protected MongoKind createMongo(@NotNull String method) {
            return new MongoKind(method);
        }

        @Override
        @NotNull
        protected MongoKind create(@NotNull String s) {
            return this.createMongo(s);
        }
    };

    public static final class HBaseKind extends QueryKind {
        @NotNull
        private final String displayName;
        private final String rawName;
        public static final String HBASE_PREFIX = "(HBase) ";

        public HBaseKind(@NotNull String methodName) {
            this.rawName = methodName;
            this.displayName = "(HBase) " + methodName;
        }

        @Override
        public @NotNull String getDisplayName() {
            return this.displayName;
        }

        @Override
        public @NotNull String getLabel() {
            return "[HBase]";
        }

        @Override
        public @NotNull Icon getIcon(@NotNull IconSet icons) {
            return icons.defaultIcon;
        }

        @Override
        public void render(@NotNull IconTarget target, @NotNull QueryKind.EmitTarget context) {
            if (context == EmitTarget.GROUP_NODE) {
                target.append("(HBase) ", Style.MUTED_TEXT_BOLD);
                target.append(this.rawName, Style.BOLD_TEXT);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_PLAIN_LIST) {
                target.append("(HBase) ", Style.MUTED_TEXT);
                target.appendPlain(this.rawName);
                target.append(Dimens.GAP);
            } else if (context == EmitTarget.EVENT_IN_GROUP) {
                MathUtils.unsupported();
            }

        }
    }

    // JDBC escape syntax for stored procedure calls: "{call ...}" or "{?= call ...}"
    public static final Matcher callMatcher = Patterns.compile("\\A\\s*[{]\\s*(\\Q?=\\E\\s*)?(\\Qcall\\E)\\s");

    /**
     * Each provider builds its prefix and label from its name, e.g. "(JPA/Hibernate) " and
     * "[JPA/Hibernate]", and owns a kind cache whose entries refer back to the constant.
     */
    public static enum JpaProvider {
        HIBERNATE("JPA/Hibernate"),
        ECLIPSE_LINK("JPA/EclipseLink"),
        DATA_NUCLEUS("JPA/DataNucleus"),
        OPEN_JPA("JPA/OpenJPA");

        final MemoizingCache<String, JpaKind> kindCache;
        @NotNull
        final String namePrefix;
        @NotNull
        final String labelText;

        private JpaProvider(@NotNull String nameLabel) {
            // JpaKind's constructor reads namePrefix and labelText from the provider, so those
            // fields must be set before the first lookup; they are assigned just below, while the
            // constant is still being built.
            this.kindCache = new MemoizingCache<String, JpaKind>() {
                @NotNull
                protected JpaKind createJpa(@NotNull String qry) {
                    return new JpaKind(qry, JpaProvider.this);
                }

                @Override
                @NotNull
                protected JpaKind create(@NotNull String q) {
                    return this.createJpa(q);
                }
            };
            this.namePrefix = "(" + nameLabel + ") ";
            this.labelText = "[" + nameLabel + "]";
        }
    }
}
