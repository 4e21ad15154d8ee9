/*
 * Records HBase client calls as timed requests in the shared ourRequests counter, with one static
 * onReturn or onEnter/onExit hook per kind of operation. Each hook passes the elapsed time plus
 * either a plain string or a LazyDescriptorProvider whose toString builds the description from the
 * captured arguments, mostly through reflection and HBase helpers. RequestCounter.getDetail turns
 * that object into text by calling toString. The admin-style hooks first call enter, which keeps a
 * per-thread flag so that only the outermost of nested calls is recorded. Their onExit must
 * receive the boolean that onEnter returned, and the outer onExit clears the flag.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.CallCounterMs;
import com.alvero.probes.ReflectionUtil;
import com.alvero.support.Strings;

import java.util.Collection;
import java.util.List;

public class HBaseLW {

  /**
   * Single counter shared by every hook in this class; RequestCounter renders each recorded
   * parameter with its toString.
   */
  public static final CallCounterMs ourRequests = new RequestCounter("HBase Requests");

  /**
   * One-element array per thread, so the flag can be flipped in place without calling set; it
   * stays false until an outermost call enters.
   */
  static final ThreadLocal<boolean[]> ourInsideTopCall = new InsideTopCallFlag();

  // Returns true if a top-level call is already being recorded on this thread
  static boolean enter() {
    // Example: an outer call sees false, sets the flag and returns false (record it); a nested
    // call on the same thread then sees true and returns true (skip); only the outer onExit clears
    // the flag again.
    boolean[] insideMethod = ourInsideTopCall.get();
    if (insideMethod[0]) return true;
    insideMethod[0] = true;
    return false;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final class MutateRow {

    public static void onReturn(final Object table, Object param1, final Object param2, long time) {
      // The mutation object may arrive in either position; param2 wins when both are non-null, and
      // the call is not recorded when both are null.
      final Object mutations = param2 != null ? param2 : param1;
      if (mutations == null) return;

      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          String detail = "";

          //noinspection unchecked
          List list = (List)ReflectionUtil.getFieldValue(mutations, "mutations:Ljava/util/List;");
          if (list != null) {
            detail = "table=\"" + HBase.table2str(table) + "\" mutations=" + list.size();
          }

          return "mutateRow " + detail;
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Get {

    public static void onReturn(final Object table, final Object get, long time) {
      if (get == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return "get " + HBase.getQueryDetail(table, get);
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Put {

    public static void onReturn(final Object table, Object param1, Object param2, final Object put, long time) {
      // Takes the first non-null candidate in the order put, param2, param1; nothing is recorded
      // if all three are null.
      final Object operation = put != null ? put : param2 != null ? param2 : param1;
      if (operation == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {

          return "put " + HBase.getOperationDetail(table, operation);
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Delete {

    public static void onReturn(final Object table, Object param1, Object param2, Object param3, long time) {
      // Same priority rule as Put, with param3 checked first.
      final Object operation = param3 != null ? param3 : param2 != null ? param2 : param1;
      if (operation == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return "delete " + HBase.getOperationDetail(table, operation);
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Append {

    public static void onReturn(final Object table, final Object append, long time) {
      if (append == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return "append " + HBase.getOperationDetail(table, append);
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Increment {

    public static void onReturn(final Object table, final String methodName, final Object value, long time) {
      if (value == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          String valueStr;
          // Only the method named exactly "increment" has an operation object to describe; any
          // other method name is reported as a single-column change on the table.
          if ("increment".equals(methodName)) {
            valueStr = HBase.getOperationDetail(table, value);
          } else {
            valueStr = "table=\"" + HBase.table2str(table) + "\" columns=1";
          }

          return "increment " + valueStr;
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Batch {

    public static void onReturn(final Object table, final List actions, long time) {
      if (actions == null) return;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return "batch table=\"" + HBase.table2str(table) + "\" batchSize=" + actions.size();
        }
      });
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static final class Scanner {

    public static void onReturn(final Object scanner, final Class cls, long time) {
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          try {
            // The fields are read from a class chosen by the runtime scanner type: ClientScanner
            // declares them itself, ClientSmallReversedScanner two superclass levels up, and any
            // other scanner one level up.
            String clsName = cls.getName();
            Class<?> c;
            if (clsName.equals("org.apache.hadoop.hbase.client.ClientScanner")) {
              c = cls;
            } else if (clsName.equals("org.apache.hadoop.hbase.client.ClientSmallReversedScanner")) {
              c = cls.getSuperclass().getSuperclass();
            } else {
              c = cls.getSuperclass();
            }

            Object scan = ReflectionUtil.getFieldValue(c, scanner, "scan:Lorg/apache/hadoop/hbase/client/Scan;", null);
            Object tableName = ReflectionUtil.getFieldValue(c, scanner, "tableName:Lorg/apache/hadoop/hbase/TableName;", null);

            String detail = "";
            if (scan != null && tableName != null) {
              detail = HBase.getQueryDetail(tableName, scan);
            }
            // The cache field may be declared as a LinkedList or as a Queue, so both descriptors
            // are tried in turn; rows is the cache size at the moment the description is built, or
            // 0 when neither lookup returns a value.
            Collection cache = (Collection)ReflectionUtil.getFieldValue(c, scanner, "cache:Ljava/util/LinkedList;", null);
            if (cache == null) {
              cache = (Collection)ReflectionUtil.getFieldValue(c, scanner, "cache:Ljava/util/Queue;", null);
            }

            int rows = cache == null ? 0 : cache.size();
            return "scan " + detail + " rows=" + rows;
          } catch (Throwable t) {
            return "scan";
          }
        }
      });
    }
  }

  public static final class ModifyAddColumn {

    public static boolean onEnter() {
      return enter();
    }
    
    public static void onExit(
      boolean skip, long time,
      final String methodName, final Object tableName, final Object column) {

      if (skip) return;

      // Reached only for the outermost call, so clearing the flag here reopens recording for the
      // next top-level call on this thread; nested exits returned above and leave the flag set.
      ourInsideTopCall.get()[0] = false;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return methodName + " table=\"" + tableName + "\" columnFamily=\"" + HBase.columnDescriptor2str(column) + "\"";
        }
      });
    }
  }


  public static final class TableOperations {

    public static boolean onEnter() {
      return enter();
    }

    public static void onExit(boolean skip, String methodName, Object arg, long time) {
      if (skip) return;

      ourInsideTopCall.get()[0] = false;
      // The suffix handling through Strings.removeSuffix only affects the reported name; the
      // createTable check below uses the raw methodName, so createTable and createTableAsync both
      // match.
      String operation = Strings.removeSuffix(methodName, "Async");

      if (methodName.startsWith("createTable")) {
        // For table creation the argument is replaced by the value of its name field; a null
        // argument, or a lookup that yields null, is reported as <unknown>.
        arg = arg == null ? null : ReflectionUtil.getFieldValue(arg, "name:Lorg/apache/hadoop/hbase/TableName;");
      }

      // Unlike the other hooks, this one builds its description string eagerly.
      ourRequests.update(time, operation + " table=" + (arg == null ? "<unknown>" : arg.toString()));
    }
  }

  public static final class Snapshot {

    public static boolean onEnter() {
      return enter();
    }
    
    public static void onExit(boolean skip, final Object description, long time) {
      if (skip) return;

      ourInsideTopCall.get()[0] = false;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          // A null description still counts as a request, recorded simply as "snapshot".
          if (description == null) return "snapshot";

          return "snapshot" +
                 " table=\"" + ReflectionUtil.callMethod0String(description, "getTable") + "\"" +
                 " snapshotName=\"" + ReflectionUtil.callMethod0String(description, "getName") + "\"";
        }
      });
    }
  }

  public static final class AdminOperations {

    public static boolean onEnter() {
      return enter();
    }

    public static void onExit(
        boolean skip, long time, final String methodName, final Object tableName, final Object column) {
      if (skip) return;

      ourInsideTopCall.get()[0] = false;
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          return methodName + "table=\"" + tableName + "\"" +
                 " columnFamily=\"" + HBase.bytes2str(column) + "\"";
        }
      });
    }
  }

  public static final class Job {

    public static void onReturn(final Object job, long time) {
      ourRequests.update(time, new LazyDescriptorProvider() {
        public String toString() {
          // Passes <unknown> as the fallback to Strings.orDefault when the job name comes back
          // missing.
          String jobName = ReflectionUtil.callMethod0String(job, "getJobName");
          return "mapReduce job=\"" + Strings.orDefault(jobName, "<unknown>") + "\"";
        }
      });
    }
  }

  /**
   * Type for the anonymous description objects; its only member is toString, where each hook
   * places the work of formatting its description.
   */
  interface LazyDescriptorProvider {
    String toString();
  }

}
