/*
 * Finds SQL queries in a profiling snapshot that differ only in their literal values, so they
 * could share one prepared statement with parameters. collectProblems reads query text from the
 * plain-query table and then from the open prepared statements, and passes each text through
 * parameterize. parameterize parses the text with the SQL grammar and replaces literal ranges
 * inside FROM, WHERE and JOIN parts with "?" or "@N". Texts with the same parameterized form are
 * put into one QueryGroup. A group becomes a QueryFinding only if its raw texts are not all
 * identical, so the finding carries the parameterized text and every matching instance.
 */
package com.alvero.ak.s.b.sqlinspections;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import com.alvero.di.AppComponent2;
import com.alvero.grammar.SqlLexer;
import com.alvero.grammar.SqlParseListener;
import com.alvero.grammar.SqlParser;
import com.alvero.graph.Database;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.IntCursor;
import com.alvero.graph.ProfilingContext;
import com.alvero.query.QueryKind;
import com.alvero.ui.ProgressModel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.SnapshotInspection;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QueriesCanBeParametrized extends SnapshotInspection {
    public QueriesCanBeParametrized(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull InspectionPanel2 panel) {
        super(appComponent, "Queries can be parametrized", "queries-can-be-parametrized", snapshot, panel);
    }

    @Override
    protected void populate(BackTraceView treeView) {
        treeView.addColumns("Query", "SQL", "SQL.Statement.Query");
        treeView.addColumns("Query", "SQL", "SQL.Prepared Statement");

        // Only group rows of type QueryFinding have a value here, the parameterized text; every
        // other row gets null.
        treeView.addTextColumn("Query", result -> result instanceof QueryFinding ? ((QueryFinding) result).sql : null);

        treeView.addColumns("Connection URL", "Database", "SQL");
        treeView.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");

        treeView.addOpenFrames("Stack Trace", "SQL.Statement", "SQL.Prepared Statement");
        treeView.addFrame("Stack Trace", "SQL.Statement.Query");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find similar queries that can potentially be optimized by using a prepared statement with parameters.\n" +
                "\n" +
                "Possible problems: inefficient code.\n"
                ;
    }

    @Override
    protected void collectProblems(@NotNull ArrayList<ResultItem> result) {
        // Keyed by the parameterized text, so queries that differ only in their literals share one
        // group.
        HashMap<String, QueryGroup> map = new HashMap<>();

        // groups queries by their text with literals replaced by parameters
        BiConsumer<String, InstanceResult> add = (sql, ir) -> {
            // An empty text comes from a missing string id and cannot be grouped.
            if (sql.isEmpty()) {
                return;
            }

            String key;

            // Parse failures of any kind drop just this query, so one unreadable statement cannot
            // stop the whole inspection.
            try {
                key = parameterize(sql, false);
            } catch (Throwable t) {
                return;
            }

            // A null key means the text is not a select, insert, delete or update, or has no
            // literal to replace, so it is left out.
            if (key == null) {
                return;
            }

            QueryGroup group = map.get(key);

            if (group == null) {
                // The group keeps the first raw text it sees, and each later occurrence is
                // compared against it.
                group = new QueryGroup(sql);
                map.put(key, group);
            }

            group.addOccurrence(sql, ir);
        };

        ProgressModel pm = ProgressModel.getCurrent();
        ProfilingContext state = context.getState();

        {
            // If the table or its SQL column is missing, this pass is skipped and the progress
            // range 0 to 50 is never opened.
            EventTable table = state.getIndex().findTable("SQL.Statement.Query");
            EventColumn column = table == null ? null : table.findColumn("SQL");

            if (column != null) {
                // The SQL column is expected to be hidden; if it is not, an assertion failure is
                // reported and the scan still goes on.
                if (!column.isHidden()) {
                    Checks.assertionFailed();
                }

                // The first half of the progress bar is stepped once per id in the table; popRange
                // in finally keeps the progress ranges balanced even if a step throws.
                ProgressModel.StepReporter steps = pm.beginStepping(0, 50, table.getIdCount());
                try {
                    IntCursor ic = table.iterateIds();
                    while (ic.hasNext()) {
                        steps.step();

                        int instanceObjectId = ic.nextInt();

                        int stringId = column.getInt(instanceObjectId);
                        // A string id of 0 or less stands for no text and becomes the empty
                        // string, which add ignores.
                        String sql = stringId > 0 ? StringUtils.asString(state.getState().getValue(stringId)) : "";

                        add.accept(sql, new InstanceResult(table, instanceObjectId));
                    }
                } finally {
                    pm.popRange();
                }
            }
        }

        {
            // The second pass covers prepared statements and fills the progress range from 50 to
            // 99.
            EventTable table = state.getIndex().findTable("SQL.Prepared Statement");
            EventColumn column = table == null ? null : table.findColumn("SQL");

            if (column != null) {
                if (!column.isHidden()) {
                    Checks.assertionFailed();
                }

                // Only the ids that findOpenMatches returns for the "Open" event are visited here,
                // not every id in the table.
                IntBitSet open = findOpenMatches(state, "SQL.Prepared Statement", "Open");

                ProgressModel.StepReporter steps = pm.beginStepping(50, 99, open.size());
                try {
                    open.forEachWhile(instanceObjectId -> {
                        steps.step();

                        int stringId = column.getInt(instanceObjectId);
                        // Here the value is read through state itself, whereas the first pass goes
                        // through state.getState().
                        String sql = stringId > 0 ? StringUtils.asString(state.getValue(stringId)) : "";

                        add.accept(sql, new InstanceResult(table, instanceObjectId));

                        // Returning true lets forEachWhile go on to the next id, so every open id
                        // is visited.
                        return true;
                    });
                } finally {
                    pm.popRange();
                }
            }
        }

        // Each group is judged only after both passes, so one group can mix plain queries and
        // prepared statements.
        for (Map.Entry<String, QueryGroup> entry : map.entrySet()) {
            // A group whose occurrences all have the same raw text has nothing to parameterize,
            // even if it occurs many times; a single occurrence never counts either.
            if (!entry.getValue().sameText) {
                result.add(new QueryFinding(entry.getKey(), entry.getValue().occurrences));
            }
        }
    }

    @Nullable
    public static String parameterize(@NotNull String sql, boolean namedParameters) {
        // Comments are stripped first, so the keyword check below and the character indexes from
        // the parser both refer to the stripped text.
        String sqlStripped = QueryKind.stripComments(sql);

        // Only statements starting with these four keywords, in any letter case, are parsed;
        // everything else returns null at once.
        if (!(StringUtils.startsWithIgnoreCase(sqlStripped, "select") ||
                StringUtils.startsWithIgnoreCase(sqlStripped, "insert") ||
                StringUtils.startsWithIgnoreCase(sqlStripped, "delete") ||
                StringUtils.startsWithIgnoreCase(sqlStripped, "update"))) {
            return null;
        }

        SqlLexer lexer = new SqlLexer(CharStreams.fromString(sqlStripped));
        // Removing the error listeners keeps the lexer and parser from reporting syntax errors;
        // text they cannot handle shows up as an exception or as no ranges.
        lexer.removeErrorListeners();

        SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();

        // pairs of start and stop indexes of the text ranges to replace
        IntBuffer ranges = new IntBuffer(2);

        HashSet<String> parms = namedParameters ? new HashSet<>(1) : null;

        // The listener fills ranges while parse runs. The flag is set on entering a FROM, WHERE or
        // JOIN node and cleared on leaving it, so only token ranges seen while it is set are
        // recorded.
        parser.addParseListener(new SqlParseListener() {
            boolean insideQueryNode = false;

            @Override
            public void visitTerminal(TerminalNode node) {
                // remember names starting with "@" already used in the query
                if (namedParameters) {
                    Token t = node.getSymbol();

                    // Only tokens of type 402 whose text starts with "@" are recorded, so that new
                    // named parameters do not reuse those names.
                    if (t.getType() == 402) {
                        String s = t.getText();
                        if (s.startsWith("@")) {
                            parms.add(s);
                        }
                    }
                }
            }

            @Override
            public void enterFrom(SqlParser.FromContext ctx) {
                insideQueryNode = true;
            }

            @Override
            public void exitFrom(SqlParser.FromContext ctx) {
                insideQueryNode = false;
            }

            @Override
            public void enterWhere(SqlParser.WhereContext ctx) {
                insideQueryNode = true;
            }

            @Override
            public void exitWhere(SqlParser.WhereContext ctx) {
                insideQueryNode = false;
            }

            @Override
            public void enterJoin(SqlParser.JoinContext ctx) {
                insideQueryNode = true;
            }

            @Override
            public void exitJoin(SqlParser.JoinContext ctx) {
                insideQueryNode = false;
            }

            @Override
            public void exitTokenRange(SqlParser.TokenRangeContext ctx) {
                if (insideQueryNode) {
                    // Start and stop are both inclusive character indexes into the stripped text,
                    // always added as a pair.
                    ranges.add(ctx.start.getStartIndex());
                    ranges.add(ctx.stop.getStopIndex());
                }
            }
        });

        parser.parse();

        // No recorded range means nothing to replace, and the query is treated as not
        // parameterizable.
        if (ranges.isEmpty()) {
            return null;
        } else if (ranges.size() % 2 != 0) {
            // Ranges are added in pairs, so an odd count breaks that rule and is reported as an
            // assertion failure.
            Checks.assertionFailed();
        }

        StringBuilder sb = new StringBuilder(sqlStripped.length());

        int previousEnd = 0;
        int paramCount = 1;

        for (int i = 0; i < ranges.size(); i += 2) {
            // Text between the end of the last range and the start of this one is copied
            // unchanged. For "select a from t where x = 42" with a pair (26, 27), "select a from t
            // where x = " is copied and "?" follows.
            sb.append(sqlStripped, previousEnd, ranges.get(i));

            if (namedParameters) {
                String parm;

                // pick the next "@N" name not already present in the query
                do {
                    parm = "@" + paramCount++;
                } while (parms.contains(parm));

                sb.append(parm);
            } else {
                sb.append("?");
            }

            // The stop index is inclusive, hence the +1; in the example above previousEnd becomes
            // 28, the full length, so the final append below adds nothing.
            previousEnd = ranges.get(i + 1) + 1;
        }

        // Copies whatever follows the last replaced range, which is empty when the query ends in a
        // literal.
        sb.append(sqlStripped, previousEnd, sqlStripped.length());

        return sb.toString();
    }

    /**
     * A reported group: sql holds the parameterized text shown in the Query column, and the
     * instances become the group's children.
     */
    static class QueryFinding extends GroupResult {
        final String sql;

        public QueryFinding(String sql, ArrayList<InstanceResult> result) {
            super(result.toArray(new InstanceResult[0]));
            this.sql = sql;
        }
    }

    static class QueryGroup {
        @NotNull
        public final String normalizedSql;

        /**
         * Stays true only while every added raw text equals the first one; one differing text
         * clears it for good.
         */
        boolean sameText = true;

        public final ArrayList<InstanceResult> occurrences = new ArrayList<>(1);

        QueryGroup(@NotNull String normalizedSql) {
            this.normalizedSql = normalizedSql;
        }

        void addOccurrence(@NotNull String sql, @NotNull InstanceResult instance) {
            // Once sameText is false, the string comparison is skipped for later occurrences.
            if (sameText && !sql.equals(normalizedSql)) {
                sameText = false;
            }

            occurrences.add(instance);
        }
    }
}
