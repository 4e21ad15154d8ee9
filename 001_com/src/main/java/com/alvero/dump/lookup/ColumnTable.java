/*
 * Gives lookup code one view of per-object data: class info, type ids, reference slots, reference
 * counts and a handle. The same code can run against a loaded HeapSnapshot or a DataWriter.
 * wrapReader and wrapWriter each return an anonymous adapter whose every method forwards to the
 * matching call on the wrapped object. The adapter holds nothing but that captured reference.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.DataWriter;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public abstract class ColumnTable {
  public abstract ClassInfo getClassInfo(int classId);

  /**
   * This is an alias for getClassInfo, and being final keeps both names returning the same result
   * in every subclass.
   */
  public final ClassInfo getColumn(int id) { return getClassInfo(id); }

  public abstract int getCount();

  public abstract int getType(int id);

  /**
   * Writes one reference slot. The snapshot adapter writes too, through the snapshot's setRef.
   */
  public abstract void setValue(int id, int column, int value);

  public abstract int getRef(int id, int column);

  /**
   * Both adapters answer with the object's reference count, the same count the renderers use to
   * bound array walks.
   */
  public abstract int getLength(int id);

  /**
   * Both adapters return the wrapped object's handle.
   */
  public abstract long getLongValue();

  /**
   * getCount maps to the snapshot's object count, and getType maps to the class id of an object.
   */
  public static ColumnTable wrapReader(@NotNull HeapSnapshot snapshot) {
    return new ColumnTable() {
      @Override
      public ClassInfo getClassInfo(int classId) {
        return snapshot.getClassInfo(classId);
      }

      @Override
      public int getCount() {
        return snapshot.getObjectCount();
      }

      @Override
      public int getType(int id) {
        return snapshot.getClassId(id);
      }

      @Override
      public void setValue(int id, int column, int value) {
        snapshot.setRef(id, column, value);
      }

      @Override
      public long getLongValue() {
        return snapshot.getHandle();
      }

      @Override
      public int getRef(int id, int column) {
        return snapshot.getRef(id, column);
      }

      @Override
      public int getLength(int id) {
        return snapshot.getRefCount(id);
      }
    };
  }

  public static ColumnTable wrapWriter(@NotNull DataWriter writer) {
    return new ColumnTable() {
      @Override
      public ClassInfo getClassInfo(int classId) {
        return writer.getClassInfo(classId);
      }

      @Override
      public int getCount() {
        return writer.getCount();
      }

      @Override
      public int getType(int id) {
        return writer.getClassId(id);
      }

      @Override
      public void setValue(int id, int column, int value) {
        writer.setRef(id, column, value);
      }

      @Override
      public long getLongValue() {
        return writer.getHandle();
      }

      @Override
      public int getRef(int id, int column) {
        return writer.getRef(id, column);
      }

      @Override
      public int getLength(int id) {
        return writer.getRefCount(id);
      }
    };
  }
}
