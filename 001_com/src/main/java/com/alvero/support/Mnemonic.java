package com.alvero.support;

import com.alvero.util2.MnemonicInfo;

/**
 * Two ints fixed at construction: the key code of the mnemonic and the index of its character.
 */
public class Mnemonic implements MnemonicInfo {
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

    @Override
    public int getMnemonicKey() { return first; }

    public int getKey() { return first; }

    public int getSwingIndex() { return second; }

    @Override
    public int getMnemonicIndex() { return second; }
}
