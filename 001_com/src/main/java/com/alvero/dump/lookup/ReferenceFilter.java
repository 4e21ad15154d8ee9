/*
 * Finds which of the given class ids descend from java.lang.ref.Reference and records the position
 * of their referent field, per kind of reference. It also finds the static field named unfinalized
 * in java.lang.ref.Finalizer. The maps built in the constructor then answer edge queries:
 * isStrongRef and isFinalizerRef classify a referrer and field index, collectWeakReferents lists
 * class and field pairs, and dropRefs rewrites object rows when system properties turn a kind off.
 * Positions are stored as found and compared one higher, so a referent at position 2 matches field
 * index 3.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.ClassInfo;
import com.alvero.util2.Checks;
import com.alvero.support.SystemProperties;
import app.hash.IntList;
import app.hash.IntMap;
import com.alvero.reference.FieldRef;

public final class ReferenceFilter {
  private final ReferenceClassMatcher referenceMatcher = new ReferenceClassMatcher("java.lang.ref.Reference");
  
  private final ReferenceClassMatcher weakMatcher = new ReferenceClassMatcher("java.lang.ref.WeakReference");
  
  private final ReferenceClassMatcher softMatcher = new ReferenceClassMatcher("java.lang.ref.SoftReference");
  
  private final ReferenceClassMatcher finalMatcher = new ReferenceClassMatcher("java.lang.ref.FinalReference");
  
  /**
   * Class id of java.lang.ref.Finalizer once its unfinalized field is found, otherwise 0.
   * filterFields then holds that static field's position plus 5.
   */
  public int filterClasses;
  
  public int filterFields;
  
  private final ColumnTable graph;
  
  public int[] collectWeakReferents(boolean retainRefs) {
    IntList weakRefs = new IntList();
    // Emits a flat array of pairs, class id then referent position plus 1, in map order. With
    // retainRefs set, classes also recorded as soft references are left out.
    this.referenceMatcher.matches.forEachEntry((referer, referentField) -> {
          if (referentField == null)
            Checks.fail(); 
          if (retainRefs && this.softMatcher.matches.containsKey(referer))
            return true; 
          weakRefs.add(referer);
          weakRefs.add(referentField.intValue() + 1);
          return true;
        });
    return weakRefs.toArray();
  }
  
  public int[] getMask(boolean retainRefs) { return collectWeakReferents(retainRefs); }

  /** The edges that strong reachability follows are the ones the finalizer pass skips. */
  public boolean isSkipped(int referer, int fieldIndex) { return isStrongRef(referer, fieldIndex); }

  /**
   * Returns false for the referent field of any object whose class descends from Reference, and
   * for the Finalizer class's unfinalized static edge. Every other edge counts as strong.
   */
  public boolean isStrongRef(int referer, int fieldIndex) {
    if (this.referenceMatcher.matchesRef(referer, fieldIndex))
      return false; 
    if (referer == this.filterClasses && fieldIndex == this.filterFields)
      return false; 
    return true;
  }
  
  public boolean isFinalizerRef(int referer, int fieldIndex) {
    if (this.finalMatcher.matchesRef(referer, fieldIndex))
      return true; 
    if (referer == this.filterClasses && fieldIndex == this.filterFields)
      return true; 
    return false;
  }
  
  void dropRefs() {
    // Each property defaults to true, so nothing is rewritten unless at least one kind is turned
    // off.
    boolean keepWeak = SystemProperties.getBoolean("yjp.keep.weak.refs", true);
    boolean keepSoft = SystemProperties.getBoolean("yjp.keep.soft.refs", true);
    boolean keepFinalizable = SystemProperties.getBoolean("yjp.keep.finalizer.refs", true);
    if (keepSoft && keepWeak && keepFinalizable)
      return; 
    // Row 0 is skipped. For each other row, the first matching kind in weak, soft, final order
    // supplies the referent position, and 1 plus that position is written to column 0.
    for (int i = 1; i < this.graph.getCount(); i++) {
      int owner = this.graph.getType(i);
      Integer refField = null;
      if (!keepWeak)
        refField = this.weakMatcher.matches.get(owner); 
      if (refField == null && !keepSoft)
        refField = this.softMatcher.matches.get(owner); 
      if (refField == null && !keepFinalizable)
        refField = this.finalMatcher.matches.get(owner); 
      if (refField != null)
        this.graph.setValue(i, 0, 1 + refField.intValue()); 
    } 
    // When finalizable references are dropped and the Finalizer class was found, its row gets the
    // stored static field position in the same way.
    if (!keepFinalizable && 
      this.filterClasses != 0)
      this.graph.setValue(this.filterClasses, 0, this.filterFields); 
  }
  
  public ReferenceFilter(int[] refs, ColumnTable objects) {
    this.graph = objects;
    for (int referer : refs) {
      // The checks are nested, so a class enters at most one of the weak, soft and final maps,
      // tried in that order. Every Reference subclass with a referent field lands in the general
      // map. Only the first class named java.lang.ref.Finalizer with an unfinalized static field
      // sets the filter.
      if (this.referenceMatcher.matchObject(referer))
        if (!this.weakMatcher.matchObject(referer)) {
          if (!this.softMatcher.matchObject(referer)) {
            if (this.finalMatcher.matchObject(referer) && 
              this.filterClasses == 0) {
              ClassInfo ci = objects.getColumn(referer);
              if ("java.lang.ref.Finalizer".equals(ci.getClassName())) {
                for (int f = 0; f < ci.getStaticFieldCount(); f++) {
                  FieldRef fr = ci.getStaticField(f);
                  if (fr == null)
                    Checks.fail(); 
                  if ("unfinalized".equals(fr.getName())) {
                    this.filterClasses = referer;
                    this.filterFields = 5 + f;
                    break;
                  } 
                } 
              } 
            } 
          }
        }  
    } 
  }
  
  private boolean inheritsFrom(int objectId, String ancestor) {
    // Walks the superclass chain by recursion until a class with the given name is found or the
    // super index is 0. The recursion depth equals the hierarchy depth.
    ClassInfo ci = this.graph.getColumn(objectId);
    if (ancestor.equals(ci.getClassName()))
      return true; 
    int parent = ci.getSuperIndex();
    if (parent == 0)
      return false; 
    return inheritsFrom(parent, ancestor);
  }
  
  private final class ReferenceClassMatcher {
    private final String className;
    
    private final IntMap<Integer> matches;
    
    public ReferenceClassMatcher(String className) {
      this.className = className;
      this.matches = new IntMap<>();
    }
    
    /**
     * Records a position only when the class descends from the target and indexOfField finds
     * referent. A missing field returns false and records nothing.
     */
    public boolean matchObject(int objectId) {
      if (!ReferenceFilter.this.inheritsFrom(objectId, this.className))
        return false; 
      ClassInfo ci = ReferenceFilter.this.graph.getColumn(objectId);
      int pos = ci.indexOfField("referent");
      if (pos < 0)
        return false; 
      this.matches.put(objectId, Integer.valueOf(pos));
      return true;
    }
    
    public boolean matchesRef(int referer, int fieldIndex) {
      // Maps the referrer to its class with getType, so this expects an object row rather than a
      // class id.
      int owner = ReferenceFilter.this.graph.getType(referer);
      Integer refField = this.matches.get(owner);
      return (refField != null && refField.intValue() + 1 == fieldIndex);
    }
  }
}
