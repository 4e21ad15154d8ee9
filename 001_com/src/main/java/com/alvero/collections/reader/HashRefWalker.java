package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

/**
 * Works with instances of System.Collections.Generic.HashSet.
 */
class HashRefWalker extends CollectionReader {

	/**
	 * Index of the entries (slots) array field.
	 */
	private final int entriesOffset;
	/**
	 * Index of the last-index field; bounds the scanned part of the slots array.
	 */
	private final int lastIndexOffset;
	/**
	 * Index of the slot's "hashCode" field; slots with a negative value are skipped.
	 */
	private int hashCodeOffset;
	/**
	 * Index of the "_freeCount" field, negative if the layout has none.
	 */
	private final int freeCountOffset;
	/**
	 * Index of the slot's "value" field.
	 */
	private int valueOffset;
	/**
	 * Index of the count field.
	 */
	private final int countOffset;
	/**
	 * Index of the entry's "Next" field.
	 */
	private int nextOffset;
	/**
	 * Index of the entry's "Value" field.
	 */
	private int upperValueOffset;
	/**
	 * Set once the element fields are read from the first slot's class; later calls on any
	 * instance reuse those indexes.
	 */
	private boolean resolved;

	HashRefWalker(@NotNull ClassModel layout) {
		entriesOffset = layout.indexOfInstanceFieldAny("_entries", "_slots", "m_slots");
		countOffset = layout.indexOfMethodAny("_count", "m_count");
		lastIndexOffset = layout.indexOfMethodAny("_lastIndex", "m_lastIndex");
		freeCountOffset = layout.indexOfMethod("_freeCount");
	}

	@Override
	public int scan(@NotNull HeapMemory heap, int collectionIndex) {
		if (countOffset < 0)
			return -1;
		int count = (int) heap.getLong(collectionIndex, countOffset);
		if (freeCountOffset < 0)
			return count;
		int freeCount = (int) heap.getLong(collectionIndex, freeCountOffset);
		return count - freeCount;
	}

	@NotNull
	@Override
	public final ElementCursor cursor(@NotNull HeapMemory heap, int collectionIndex) {
		// layouts without a free-count field are read up to the last index
		if (freeCountOffset < 0) {
			// Layouts without a free-count field walk slots from the last index down.
			ElementCursor chainReferrers = chainReferrers(heap, collectionIndex);
			if (chainReferrers != null) return chainReferrers;
		} else {
			ElementCursor bucketReferrers = bucketReferrers(heap, collectionIndex);
			if (bucketReferrers != null) return bucketReferrers;
		}
		throw new IllegalStateException("Method must not return null");
	}

	@NotNull
	private ElementCursor chainReferrers(@NotNull HeapMemory heap, int hashSetObjectIndex) {
		if (entriesOffset < 0 || lastIndexOffset < 0) return emptyCursor;
		// Reference fields are read at 1 plus the field index.
		int bucketIndex = heap.getRef(hashSetObjectIndex, 1 + entriesOffset);
		if (bucketIndex == 0)
			return emptyCursor;
		final int bucket = bucketIndex;
		// Word 0 of the array holds its length; a length below the last index would make the walk
		// read past the array.
		int bucketSize = heap.getInt(bucket, 0);
		final int itemCount = (int) heap.getLong(hashSetObjectIndex, lastIndexOffset);
		if (itemCount == 0 || bucketSize < itemCount) return emptyCursor;
		// просто глянем первый элемент, чтоб уронить разрешение полей на него
		int itemIndex = heap.getRef(bucket, 1);
		if (itemIndex == 0) {
			return emptyCursor;
		}
		// Field indexes are resolved from the first slot only, so every slot is assumed to share
		// that class.
		if (!resolved) {
			final ClassModel elementLayout = heap.getClassOf(itemIndex);
			valueOffset = elementLayout.indexOfInstanceField("value");
			hashCodeOffset = elementLayout.indexOfMethod("hashCode");
			resolved = true;
		}
		if (valueOffset < 0 || hashCodeOffset < 0) {
			return emptyCursor;
		}
		return new ElementCursor() {

			int pc = itemCount;
			int hit;

			@Override
			public boolean advance() {
				while (true) {
					// Walks from itemCount-1 down to 0; e.g. itemCount 3 visits slots 2, 1, 0.
					--pc;
					if (pc < 0) return false;
					int ref = heap.getRef(bucket, 1 + pc);
					if (ref == 0)
						continue;
					// A negative hashCode marks a free slot.
					if ((int) heap.getLong(ref, hashCodeOffset) < 0)
						continue;
					hit = ref;
					return true;
				}
			}

			@Override
			public int current() {
				return heap.getRef(hit, 1 + valueOffset);
			}
		};
	}

	@NotNull
	private ElementCursor bucketReferrers(@NotNull HeapMemory heap, int hashSetObjectIndex) {
		if (entriesOffset < 0)  return emptyCursor;
		int bucketIndex = heap.getRef(hashSetObjectIndex, 1 + entriesOffset);
		if (bucketIndex == 0) {
			return emptyCursor;
		}
		final int bucket = bucketIndex;
		// Unlike scan, this reads countOffset without checking it is non-negative; callers reach
		// it only when freeCountOffset exists.
		final int count = (int) heap.getLong(hashSetObjectIndex, countOffset);
		int size = heap.getInt(bucket, 0);
		if (size == 0 || size < count) {
			return emptyCursor;
		}
		// the first element is read to resolve the fields of its class
		int itemIndex = heap.getRef(bucket, 1);
		if (itemIndex == 0) {
			return emptyCursor;
		}
		if (!resolved) {
			final ClassModel elementLayout = heap.getClassOf(itemIndex);
			upperValueOffset = elementLayout.indexOfInstanceField("Value");
			nextOffset = elementLayout.indexOfMethod("Next");
			resolved = true;
		}
		if (upperValueOffset < 0 || nextOffset < 0) {
			return emptyCursor;
		}
		return new ElementCursor() {
			long slot = 0;
			int found;

			@Override
			public boolean advance()
			{
				// Visits slots 0 to count-1 in ascending order, including freed ones whose Next is
				// -1 or above.
				while (slot < count) {
					int ref = heap.getRef(bucket, 1 + (int) slot++);
					if (ref == 0)
						continue;
					int size = (int) heap.getLong(ref, nextOffset);
					// Entries with Next below -1 are skipped as free.
					if (size < -1)
						continue;
					found = ref;
					return true;
				}
				return false;
			}

			@Override
			public int current() {
				return heap.getRef(found, 1 + upperValueOffset);
			}
		};
	}
}
