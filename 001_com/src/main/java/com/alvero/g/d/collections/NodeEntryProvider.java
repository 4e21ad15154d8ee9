package com.alvero.g.d.collections;

/**
 * Layout of the node class of a chained table: its entries are the chain that starts at the given
 * node. A {@link ReferenceEntryProvider} hands each chain of its table on to it.
 */
public abstract class NodeEntryProvider extends EntryProvider {
}
