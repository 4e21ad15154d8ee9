/*
 * A per-object record: the open time, a name or weak reference, and a phantom reference.
 */
package com.alvero.probes;

import java.lang.ref.PhantomReference;
import java.lang.ref.WeakReference;

final class ResourceCounter$Resource<T> {
    long myOpenTimeMs;
    String myName;
    WeakReference<T> myWeakRef;
    PhantomReference<T> myPhantomRef;
}
