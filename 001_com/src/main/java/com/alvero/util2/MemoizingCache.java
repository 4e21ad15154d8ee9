package com.alvero.util2;

import com.alvero.support.Memoizer;

/**
 * {@link Memoizer} under the name that the query kinds use.
 */
public abstract class MemoizingCache<K, V> extends Memoizer<K, V> {
}
