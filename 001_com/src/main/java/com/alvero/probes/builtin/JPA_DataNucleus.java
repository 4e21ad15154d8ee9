/*
 * Records DataNucleus JPA calls as rows in a table titled JPA/DataNucleus, with Method and Detail
 * columns. Every hook's onEnter calls enter, which opens a row and returns its index. onExit must
 * get that index back and hands it to exit, which closes the row with any thrown Throwable and
 * then fills both columns. Several hooks return early when Table.shouldIgnoreRow reports that the
 * row is to be dropped.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.ReflectionUtil;
import com.alvero.probes.StringColumn;
import com.alvero.probes.Table;
import org.jetbrains.annotations.NotNull;

public class JPA_DataNucleus {

  public static final String TABLE_NAME = "JPA/DataNucleus";

  /**
   * Single table instance shared by all hooks; its columns are written only through exit.
   */
  private static final RequestTable TABLE = new RequestTable(TABLE_NAME);

  @SuppressWarnings("UnusedDeclaration")
  public static final class createEMF {

    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, Object result, String persistenceUnit, Throwable t) {
      if (Table.shouldIgnoreRow(row)) return;
      // Example: a null result for persistence unit "pu" gives the detail "pu (result: null)",
      // while a non-null result leaves just "pu".
      String nullPart = result != null ? "" : " (result: null)";
      JPA_DataNucleus.exit(row, "createEntityManagerFactory", persistenceUnit + nullPart, t);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final class EMMethod {

    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, Object param, String methodName, Throwable t) {
      if (Table.shouldIgnoreRow(row)) return;

      String detail = null;
      if (param != null) {
        // The parameter may be a Class or an ordinary object; both cases report a class name,
        // taken from the instance's runtime class in the second case.
        Class<?> c = param instanceof Class ? (Class<?>)param : param.getClass();
        detail = c.getName();
      }
      JPA_DataNucleus.exit(row, methodName, detail, t);
    }
  }

  public static final class closeEMF {

    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, Throwable t) {
      JPA_DataNucleus.exit(row, "EntityManagerFactory.close", null, t);
    }
  }

  public static final class CreateEM {
    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, Object result, Throwable t) {
      // Detail is set only when the factory returned null; a normal result leaves the Detail
      // column null.
      String detail = result != null ? null : "result: null";
      JPA_DataNucleus.exit(row, "createEntityManager", detail, t);
    }
  }

  public static final class other {
    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, String methodName, Throwable t) {
      JPA_DataNucleus.exit(row, methodName, null, t);
    }
  }

  public static final class Query {
    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, Object param, String methodName, Throwable t) {
      if (Table.shouldIgnoreRow(row)) return;
      String detail = getQueryDetail(param);
      // When no query text can be extracted, the parameter's class name is used as the detail
      // instead.
      JPA_DataNucleus.exit(row, methodName, detail != null ? detail : param.getClass().getName(), t);
    }
  }


  public static final class Commit {
    public static int onEnter() {
      return enter();
    }

    public static void onExit(int row, String methodName, Throwable t) {
      JPA_DataNucleus.exit(row, methodName, null, t);
    }
  }

  static String getQueryDetail(@NotNull Object query) {
    // Reads the wrapped DataNucleus query through its query field and returns null when there is
    // none; query classes other than JPQLQuery are described by their inputSQL field, which may
    // itself be null.
    Object queryOfDataNucleus = ReflectionUtil.getFieldValue(query, "query:Lorg/datanucleus/store/query/Query;");
    if (queryOfDataNucleus == null) return null;

    // JPQLQuery.toString gives some nice JPQL query
    if (queryOfDataNucleus.getClass().getName().equals("org.datanucleus.store.rdbms.query.JPQLQuery")) {
      return queryOfDataNucleus.toString();
    }

    return (String)ReflectionUtil.getFieldValue(queryOfDataNucleus, "inputSQL:Ljava/lang/String;");
  }

  public static int enter() {
    return TABLE.createRow();
  }

  public static void exit(int row, String method, String detail, Throwable t) {
    // The row is closed first, and its Method and Detail values are then written at the same
    // index.
    TABLE.closeRow(row, t);
    TABLE.myMethod.setValue(row, method);
    TABLE.myDetail.setValue(row, detail);
  }

  static final class RequestTable extends Table {
    final StringColumn myMethod = new StringColumn("Method");
    final StringColumn myDetail = new StringColumn("Detail");

    public RequestTable(@NotNull String name) {
      super(JPA_DataNucleus.class, name, 161L);
    }
  }
}
