/*
 * Holds event type names as shared string constants, so every user refers to one spelling. The SQL
 * names are built by joining segments with a dot, giving a hierarchy such as SQL, SQL.Statement
 * and SQL.Statement.Query. The remaining names are plain literals.
 */
package com.alvero.graph;

/**
 * simple set of predefined constants for event type names
 */
public class EventTypes {
    public static final String SQL_NAME = "SQL";
    /**
     * Computed with toLowerCase() in the JVM's default locale when the class initializes.
     */
    public static final String SQL_LOWER_NAME = SQL_NAME.toLowerCase();

    public static final String SQL_STATEMENT = SQL_NAME + ".Statement";
    public static final String SQL_STATEMENT_QUERY = SQL_STATEMENT + ".Query";

    public static final String SQL_PREPARED_STATEMENT = SQL_NAME + ".Prepared Statement";
    /**
     * Expands to SQL.Prepared Statement.Open, so the space inside a segment is part of the name
     * that consumers must match.
     */
    public static final String SQL_PREPARED_STATEMENT_OPEN = SQL_PREPARED_STATEMENT + ".Open";
    public static final String SQL_PREPARED_STATEMENT_QUERY = SQL_PREPARED_STATEMENT + ".Query";
    /**
     * MongoDB operation
     */
    public static final String MONGODB = "MongoDB";
    /**
     * Cassandra operation
     */
    public static final String CASSANDRA = "Cassandra";
    public static final String HBASE = "HBase";
    /**
     * JPA/Hibernate
     */
    public static final String JPA_HIBERNATE = "JPA/Hibernate";
    /**
     * The persistence provider names all share the JPA/ prefix, so a prefix test on JPA/ covers
     * every one of them.
     */
    public static final String JPA_ECLIPSELINK = "JPA/EclipseLink";
    public static final String JPA_DATANUCLEUS = "JPA/DataNucleus";
    public static final String JPA_OPENJPA = "JPA/OpenJPA";
    /**
     * AWT Event
     */
    public static final String LONG_AWT_EVENT = "Long AWT Event";
    /**
     * Class Loading
     */
    public static final String CLASS_LOADING = "Class Loading";
    /**
     * File operation
     */
    public static final String FILE = "File";
    /**
     * Directory Stream operation
     */
    public static final String DIRECTORY_STREAM = "Directory Stream";
    /**
     * JNDI
     */
    public static final String JNDI = "JNDI";
    /**
     * Message
     */
    public static final String MESSAGE = "Message";
    /**
     * Socket
     */
    public static final String SOCKET = "Socket";
    /**
     * Thread
     */
    public static final String THREAD = "Thread";
    /**
     * JSP/Servlet
     */
    public static final String JSP_SERVLET = "JSP/Servlet";
    /**
     * Process
     */
    public static final String PROCESS = "Process";
    /**
     * JUnit Test
     */
    public static final String JUNIT_TEST = "JUnit Test";
    /**
     * TestNG Method
     */
    public static final String TESTNG_METHOD = "TestNG Method";
    /**
     * Command
     */
    public static final String SQL_COMMAND = "SQL.Command";

}
