/*
 * Maps integer keys to slots in two tables, forward and backward, each sized at twice the value
 * count plus one. A key thereby resolves either to one of the registered nonzero values or to data
 * attached to that value. The constructor places value i at forward slot i + 1 and records
 * value-to-position in slotIndex, and then bind and bindBackward set each key's slot, stored in a
 * short or int array chosen by create. getForward and getBackward read through the same per-key
 * slot, so a key that was never bound reads -1 from both.
 */
package com.alvero.alloc;

import app.hash.IntIntMap;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class IntPairIndex {
    private final int count;
    @NotNull private final int[] forward;
    @NotNull private final int[] backward;
    @NotNull private final IntIntMap slotIndex;

    private IntPairIndex(@NotNull int[] values) {
        this.slotIndex = new IntIntMap();
        this.count = values.length;
        // Slot 0 is never written, so an unset entry (slot 0) reads as -1.
        // Value i is stored at slot 1 + i, its rebound copy at slot count + 1 + i.
        this.forward = new int[this.count * 2 + 1];
        Arrays.fill(this.forward, -1);
        this.backward = new int[this.forward.length];
        Arrays.fill(this.backward, -1);

        for(int i = 0; i < this.count; ++i) {
            int value = values[i];
            if(value == 0) {
                Checks.fail();
            }

            this.slotIndex.put(value, i);
            this.forward[this.forwardSlot(i)] = value;
        }

        this.slotIndex.compact();
    }

    private int forwardSlot(int position) {
        return position + 1;
    }

    private int backwardSlot(int position) {
        return this.count + position + 1;
    }

    @NotNull
    public static IntPairIndex create(int size, @NotNull int[] values) {
        // ShortIndex is chosen when twice the value count is below 65535, so every slot number (at
        // most 2 * count) fits in 16 unsigned bits. Example: 40000 values need slots up to 80000
        // and therefore use IntIndex.
        return ShortIndex.fitsInShort(values.length)?new ShortIndex(size, values):new IntIndex(size, values);
    }

    protected abstract int getSlot(int index);

    protected abstract void setSlot(int index, int value);

    public int getForward(int index) {
        int slot = this.getSlot(index);
        return this.forward[slot];
    }

    public int getBackward(int index) {
        int slot = this.getSlot(index);
        return this.backward[slot];
    }

    /**
     * If key is itself a registered value, value is stored in forward at that key's backward slot
     * and the key points there. Otherwise value must be registered, and the key points to that
     * value's own forward slot. Example: with values [7, 9], bind(3, 9) sets key 3 to slot 2,
     * which holds 9. The final check reads the value back.
     */
    public void bind(int key, int value) {
        if(value <= 0) {
            throw new UnsupportedOsException(value);
        } else {
            int slot;
            // Only the slotIndex lookups hold this lock; the slot and array writes that follow do
            // not.
            synchronized(this.slotIndex) {
                if(this.slotIndex.containsKey(key)) {
                    slot = this.backwardSlot(this.slotIndex.get(key));
                    this.forward[slot] = value;
                } else {
                    if(!this.slotIndex.containsKey(value)) {
                        Checks.fail();
                    }

                    slot = this.forwardSlot(this.slotIndex.get(value));
                }
            }

            this.setSlot(key, slot);
            if(this.getForward(key) != value) {
                Checks.fail();
            }

        }
    }

    /**
     * The key must be a registered value. Its own slot becomes the backward slot of its position,
     * and value is written at both that slot and the forward slot, so keys already pointed at this
     * value by bind also see it through getBackward. Example: with values [7, 9], bind(3, 9) then
     * bindBackward(9, 5) sets backward[2] and backward[4] to 5, and getBackward(3) returns 5.
     */
    public void bindBackward(int key, int value) {
        if(key == 0) {
            Checks.fail();
        }

        int position;
        synchronized(this.slotIndex) {
            if(!this.slotIndex.containsKey(key)) {
                Checks.fail();
            }

            position = this.slotIndex.get(key);
        }

        int slot = this.backwardSlot(position);
        this.setSlot(key, slot);
        this.backward[slot] = value;
        this.backward[this.forwardSlot(position)] = value;
        if(this.getBackward(key) != value) {
            Checks.fail();
        }

    }

    static final class IntIndex extends IntPairIndex {
        @NotNull
        private final int[] ints;

        private IntIndex(int size, @NotNull int[] values) {
            super(values);
            // Keys index this array directly, so each key must lie in the range 0 to size - 1.
            this.ints = new int[size];
        }

        @Override
        public int getSlot(int index) {
            return this.ints[index];
        }

        @Override
        public void setSlot(int index, int value) {
            this.ints[index] = value;
        }
    }

    static final class ShortIndex extends IntPairIndex {
        static final int MAX_SHORT_VALUE = 65535;
        @NotNull
        private final short[] shorts;

        private ShortIndex(int size, @NotNull int[] values) {
            super(values);
            this.shorts = new short[size];
        }

        private static boolean fitsInShort(int valueCount) {
            return valueCount * 2 < MAX_SHORT_VALUE;
        }

        @Override
        public int getSlot(int index) {
            // Masking reads the stored short as unsigned, so slots from 32768 to 65535 come back
            // positive.
            return this.shorts[index] & 0xffff;
        }

        @Override
        public void setSlot(int index, int value) {
            if(value > MAX_SHORT_VALUE) {
                Checks.fail();
            }

            this.shorts[index] = (short)value;
        }
    }
}
