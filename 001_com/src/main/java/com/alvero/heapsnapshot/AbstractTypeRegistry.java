/*
 * Assigns object indices to synthetic types, each described by a super type index, a name and an
 * ordered list of field names, and later writes them all into a DataWriter as object records.
 * getOrAddType reuses the index of an equal key, while addMockType always takes a fresh index and
 * is never deduplicated. Both draw their indices from the subclass's nextIndex. After
 * registration, emitTypes writes every type, and getTypeIndices lists the indices so the caller
 * can link hierarchies.
 */
package com.alvero.heapsnapshot;

import com.alvero.alloc.ClassName;
import com.alvero.alloc.DataWriter;
import app.hash.IntMap;
import app.hash.ObjectIndexMap;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.FieldRef;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTypeRegistry {
  @NotNull
  private final ObjectIndexMap<TypeKey> indexByType = new ObjectIndexMap<TypeKey>();
  @NotNull private final IntMap<TypeKey> typesByIndex = new IntMap<TypeKey>();

  /**
   * Supplies the index for each new type; it is called once per new getOrAddType key and once per
   * addMockType call.
   */
  abstract int nextIndex();

  int getOrAddType(int superTypeIndex, @NotNull String name, @NotNull String[] fieldNames) {
    if (name.isEmpty()) {
      Checks.fail();
    }
    TypeKey key = new TypeKey(superTypeIndex, name, fieldNames);
    // A result above zero is taken as the index of an equal key: the same super index, the same
    // name and the same field names in the same order.
    int existingIndex = indexByType.get(key);
    if (existingIndex > 0) {
      return existingIndex;
    }
    int index = nextIndex();
    // Both maps are filled here, so a lookup by key and a walk by index see the same shared type.
    indexByType.put(key, index);
    typesByIndex.put(index, key);
    return index;
  }

  int addMockType(int superTypeIndex, @NotNull String[] fieldNames) {
    int index = nextIndex();
    // Mock types go only into typesByIndex, so two mock types with identical fields still get
    // separate indices.
    TypeKey klass = new TypeKey(superTypeIndex, "Mock", fieldNames);
    typesByIndex.put(index, klass);
    return index;
  }

  void emitTypes(@NotNull final DataWriter out) {
    final ClassResolver identity = ClassResolver.identity;
    final ClassName mockClassName = new ClassName(ClassRef.of(identity, "Mock"), 0, 0);
    // Every type, shared or mock, is written under the single Mock class name, with its field
    // names turned into FieldRefs on that name. key.typeId holds the super type index given at
    // registration and is passed as the record's super.
    typesByIndex.forEachEntry((type, key) -> {
      String[] keyFieldNames = key.getFieldNames();
      int fieldCount = keyFieldNames.length;
      FieldRef[] fields = new FieldRef[fieldCount];
      for (int i = 0; i < fields.length; i++) {
        fields[i] = FieldRef.create(identity, mockClassName.getName(), keyFieldNames[i]);
      }

      out.addObjectRecord(false, type, key.typeId, mockClassName, 0, 1, 1, FieldRef.EMPTY,
        fields, new int[fieldCount], FieldRef.EMPTY, ArrayUtils.EMPTY_LONG_ARRAY,
        ArrayUtils.EMPTY_INT_ARRAY, FieldRef.EMPTY, ArrayUtils.EMPTY_INT_ARRAY, ArrayUtils.EMPTY_LONG_ARRAY,
        ArrayUtils.EMPTY_INT_ARRAY, ArrayUtils.EMPTY_INT_ARRAY);
      return true;
    });
  }

  int[] getTypeIndices() {
    return typesByIndex.keys();
  }

  static class TypeKey {
    final int typeId;
    @NotNull final String typeName;
    @NotNull String[] fieldNames;
    /**
     * Zero means not yet computed; hashCode maps a computed zero to 1, so a cached value is never
     * mistaken for an empty cache.
     */
    private int cachedHash;

    public TypeKey(int typeId, @NotNull String typeName, @NotNull String[] fieldNames) {
      this.typeId = typeId;
      this.typeName = typeName;
      this.fieldNames = fieldNames;
    }

    @NotNull
    public String[] getFieldNames() {
      String[] result = fieldNames;
      return result;
    }

    public int getFieldCount() {
      return fieldNames.length;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof TypeKey)) return false;
      TypeKey klass = (TypeKey) o;
      // Field names are compared element by element and in order, so the same names in a different
      // order make a different type.
      return typeId == klass.typeId && typeName.equals(klass.typeName) &&
             Arrays.equals(fieldNames, klass.fieldNames);
    }

    private int computeHash() {
      return 31 * Objects.hash(typeId, typeName) + Arrays.hashCode(fieldNames);
    }

    @Override
    public int hashCode() {
      int result = cachedHash;
      if (result == 0) {
        result = computeHash();
        if (result == 0) result = 1;
        cachedHash = result;
      }
      return result;
    }
  }
}
