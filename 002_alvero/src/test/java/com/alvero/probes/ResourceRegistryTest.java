package com.alvero.probes;

import com.alvero.runtime.Callback;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourceRegistryTest {
  private static final class Files extends ResourceRegistry<Object, Object> {
    Files(ResourceRegistry<Object, Object> parent, String table) {
      // Registered under the test class, with "Path" as the single declared column.
      super(ResourceRegistryTest.class, parent, table, "Path");
    }

    long enter() {
      return openOnEnterImpl();
    }

    int exit(long id, String name, Object resource, Object parent, Throwable e) {
      return openOnExitImpl(id, name, resource, parent, e, FailedEventPolicy.DISCARD);
    }
  }

  @Test
  void openAndCloseRecordRowsInTheResourceTables() {
    Files files = new Files(null, "File");
    File file = new File("a.txt");
    // One open is an enter followed by an exit; with no exception the resource gets a row, whose
    // id is non-zero.
    int row = files.exit(files.enter(), "a.txt", file, null, null);
    assertNotEquals(0, row);
    assertEquals(row, files.get(file));

    int resourceTable = files.getResourceTable().getIndex();
    // Only the start time is built in (mask 0); the declared columns follow in field order.
    assertEquals("File\n4\nuptime_ns\n1\nPath\n2\nClass\n4\nresource_object_id\n5\n", Callback.TABLES.get(resourceTable));
    // Keys are column indexes: the path, the resource's class name, then the object id the agent
    // gives the file.
    assertEquals(Map.of(1, "a.txt", 2, "java.io.File", 3, Callback.objectGetId(file)), Callback.ROWS.get(resourceTable).get(row));

    // The Open table is a lasting-event table with thread and stack; its foreign key column, named
    // after the resource table, comes right after the five built-in columns.
    int openTable = resourceTable + 1;
    assertEquals("Open\n6\nuptime_ns\n1\nuptime_ns.end\n1\nexception_str\n2\nthread\n0\nframe\n0\n" + resourceTable + "\n3\n",
        Callback.TABLES.get(openTable));
    // At this point the Open table holds a single event.
    Map<Object, Object> open = Callback.ROWS.get(openTable).values().iterator().next();
    assertEquals(row, open.get(5));
    // The open's exit closed the event, and no exception was given.
    assertEquals(true, open.get("closed"));
    assertNull(open.get("exception"));

    // Gives the id of the close event, non-zero because the file was registered.
    int close = files.closeOnEnter(file);
    assertNotEquals(0, close);
    // An exception from the close is recorded as text rather than dropping the event.
    files.closeOnExit(close, new IllegalStateException("gone"));
    // The close table is the one right after the Open table.
    Map<Object, Object> closeRow = Callback.ROWS.get(openTable + 1).get(close);
    assertEquals(row, closeRow.get(5));
    assertEquals("java.lang.IllegalStateException: gone", closeRow.get("exception"));
    // A second close of the same object records nothing.
    assertEquals(0, files.closeOnEnter(file));
    assertEquals(1, Callback.ROWS.get(openTable + 1).size());
  }

  @Test
  void failedOpenIsDiscardedAndChildRowsPointAtTheirParent() {
    Files files = new Files(null, "Dir");
    // With DISCARD a thrown open gives 0 and leaves both the resource table and the Open table
    // empty.
    assertEquals(0, files.exit(files.enter(), "x", new Object(), null, new RuntimeException()));
    int resourceTable = files.getResourceTable().getIndex();
    assertTrue(Callback.ROWS.get(resourceTable).isEmpty());
    assertTrue(Callback.ROWS.get(resourceTable + 1).isEmpty());

    // Entry rows point at rows of the Dir registry.
    Files children = new Files(files, "Entry");
    Object dir = new Object();
    Object entry = new Object();
    int entryRow = children.exit(children.enter(), "e", entry, dir, null);
    // The child's exit registered the parent object, so dir has a row though it was never opened
    // itself.
    int dirRow = files.get(dir);
    assertNotEquals(0, dirRow);
    int childTable = children.getResourceTable().getIndex();
    // The foreign key to the parent's row is the first user column of a child table.
    assertTrue(Callback.TABLES.get(childTable).startsWith("Entry\n5\nuptime_ns\n1\n" + resourceTable + "\n3\n"));
    assertEquals(dirRow, Callback.ROWS.get(childTable).get(entryRow).get(1));
    assertFalse(Table.shouldIgnoreRow(entryRow));
  }
}
