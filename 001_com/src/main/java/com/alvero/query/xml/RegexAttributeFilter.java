package com.alvero.query.xml;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.PatternUtils;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

/**
 * Marks every object whose class is among the root ids accepted by matchesNode. With
 * searchAncestors set, a class also qualifies through a matching superclass or interface.
 */
final public class RegexAttributeFilter extends Query {

  @NotNull
  private final Matcher matcher;

  /**
   * if false then only the class itself is matched, not its superclasses and interfaces
   */
  private final boolean searchAncestors;

  /**
   * @param pattern          pattern matched against class names
   * @param searchAncestors if true, superclasses and interfaces of each class are matched too
   */
  public RegexAttributeFilter(@NotNull String pattern, boolean searchAncestors) {
    if (pattern == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // This single Matcher is reset for every name, so one instance must not be evaluated from two
    // threads at once.
    this.matcher = PatternUtils.compileMatcher(pattern);
    this.searchAncestors = searchAncestors;
  }

  @NotNull
  public Matcher getMatcher() {
    final Matcher result = this.matcher;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * @param g heap snapshot
   * @param i class index
   * @return true if pattern matches class name of id, its any superclass
   * (checked by superclass ids) or any interface (checked by interface id)
   */
  private boolean matchesNode(@NotNull HeapSnapshot g, int i) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ClassInfo ci = g.getClassInfo(i);

    // matches() needs the whole class name to match; a matching substring is not enough.
    if (matcher.reset(ci.getClassName()).matches()) {
      return true;
    }

    if (!searchAncestors) {
      return false;
    }

    // A super index of 0 means there is no superclass, and the walk up stops there.
    int superId = ci.getSuperIndex();
    if (superId != 0 && matchesNode(g, superId)) {
      return true;
    }
    // Each interface is checked recursively, so its own ancestors count as well.
    for (int ii = 0; ii < ci.getInterfaceCount(); ii++) {
      int interfaceId = ci.getInterfaceIndex(ii);
      if (matchesNode(g, interfaceId)) {
        return true;
      }
    }

    return false;
  }

  @Override
	public HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The class set only lives inside this block and is closed on exit. Only result is returned.
    try (
      final HeapMarker result_ClassIWillStoreInClassifier = g.newMarkSet()
    ) {
      // Only root ids are tested as classes. An object whose class id is not a matching root id is
      // never marked.
      for (int topId : g.getRootIds()) {
        if (matchesNode(g, topId)) {
          result_ClassIWillStoreInClassifier.mark(topId);
        }
      }

      final HeapMarker result = g.newMarkSet();
      final int maxIndex = g.getScratchSet().getCapacity();
      // Index 0 is never checked. Object ids run from 1 up to, but not including, the scratch set
      // capacity.
      for (int i = 1; i < maxIndex; i++) {
        final int classId = g.getClassId(i);
        if (result_ClassIWillStoreInClassifier.contains(classId)) {
          result.mark(i);
        }
      }

      return result;
    }
  }
}
