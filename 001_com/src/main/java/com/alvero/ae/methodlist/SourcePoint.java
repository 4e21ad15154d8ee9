/*
 * A call-tree node keyed by method and line, holding one weight per metric. Its next link serves
 * as its parent, while its caller link decides isRoot and getCaller. Children are kept in a list
 * that is created lazily. compareWith orders nodes by method name, then by line.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.MethodInfo;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Objects2;
import com.alvero.support.Utils;

import java.util.ArrayList;

public class SourcePoint {

   @NotNull
   public final MethodInfo method;
   public final int line;
   @NotNull
   public final long[] weights;
   /**
    * A plain mutable flag that callers set and read.
    */
   public boolean visited;
   @Nullable2
   public SourcePoint next;
   @Nullable2
   private ArrayList<SourcePoint> children;
   @Nullable2
   private final SourcePoint caller;
   public final int index;

   public SourcePoint(@NotNull MethodInfo method, int line, @NotNull long[] weights, @Nullable2 SourcePoint caller, int index) {
      if (method == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (weights == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else {
         this.method = method;
         this.line = line;
         this.weights = weights;
         this.caller = caller;
         this.index = index;
      }
   }

   /**
    * Creates a node with empty weights, no caller and index 0, so it counts as a root.
    */
   public SourcePoint(@NotNull MethodInfo method, int line) {
      if (method == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.method = method;
         this.line = line;
         this.weights = ArrayUtil.EMPTY_LONGS;
         this.caller = null;
         this.index = 0;
      }
   }

   @NotNull
   public ArrayList<SourcePoint> getOrCreateChildren() {
      if (this.children == null) {
         this.children = new ArrayList(1);
      }

      ArrayList result = this.children;
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return result;
      }
   }

   /** The next node toward the root in the reverse call tree (next); null for a root. */
   @Nullable2
   public SourcePoint getParent() {
      return this.next;
   }

   @Nullable2
   public ArrayList<SourcePoint> peekChildren() {
      return this.children;
   }

   @NotNull
   public SourcePoint getCaller() {
      SourcePoint result = Objects2.firstNonNull(this.caller, this);
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return result;
      }
   }

   public boolean isRoot() {
      // Depends only on caller, not on next, so a root may still have a parent.
      return this.caller == null;
   }

   public final int compareWith(SourcePoint other) {
      int result = this.method.compareByName(other.method);
      return result != 0 ? result : Utils.compare(this.line, other.line);
   }

   @Override
   public String toString() {
      return "SourcePoint@" + Integer.toHexString(this.hashCode()) + "{" + this.method + " line=" + this.line + "}";
   }
}
