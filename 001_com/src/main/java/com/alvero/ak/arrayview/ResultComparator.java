package com.alvero.ak.arrayview;

import com.alvero.alloc.AgeRange;
import com.alvero.alloc.AppDomain;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.HeapClass;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.PackageNode;
import com.alvero.alloc.WebAppGroup;
import com.alvero.reference.ClassRef;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.Comparator;

/**
 * Name column comparator of the grouping tables: orders the grouped values by their kind first,
 * then by a kind-specific name. ObjectSample rows are compared by the value they carry in conn.
 */
public final class ResultComparator implements Comparator<Object> {
  /**
   * Rank of each supported kind; lower ranks sort first. Any other value throws.
   */
  private static int kindOf(Object o) {
    // Only the order of the ranks matters. null throws like any other unsupported value.
    return switch (o) {
      case PackageNode packageNode -> 1;
      case ClassName className -> 3;
      case HeapClass heapClass -> 4;
      case ModuleFile moduleFile -> 5;
      case AgeRange ageRange -> 6;
      case ClassRef classRef -> 7;
      case WebAppGroup webAppGroup -> 10;
      case AppDomain appDomain -> 12;
      case null, default -> throw new UnsupportedOsException(o);
    };
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Wrapped rows and bare values compare alike.
    Object v1 = o1 instanceof ObjectSample ? ((ObjectSample) o1).conn : o1;
    Object v2 = o2 instanceof ObjectSample ? ((ObjectSample) o2).conn : o2;

    int k1 = kindOf(v1);
    int k2 = kindOf(v2);
    if (k1 != k2) {
      // The ranks are small, so the subtraction cannot overflow.
      return k1 - k2;
    }
    // Every rank that kindOf returns needs a case here. Both values share this kind, so the casts
    // hold.
    switch (k1) {
      case 1:
        // Names are compared ignoring case, and so are most of the cases below.
        return ((PackageNode) v1).getDisplayName().compareToIgnoreCase(((PackageNode) v2).getDisplayName());
      case 3:
        return ((ClassName) v1).getName().getJavaName().compareToIgnoreCase(((ClassName) v2).getName().getJavaName());
      case 4: {
        HeapClass c1 = (HeapClass) v1;
        HeapClass c2 = (HeapClass) v2;
        int id1 = c1.getClassId();
        int id2 = c2.getClassId();
        // Two entries without a class object compare equal without reading their loaders.
        if (id1 == 0 && id2 == 0) {
          return 0;
        }
        int result = c1.getLoaderName().compareToIgnoreCase(c2.getLoaderName());
        if (result != 0) {
          return result;
        }
        // Both class objects are described against the first entry's snapshot, so both are
        // expected to come from the same snapshot.
        HeapSnapshot snapshot = c1.snapshot;
        // The descriptions compare case-sensitively, unlike the names above.
        return c1.getClassObject().describe(snapshot, id1).compareTo(c2.getClassObject().describe(snapshot, id2));
      }
      case 5: {
        ModuleFile m1 = (ModuleFile) v1;
        ModuleFile m2 = (ModuleFile) v2;
        int result = m1.getFileName().compareToIgnoreCase(m2.getFileName());
        // Paths only break ties between modules with the same file name.
        return result != 0 ? result : m1.getPath().compareToIgnoreCase(m2.getPath());
      }
      case 6:
        // Age ranges sort by their upper bound only.
        return MathUtils.compareLongs(((AgeRange) v1).maxAge, ((AgeRange) v2).maxAge);
      case 7:
        return ((ClassRef) v1).getJavaName().compareToIgnoreCase(((ClassRef) v2).getJavaName());
      case 10:
        return ((WebAppGroup) v1).compareByName((WebAppGroup) v2);
      case 12:
        return ((AppDomain) v1).getName().compareToIgnoreCase(((AppDomain) v2).getName());
      default:
        throw new UnsupportedOsException(k1);
    }
  }
}
