/*
 * Finds SQL queries that differ only in literal values and could share one prepared statement.
 * collect reads query text from "SQL.Statement.Query" rows and from referenced "SQL.Prepared
 * Statement" rows, and passes each text to one shared consumer. The consumer normalizes the text
 * with parametrize, which replaces literals found inside group, subquery or values contexts with
 * "?". It then buckets rows by that normalized text in a HashMap. Each bucket whose raw texts are
 * not all identical becomes one ParametrizedQuery result with the rows as children.
 */
package com.alvero.ae.v.b.sql;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.grammar.NoOpListener;
import com.alvero.grammar.SqlLexer;
import com.alvero.grammar.SqlParser;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.probe.db.ProbeType;
import com.alvero.support.Strings;
import com.alvero.ui.AnalysisProgress;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;

import app.hash.IntCollection;
import app.hash.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;

public final class ParametrizableQueries extends BackTraceInspection {

  public ParametrizableQueries(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, "Queries can be parametrized", "queries-can-be-parametrized", db, panel);
  }

  @Override
  protected void configure(BackTraceTab tab) {
    tab.addColumns("Query", "SQL", "SQL.Statement.Query");
    tab.addColumns("Query", "SQL", "SQL.Prepared Statement");
    // Only ParametrizedQuery rows show text here, namely the normalized query; any other node
    // yields null.
    tab.addTextColumn("Query", node -> (node instanceof ParametrizedQuery ? ((ParametrizedQuery)node).sql : null));
    tab.addColumns("Connection URL", "Database", "SQL");
    tab.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    tab.addOpenEntries("Stack Trace", "SQL.Statement", "SQL.Prepared Statement");
    tab.addFrame("Stack Trace",  "SQL.Statement.Query");
  }

  @Override
  @NotNull
  protected String getDescription() {
    String s = "\n\n";
    return
      "Find similar queries that can potentially be optimized by using a prepared statement with parameters." +
      s +
      "Possible problems: inefficient code." +
      "\n";
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    HashMap<String, QueryGroup> groups = new HashMap<>();
    // Both passes below feed this consumer, so statement queries and prepared statements of the
    // same shape merge into one group.
    BiConsumer<String, ObjectNode> consumer = (sql, occurrence) -> {
      if (sql.isEmpty()) return;
      String normalized;
      // A parser failure drops only this row, not the whole inspection.
      try { normalized = parametrize(sql, false); } catch (Throwable ignored) { return; }
      // Null means the text does not start with a supported keyword or has no literal to replace.
      if (normalized == null) return;
      QueryGroup group = groups.get(normalized);
      if (group == null) {
        // The first raw text seen becomes the group's reference for the allSame check.
        group = new QueryGroup(sql);
        groups.put(normalized, group);
      }
      group.addOccurrence(sql, occurrence);
    };
    AnalysisProgress progress = AnalysisProgress.getInstance();
    ProfilingSession state = snapshot.getState();
    EventTable et1 = state.getEvents().findTable("SQL.Statement.Query");
    EventColumn ec1 = et1 == null ? null : et1.findColumn("SQL");
    if (ec1 != null) {
      Preconditions2.requireTrue(ec1.isNested());
      // Progress runs 0–50 for this pass and 50–99 for the next, advancing once per row.
      AnalysisProgress.ProgressStep step = progress.startStep(0, 50, et1.getRowCount());
      try {
        IndexIterator i = et1.getIterator();
        while (i.hasNext()) {
          step.advance();
          int row = i.nextIndex();
          int sqlKey = ec1.getSortKey(row);
          // A non-positive sort key means there is no stored string, and the row is then skipped
          // as empty text.
          String sql = sqlKey > 0 ? Strings.normalize(state.getContext().findString(sqlKey)) : "";
          consumer.accept(sql, new ObjectNode(et1, row));
        }
      } finally {
        progress.endStep();
      }
    }
    EventTable et2 = state.getEvents().findTable("SQL.Prepared Statement");
    EventColumn ec2 = et2 == null ? null : et2.findColumn("SQL");
    if (ec2 != null) {
      Preconditions2.requireTrue(ec2.isNested());
      // Only the rows returned for the "Open" reference are visited, not every row of the table.
      IntCollection rows = findReferencing(state, "SQL.Prepared Statement", "Open");
      AnalysisProgress.ProgressStep step = progress.startStep(50, 99, rows.size());
      try {
        rows.forEachValue(row -> {
          step.advance();
          int sqlKey = ec2.getSortKey(row);
          String sql = sqlKey > 0 ? Strings.normalize(state.findString(sqlKey)) : "";
          consumer.accept(sql, new ObjectNode(et2, row));
          return true;
        });
      } finally {
        progress.endStep();
      }
    }
    for (Map.Entry<String,QueryGroup> e : groups.entrySet()) {
      // A group whose rows all carry the same raw text is skipped. For example, "where id = 1" and
      // "where id = 2" both become "where id = ?" and are reported, but two copies of "id = 1" are
      // not.
      if (e.getValue().allSame) continue;
      results.add(new ParametrizedQuery(e.getKey(), e.getValue().occurrences));
    }
  }

  @Nullable2
  public static String parametrize(@NotNull String sql, boolean unique) {
    // Comments are stripped first, so the keyword check and the literal offsets used below both
    // refer to the stripped text.
    sql = ProbeType.stripComments(sql);
    if (!Strings.startsWith(sql, "select") &&
      !Strings.startsWith(sql, "insert") &&
      !Strings.startsWith(sql, "delete") &&
      !Strings.startsWith(sql, "update"))
    {
      return null;
    }
    SqlLexer lexer = new SqlLexer(CharStreams.fromString(sql));
    // Removing ANTLR's default console listeners keeps syntax errors from being printed, while the
    // parser's recovery still continues.
    lexer.removeErrorListeners();
    SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
    parser.removeErrorListeners();

    // Holds pairs of start and inclusive stop indices, one pair per literal, in the order they are
    // recorded.
    IntList positions = new IntList(2);
    // Only unique mode needs existing @ names, to keep the generated placeholders from clashing
    // with them.
    Set<String> params = unique ? new HashSet<>(1) : null;

    parser.addParseListener(new NoOpListener() {
      // A single flag rather than a depth counter, so leaving any inner context clears it.
      boolean status = false;
      @Override
      public void visitTerminal(TerminalNode node) {
        // collect existing @-prefixed names so generated ones don't clash
        if (unique) {
          Token token = node.getSymbol();
          if (token.getType() == SqlLexer.IDENTIFIER) {
            String s = token.getText();
            if (s.startsWith("@")) {
              params.add(s);
            }
          }
        }
      }
      @Override
      public void enterGroup(SqlParser.GroupContext ctx) { status = true; }
      @Override
      public void exitGroup(SqlParser.GroupContext ctx) { status = false; }
      @Override
      public void enterSubquery(SqlParser.SubqueryContext ctx) { status = true; }
      @Override
      public void exitSubquery(SqlParser.SubqueryContext ctx){ status = false; }
      @Override
      public void enterValues(SqlParser.ValuesContext ctx) { status = true; }
      @Override
      public void exitValues(SqlParser.ValuesContext ctx) { status = false; }
      @Override
      public void exitLiteral(SqlParser.LiteralContext ctx) {
        if (status) {
          positions.add(ctx.start.getStartIndex());
          // ANTLR stop indices are inclusive, which is why the rebuild resumes one past them.
          positions.add(ctx.stop.getStopIndex());
        }
      }
    });
    parser.parse();

    if (positions.isEmpty()) return null;
    // Positions are always added in pairs, so an odd count would break the loop below.
    Preconditions2.requireZero(positions.size() % 2);

    StringBuilder b = new StringBuilder(sql.length());
    int offset = 0;
    int paramCounter = 1;
    // Example: if a literal '42' spans indices 30..31, the text up to 30 is copied, the
    // placeholder is appended, and copying resumes at 32.
    for (int i = 0; i < positions.size(); i += 2) {
      b.append(sql, offset, positions.get(i));
      if (unique) {
        String pName;
        // The counter keeps rising across literals and skips names already present, so when @1 is
        // already in the query the first literal becomes @2.
        do {
          pName = "@" + paramCounter++;
        } while (params.contains(pName));
        b.append(pName);
      } else {
        b.append("?");
      }
      offset = positions.get(i + 1) + 1;
    }
    b.append(sql, offset, sql.length());
    return b.toString();
  }

  /**
   * Gathers every row whose text normalizes to one key. allSame stays true until a raw text
   * differs from the first one stored.
   */
  static class QueryGroup {
    @NotNull  public final String sql;
    public final ArrayList<ObjectNode> occurrences;
    boolean allSame;

    QueryGroup(@NotNull String sql) {
      allSame = true;
      occurrences = new ArrayList<>(1);
      this.sql = sql;
    }

    void addOccurrence(@NotNull String sql, @NotNull ObjectNode occurrence) {
      // Once cleared, the flag stays false. The comparison uses exact equality of the normalized
      // raw text.
      if (allSame && !sql.equals(this.sql)) allSame = false;
      occurrences.add(occurrence);
    }
  }

  /**
   * Result node for one reported group: its children are the occurrence rows, and sql holds the
   * text shown in the Query column.
   */
  static class ParametrizedQuery extends ParentNode {
    final String sql;

    public ParametrizedQuery(String sql, ArrayList<ObjectNode> occurrences) {
      super(occurrences.toArray(new ObjectNode[0]));
      this.sql = sql;
    }
  }

}
