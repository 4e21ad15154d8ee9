/*
 * One table row: it wraps a data object (a thread, call frame, probe node or SourcePoint), along
 * with an optional owning thread and that row's per-column long values. Every public constructor
 * passes through the private one, which rejects a null data object or null values and requires the
 * values to be non-empty.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.probe.db.ProbeNode;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ThreadInfo;

public final class CallEntry implements Row {

   @NotNull
   public static final CallEntry[] EMPTY4 = new CallEntry[0];
   @NotNull
   public final Object data;
   /** The row object, under the name the allocation flame graph reads it by. */
   @NotNull
   public final Object value;
   @Nullable2
   public final ThreadInfo node;
   /**
    * Indexed by column; the weight renderer reads entry i for metric i.
    */
   @NotNull
   final long[] values;

   private CallEntry(@Nullable2 ThreadInfo node, @NotNull Object data, @NotNull long[] values) {
      if (data == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (values == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else {
         this.node = node;
         this.data = data;
         this.value = data;
         this.values = Preconditions2.requireNonEmpty(values);
      }
   }

   public CallEntry(@NotNull ThreadInfo thread, long[] values) {
      // The thread acts as both the owning node and the row's data.
      this(thread, (Object)thread, values);
   }

   public CallEntry(@NotNull ThreadInfo thread, CallFrame data, long[] values) {
      this(thread, (Object)data, values);
   }

   public CallEntry(@Nullable2 ThreadInfo node, ProbeNode data, long[] values) {
      this(node, (Object)data, values);
   }

   public CallEntry(CallFrame data, long[] values) {
      this((ThreadInfo)null, (Object)data, values);
   }

   /**
    * Gives the row no owning thread and takes its values from the point's weights.
    */
   public CallEntry(@NotNull SourcePoint data) {
      this((ThreadInfo)null, data, data.weights);
   }

   @Override
   public String toString() {
      return "RowData@" + Integer.toHexString(this.hashCode()) + "{myData=" + this.data + "}";
   }
}
