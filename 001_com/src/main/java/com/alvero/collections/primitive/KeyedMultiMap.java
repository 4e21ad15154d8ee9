package com.alvero.collections.primitive;

import app.hash.ObjectLongMap;

/**
 * An {@link ObjectLongMap} under the name that the heap dump loaders use: 0 stands for a missing key.
 */
public class KeyedMultiMap<K> extends ObjectLongMap<K> {
}
