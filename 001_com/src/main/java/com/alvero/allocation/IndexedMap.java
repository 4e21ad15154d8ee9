package com.alvero.allocation;

import app.hash.FrameStack;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;

import java.util.Arrays;

/**
 * Links ids to positions in two parallel link arrays. Every id of the set given on construction owns a first and a
 * second slot in both {@code firstLinks} and {@code secondLinks}; slot 0 is reserved, and link entries that were never
 * set hold {@code -1}.
 * <p/>
 * {@link #getFirst} - returns the first link of the slot the id currently points to.
 * <p/>
 * {@link #setFirst} - points the id to a slot holding the given first link.
 * <p/>
 * {@link #setSecond} - points the id to its second slot and sets the second link of both its slots.
 * <p/>
 * The slot position of every id is stored in 2-byte or 4-byte form, depending on the size of the set.
 */
public abstract class IndexedMap
{
    private final int size;
    @NotNull
    private final int[] firstLinks;
    @NotNull
    private final int[] secondLinks;
    /** sorted lookup from an id of the set to its position */
    @NotNull
    private final FrameStack indexMap = new FrameStack();

    private int firstSlot(int linPos) {
        // Example: with size 3, ids at positions 0..2 use first slots 1..3 and second slots 4..6.
        return 1 + linPos;  // slot 0 is reserved
    }

    private int secondSlot(int linPos) {
        return size + 1 + linPos;
    }

    @NotNull
    public static IndexedMap create(int size, @NotNull int[] linIds) {
        // Storage width is chosen from the count of ids, while the storage array length comes from
        // size.
        return ShortStorage.fitsShort(linIds.length) ? new ShortStorage(size, linIds) : new IntStorage(size, linIds);
    }

    private IndexedMap(@NotNull int[] linIds) {
        this.size = linIds.length;
        firstLinks = new int[2 * size + 1];
        Arrays.fill(firstLinks, -1);
        secondLinks = new int[firstLinks.length];
        Arrays.fill(secondLinks, -1);
        for (int pos = 0; pos < size; ++ pos) {
            // Id 0 is rejected because it cannot be told apart from an unmapped entry.
            int linId = Preconditions.requireNonZero(linIds[pos]);
            indexMap.put(linId, pos);   // link from linId to linear pos
            firstLinks[firstSlot(pos)] = linId;
        }
        // The lookup is built once, after all ids are added.
        indexMap.build();
    }

    protected abstract int readSlot(int pos);

    protected abstract void writeSlot(int pos, int value);

    public int getFirst(int linId) {
        // An id whose slot was never written reads position 0, the reserved slot, which holds -1.
        int pos = readSlot(linId);
        return firstLinks[pos];
    }

    public int getSecond(int linId) {
        int pos = readSlot(linId);
        return secondLinks[pos];
    }

    public int getForward(int linId) { return getFirst(linId); }

    public int getBackward(int linId) { return getSecond(linId); }

    public void bind(int linId, int objId) { setFirst(linId, objId); }

    public void bindBackward(int linId, int objId) { setSecond(linId, objId); }

    public void setFirst(int linId, int objId) {
        if (objId <= 0) throw new UnexpectedValueException(objId);
        int newPos;
        // The lookup is guarded by a lock, while link arrays and slot writes happen outside it.
        synchronized (indexMap) {
            if (indexMap.contains(linId)) {
                // linId is in the set: store the link in its second slot
                newPos = secondSlot(indexMap.get(linId));
                firstLinks[newPos] = objId;
            }
            else {
                /* otherwise objId must be in the set; use its first slot */
                Preconditions.requireTrue(indexMap.contains(objId));
                newPos = firstSlot(indexMap.get(objId));
            }
        }
        writeSlot(linId, newPos);
        // Reads back the link to confirm that the slot written maps to objId.
        Preconditions.requireEqual(getFirst(linId), objId);
    }

    public void setSecond(int linId, int objId) {
        Preconditions.requireNonZero(linId);
        int linPos;
        synchronized (indexMap) {
            Preconditions.requireTrue(indexMap.contains(linId));
            linPos = indexMap.get(linId);
        }
        /* set up secondary mapping; second link copied over to the first slot to point to the same object */
        int newPos = secondSlot(linPos);
        writeSlot(linId, newPos);
        secondLinks[newPos] = objId;
        // Both slots get the same second link, so getSecond returns objId whichever slot the id
        // points at.
        secondLinks[firstSlot(linPos)] = objId;
        Preconditions.requireEqual(getSecond(linId), objId);
    }

    static final class ShortStorage extends IndexedMap {
        /** largest unsigned 2-byte value */
        static final int MAX_SHORT = (1 << Short.SIZE) - 1;

        @NotNull
        private final short[] shorts;

        private static boolean fitsShort(int size) {
            // Requires twice the count to stay below 65535, since positions reach 2 * size.
            return size * 2 < MAX_SHORT;
        }

        private ShortStorage(int size, @NotNull int[] linIds) {
            super(linIds);
            this.shorts = new short[size];
        }

        @Override
        public int readSlot(int pos) {
            // The mask reads the stored short back as unsigned, so positions up to 65535 work.
            return shorts[pos] & 0x0000FFFF;
        }

        @Override
        public void writeSlot(int pos, int value) {
            // Larger positions would wrap when cast to short, so they are rejected.
            Preconditions.requireTrue(value <= MAX_SHORT);
            this.shorts[pos] = (short) value;
        }
    }

    static final class IntStorage extends IndexedMap {
        @NotNull
        private final int[] ints;

        private IntStorage(int size, @NotNull int[] linIds) {
            super(linIds);
            this.ints = new int[size];
        }

        @Override
        public int readSlot(int pos) {
            return ints[pos];
        }

        @Override
        public void writeSlot(int pos, int value) {
            this.ints[pos] = value;
        }
    }
}
