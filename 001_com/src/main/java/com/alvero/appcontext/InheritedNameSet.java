package com.alvero.appcontext;

import com.alvero.annotations.NotNull;

import java.util.HashSet;

/**
 * Stores the set of the names of some class C and of all its superclasses.
 *
 * Allows us to determine whether any given class C inherits from another class, in O(1) time.
 */
public final class InheritedNameSet {
  protected final HashSet<String> names;

  /**
   * Walks the superclass chain through the heap graph until a class whose super index is 0; a
   * cycle in that chain would never end.
   */
  InheritedNameSet(@NotNull HeapGraph memory, @NotNull ClassModel clazz) {
    names = new HashSet<String>();
    while (true) {
      // Names are stored in Java form, so lookups must use the converted name, not the raw class
      // name.
      final String name = NameUtil.toJavaName(clazz.getClassName());
      names.add(name);

      final int idx = clazz.getSuperIndex();
      if (idx == 0) {
        // reached the root class
        break;
      } else {
        clazz = memory.classAt(idx);
      }
    }
  }

  public boolean containsName(@NotNull final String name) {
    return names.contains(name);
  }

  public HashSet<String> getNames() {
    return names;
  }
}
