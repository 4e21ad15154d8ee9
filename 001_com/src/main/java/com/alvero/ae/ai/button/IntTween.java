/*
 * Maps animation progress to an integer between start and end. It reports start until the first
 * progress arrives.
 */
package com.alvero.ae.ai.button;

import com.alvero.support.Utils;

public class IntTween implements AnimationListener {

    private final int start;
    private final int end;

    private int myValue;

    public IntTween(int start, int end) {
        this.start = start;
        this.end = end;
        this.myValue = start;
    }

    /**
     * Returns the value for the most recently received progress.
     */
    public int getValue() {
        return myValue;
    }

    @Override
    public void setProgress(double progress) {
        // For example, from 10 to 20 at progress 0.5 this gives 10 + roundToInt(5.0).
        myValue = start + Utils.roundToInt(progress * (end - start));
    }
}
