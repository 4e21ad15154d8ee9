/*
 * Walks the set bits of a BitMarker in ascending order, skipping zero words whole, and exposes
 * each found id through current() after next() returns true. It reads the marker's word array live
 * but keeps the word being scanned in currentWord, so later changes to that word are not seen.
 * Once next() returns false it keeps returning false, and current() then returns
 * Integer.MIN_VALUE.
 */
package com.alvero.core.snapshot;

import org.jetbrains.annotations.NotNull;

public final class BitMarkerIterator
{
    @NotNull private final BitMarker<?> marker;
    private final int ownerTag;

    private int bitIndex;
    private int wordIndex;
    private final int endWord;

    private int currentWord;
    private int myValue;

    public BitMarkerIterator(@NotNull final BitMarker<?> marker) {
        // Uses the marker's own bounds, so its lowBound must be 1 or a multiple of 32; lowBound 0
        // throws IllegalArgumentException.
        this(marker, marker.getLowBound(), marker.getCapacity());
    }

    /**
     * @param startBit inclusive bound. Must be 1 or a multiple of 32
     * @param endBit exclusive bound. Must be the marker's capacity or a multiple of 32
     */
    public BitMarkerIterator(@NotNull final BitMarker<?> marker, final int startBit, final int endBit) {
        final int realCapacity = marker.getCapacity();

        if ((startBit < 1) || (startBit > endBit) || (endBit > realCapacity)
                || ((startBit > 1) && (startBit % 32) != 0) || ((endBit < realCapacity) && (endBit % 32 != 0))) {
            throw new IllegalArgumentException(
                    "bad indices: start=" + startBit + " end=" + endBit + " capacity=" + realCapacity);
        }
        this.marker = marker;
        ownerTag = marker.tag;

        // bitIndex 32 makes the first next() move on to word wordIndex + 1: startBit 1 starts at
        // word 0, startBit 64 at word 2.
        bitIndex = 32;
        wordIndex = (startBit / 32) - 1;
        // At the full capacity the last, partly used word is included.
        endWord = (endBit == realCapacity) ? this.marker.wordCount() : (endBit / 32);
        invalidate();
    }

    public boolean next() {
        int bit = bitIndex;
        int word = wordIndex;
        int bits = currentWord;
        final int[] markerWords = marker.getWords();

        for (; ; ) {
            if (bit == 32) {
                do {
                    word++;
                    if (word == endWord) {
                        bitIndex = bit;
                        // Leaving the state at the end makes every later call return false as
                        // well.
                        wordIndex = word - 1;
                        currentWord = 0;
                        invalidate();
                        return false;
                    }
                    bits = markerWords[word];
                } while (bits == 0);
                bit = 0;
            }
            while ((bits & (1 << bit)) == 0) {
                if (++bit == 32) {
                    break;
                }
            }
            if (bit != 32) { break; }
        }

        // Example: word 1 holding bits 2 and 5 yields 34, then 37, since bitIndex resumes one past
        // each hit.
        myValue = (word << 5) + bit;
        bitIndex = bit + 1;
        wordIndex = word;
        currentWord = bits;

        return true;
    }

    private void invalidate() { myValue = Integer.MIN_VALUE; }

    public int current() { return myValue; }
}
