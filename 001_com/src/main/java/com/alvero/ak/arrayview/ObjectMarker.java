package com.alvero.ak.arrayview;

/**
 * Data of the allocation tree row that stands for the objects not attributed to any allocation
 * site. It has no members; the row is recognised by its type.
 */
public final class ObjectMarker {
}
