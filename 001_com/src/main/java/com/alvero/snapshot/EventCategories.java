/*
 * String constants that name event categories, from SQL statement kinds and database clients to
 * file, socket, thread, servlet, process and test events.
 */
package com.alvero.snapshot;

public class EventCategories {

  public static final String SQL_CATEGORY = "SQL";

  /**
   * Computed once at class initialization from SQL_CATEGORY, so the two stay in step if the base
   * name changes.
   */
  public static final String SQL_CATEGORY_LOWER = SQL_CATEGORY.toLowerCase();

  /**
   * Nested categories join parent and child with a dot: SQL_STATEMENT_QUERY is SQL_STATEMENT
   * followed by ".Query".
   */
  public static final String SQL_STATEMENT = "SQL.Statement";

  public static final String SQL_STATEMENT_QUERY = "SQL.Statement.Query";

  /**
   * The space in "Prepared Statement" is part of the name; SQL_PREPARED_OPEN and
   * SQL_PREPARED_QUERY both extend this exact prefix with a dot.
   */
  public static final String SQL_PREPARED = "SQL.Prepared Statement";

  public static final String SQL_PREPARED_OPEN = "SQL.Prepared Statement.Open";

  public static final String SQL_PREPARED_QUERY = "SQL.Prepared Statement.Query";

  public static final String MONGODB = "MongoDB";

  public static final String CASSANDRA = "Cassandra";

  public static final String HBASE = "HBase";

  public static final String JPA_HIBERNATE = "JPA/Hibernate";

  public static final String JPA_ECLIPSELINK = "JPA/EclipseLink";

  public static final String JPA_DATANUCLEUS = "JPA/DataNucleus";

  public static final String JPA_OPENJPA = "JPA/OpenJPA";

  public static final String LONG_AWT_EVENT = "Long AWT Event";

  public static final String CLASS_LOADING = "Class Loading";

  public static final String FILE = "File";

  public static final String DIRECTORY_STREAM = "Directory Stream";

  public static final String JNDI = "JNDI";

  public static final String MESSAGE = "Message";

  public static final String SOCKET = "Socket";

  public static final String THREAD = "Thread";

  public static final String JSP_SERVLET = "JSP/Servlet";

  public static final String PROCESS = "Process";

  public static final String JUNIT_TEST = "JUnit Test";

  public static final String TESTNG_METHOD = "TestNG Method";

  public static final String SQL_COMMAND = "SQL.Command";

}
