package com.alvero.g.d.collections;

/** {@link HeapFilters} under the name that LinkedListReader and SegmentedArrayReader call (isHidden). */
class HiddenObjects extends HeapFilters {
}
