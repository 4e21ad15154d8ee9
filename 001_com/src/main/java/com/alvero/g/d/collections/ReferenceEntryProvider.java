package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.Heap;

/**
 * Enumerates the entries of the node chains referenced by the elements of {@link #cursorOf}
 */
public abstract class ReferenceEntryProvider extends EntryProvider {

    /**
     * @return non-null instance
     */
    @NotNull
    public abstract IntCursor cursorOf(@NotNull Heap heap, int reference);

    public boolean isSegmented()
    {
        return false;
    }

    /** {@link #cursorOf} under the name of the retained size calculator. */
    @NotNull
    public IntCursor elementCursor(@NotNull Heap heap, int reference)
    {
        return cursorOf(heap, reference);
    }

    /** {@link #isSegmented}: whether the per-element counts are worth caching. */
    public boolean cachesCount()
    {
        return isSegmented();
    }

    @NotNull
    @Override public final EntryCursor entriesOf(@NotNull final Heap heap, final int reference) {
        // Each element of cursorOf heads a chain of nodes, such as a bucket of a hash table.
        final IntCursor cursor = cursorOf(heap, reference);
        if (!cursor.advance())
            return EMPTY_ENTRY;

        final int entry = cursor.index();
        if (entry == 0)
            return EMPTY_ENTRY;

        // the layout of the first chain is used for all of them
        final Object layout = heap.classOf(entry).getLayout();
        if (!(layout instanceof NodeEntryProvider)) {
            return EMPTY_ENTRY;
        }

        final NodeEntryProvider provider = (NodeEntryProvider) layout;

        //noinspection Convert2Diamond
        return new EntryIterator() {

            EntryCursor entries = provider.entriesOf(heap, entry);

            @Override public int key() {
                return entries.key();
            }

            @Override public int value() {
                return entries.value();
            }

            @Override public boolean step() {
                if (entries.advance())
                    return true;

                if (cursor.advance()) {
                    // Later chain heads must be non-zero; this only holds when cursorOf never
                    // yields 0.
                    final int subMap = Preconditions2.requireNonZero(cursor.index());
                    entries = provider.entriesOf(heap, subMap);
                    // An empty later chain ends the whole enumeration instead of moving on to the
                    // next chain.
                    return entries.advance();
                }
                return false;
            }

            @Override public int index() {
                return entries.index();
            }
        };
    }

    @NotNull
    @Override public IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        return entriesOf(heap, collection);
    }
}
