/*
 * Sorts a mixed list of heap-analysis items so that items of the same kind stay together, with the
 * kinds in a fixed order. Within a kind, items are ordered by a key suited to it, mostly a
 * case-insensitive name. Rows wrapping an item are compared by the item they hold, and an item of
 * an unknown kind, or null, makes the comparison throw.
 */
package com.alvero.ae.inspect;

import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.allocation.AgeRange;
import com.alvero.allocation.AppDomain;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.DominatorEntry;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.MemPackage;
import com.alvero.allocation.Module;

import java.util.Comparator;

/**
 * Orders objects by their type group first, then by a type-specific key within the group.
 */
public final class ObjectOrderComparator implements Comparator<Object> {
    private static int typeOrder(Object o) {
        // The ranks are not contiguous; only their relative order matters. For a package (1)
        // against a heap class (4), compare returns -3, so packages come first.
        return switch (o) {
            case MemPackage memPackage -> 1;
            case ClassName className -> 3;
            case HeapClass heapClass -> 4;
            case Module module -> 5;
            case AgeRange ageRange -> 6;
            case com.alvero.config.ClassName name -> 7;
            case OtherEntry otherEntry -> 10;
            case AppDomain appDomain -> 12;
            case DominatorEntry dominatorEntry -> 13;
            case null, default -> throw new UnexpectedValueException(o);
        };
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Unwrapping lets rows and bare items be compared the same way.
        obj1 = obj1 instanceof ObjectRow ? ((ObjectRow) obj1).key : obj1;
        obj2 = obj2 instanceof ObjectRow ? ((ObjectRow) obj2).key : obj2;

        int o1 = typeOrder(obj1);
        int o2 = typeOrder(obj2);
        if (o1 != o2) {
            return o1 - o2;
        }

        if (o1 == 1) {
            return ((MemPackage) obj1).getLabel().compareToIgnoreCase(((MemPackage) obj2).getLabel());
        }
        if (o1 == 3) {
            return ((ClassName) obj1).getName().getFullName().compareToIgnoreCase(((ClassName) obj2).getName().getFullName());
        }
        if (o1 == 4) {
            HeapClass hc1 = (HeapClass) obj1;
            HeapClass hc2 = (HeapClass) obj2;
            int clsIndex1 = hc1.getClassIndex();
            int clsIndex2 = hc2.getClassIndex();
            // Two classes whose index is 0 are treated as equal without looking at loader or
            // descriptor. Otherwise the loader name is compared first, and the class description
            // breaks ties.
            if (clsIndex1 == 0 && clsIndex2 == 0) {
                return 0;
            }
            int result = hc1.getLoaderName().compareToIgnoreCase(hc2.getLoaderName());
            if (result != 0) {
                return result;
            }
            Heap heap = hc1.heap;
            return hc1.getClassDescriptor().describe(heap, clsIndex1).compareTo(hc2.getClassDescriptor().describe(heap, clsIndex2));
        }
        if (o1 == 5) {
            int result = ((Module) obj1).getFileName().compareToIgnoreCase(((Module) obj2).getFileName());
            // Modules with the same file name are ordered by full path.
            return result != 0 ? result : ((Module) obj1).getPath().compareToIgnoreCase(((Module) obj2).getPath());
        }
        if (o1 == 6) {
            AgeRange r1 = (AgeRange) obj1;
            AgeRange r2 = (AgeRange) obj2;
            // Age ranges sort by their upper bound, ascending.
            return Utils.compareLong(r1.upperBound, r2.upperBound);
        }
        if (o1 == 7) {
            return ((com.alvero.config.ClassName) obj1).getFullName().compareToIgnoreCase(((com.alvero.config.ClassName) obj2).getFullName());
        }
        if (o1 == 10) {
            // All entries of this kind compare equal, so a stable sort such as List.sort keeps
            // their incoming order.
            return 0;
        }
        if (o1 == 12) {
            return ((AppDomain) obj1).getName().compareToIgnoreCase(((AppDomain) obj2).getName());
        }
        if (o1 == 13) {
            // Dominator entries are ordered by the full name of their owner.
            return ((DominatorEntry) obj1).getOwner().getName().getFullName().compareToIgnoreCase(((DominatorEntry) obj2).getOwner().getName().getFullName());
        }

        throw new IllegalArgumentException("obj1=" + obj1 + "\no" + "bj2" + "=" + obj2 + "\n" + "o" + "1" + "=" + obj1 + "\n" + "o" + "2" + "=" + obj2);
    }
}
