package com.alvero.probes.builtin;

import com.alvero.runtime.Callback;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The built-in probes' callbacks called as the agent's woven code calls them, around real calls, on the
 * test-only Callback; each checks the counter or table that the probe fills.
 */
class BuiltinProbesTest {
  @Test
  void fileStreamsAreCountedWithTheirChannels(@TempDir Path dir) throws Exception {
    File file = dir.resolve("data.bin").toFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      FilesLW.FileStreamsTelemetry.FileOutputStream_open_Probe.onReturn(out, file.getPath());
      out.write(new byte[6]);
      FilesLW.FileStreamsTelemetry.FileOutputStream_writeBytes_Probe.onReturn(6);
      out.write(1);
      FilesLW.FileStreamsTelemetry.FileOutputStream_write_Probe.onReturn();
      FilesLW.FileStreamsTelemetry.FileOutputStream_close_Probe.onExit(out);
    }
    FileInputStream in = new FileInputStream(file);
    FilesLW.FileStreamsTelemetry.FileInputStream_open_Probe.onReturn(in, file.getPath());
    FilesLW.FileStreamsTelemetry.FileInputStream_readBytes_Probe.onReturn(in.read(new byte[2]));
    FilesLW.FileStreamsTelemetry.FileInputStream_read_Probe.onReturn(in.read());
    FileChannel channel = in.getChannel();
    FilesLW.FileChannelsTelemetry.GetChannel_Probe.onReturn(channel, in);
    FilesLW.FileChannelsTelemetry.FileChannel_read_Probe.onReturn(channel.read(ByteBuffer.allocate(16)), channel);
    // At the end of the stream the single-byte read gives -1, which counts no byte.
    FilesLW.FileStreamsTelemetry.FileInputStream_read_Probe.onReturn(in.read());

    assertEquals(Map.of("bytes_sum", 7L), FilesLW.ourStreamWrites.getValuesAndResetMinMax(true));
    assertEquals(7L, FilesLW.ourStreamReads.getValuesAndResetMinMax(true).get("bytes_sum"));
    assertEquals(1L, FilesLW.ourFileInputStreams.getValuesAndResetMinMax(true).get("open"));
    assertEquals(0L, FilesLW.ourFileInputStreams.getValuesAndResetMinMax(true).get("close"));
    in.close();
    FilesLW.FileStreamsTelemetry.FileInputStream_close_Probe.onExit(in);
    assertEquals(1L, FilesLW.ourFileInputStreams.getValuesAndResetMinMax(true).get("close"));
  }

  /** A JPA query wrapper of DataNucleus and its query, as far as the probe reads them. */
  static final class JpaQuery {
    final Object query = new Object() {
      final String inputSQL = "SELECT p FROM Person p";
    };
  }

  @Test
  void jpaCallsFillTheRequestTable() {
    int row = JPA_DataNucleus.Query.onEnter();
    JPA_DataNucleus.Query.onExit(row, new JpaQuery(), "getResultList", null);
    int failed = JPA_DataNucleus.Commit.onEnter();
    JPA_DataNucleus.Commit.onExit(failed, "commit", new IllegalStateException("rolled back"));

    int table = Callback.TABLES.indexOf("JPA/DataNucleus\n7\nuptime_ns\n1\nuptime_ns.end\n1\nexception_str\n2\nthread\n0\nframe\n0\nMethod\n2\nDetail\n2\n");
    Map<Object, Object> query = Callback.ROWS.get(table).get(row);
    assertEquals("getResultList", query.get(5));
    assertEquals("SELECT p FROM Person p", query.get(6));
    assertEquals(true, query.get("closed"));
    assertEquals("java.lang.IllegalStateException: rolled back", Callback.ROWS.get(table).get(failed).get("exception"));
  }

  /** HBase client objects, as far as the probe reads them. */
  static final class HTable {
    public String getName() {
      return "users";
    }
  }

  static final class HGet {
    public byte[] getRow() {
      return "row-1".getBytes(StandardCharsets.UTF_8);
    }
  }

  @Test
  void hbaseRequestsAreCountedWithTheSlowestCallsDetail() {
    HBaseLW.Get.onReturn(new HTable(), new HGet(), 7);
    assertFalse(HBaseLW.TableOperations.onEnter());
    HBaseLW.TableOperations.onExit(false, "deleteTableAsync", "users", 3);

    HBaseLW.ourRequests.setValueAndResetMinMax(101);
    assertEquals(List.of("get table=\"users\" row=\"row-1\"", 2L, 7_000_000L, 10_000_000L), Callback.COUNTERS.get(101));
    // The maximum restarts with each snapshot; count and sum keep growing.
    HBaseLW.Job.onReturn(null, 1);
    HBaseLW.ourRequests.setValueAndResetMinMax(101);
    assertEquals(List.of("mapReduce job=\"<unknown>\"", 3L, 1_000_000L, 11_000_000L), Callback.COUNTERS.get(101));
  }

  /** A MongoDB driver operation, as far as the probe reads it. */
  static final class FindOperation {
    public String getNamespace() {
      return "shop.orders";
    }
  }

  @Test
  void mongoRequestsAreCountedSyncAndThroughTheirCallbacks() {
    MongoDBLW.ExecuteReadOperation.onReturn(new FindOperation(), 4);
    Object callback = new Object();
    boolean top = MongoDBLW.ExecuteAsyncWrite.onEnter(new FindOperation(), callback);
    // A nested async call on the same thread is not tracked.
    assertFalse(MongoDBLW.ExecuteAsyncRead.onEnter(new FindOperation(), new Object()));
    MongoDBLW.ExecuteAsyncWrite.onExit(top, callback, null);
    MongoDBLW.CallbackResult.onEnter(callback);
    MongoDBLW.CallbackResult.onEnter(callback);

    MongoDBLW.ourRequests.setValueAndResetMinMax(102);
    List<Object> values = Callback.COUNTERS.get(102);
    assertEquals(2L, values.get(1));
    assertTrue((Long) values.get(2) >= 4_000_000L);
    assertEquals(FindOperation.class.getName() + " shop.orders", values.get(0));
  }
}
