package com.alvero.support;

/**
 * Two ints fixed at construction.
 */
public class Mnemonic {
    private final int first;
    private final int second;

    public Mnemonic(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
