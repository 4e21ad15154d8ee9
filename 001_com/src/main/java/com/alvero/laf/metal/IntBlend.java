/*
 * Maps animation progress onto an integer between two ends, computed as soon as progress arrives.
 */
package com.alvero.laf.metal;

import com.alvero.util2.MathUtils;

public class IntBlend implements ProgressListener {
    
    private final int from;
    
    private final int to;
    
    private int myValue;
    
    public IntBlend(int from, int to) {
        this.from = from;
        this.to = to;
        // Holds from until the first progress report.
        myValue = from;
    }
    
    public int getValue() {
        return myValue;
    }
    
    @Override
    public void onProgress(double progress) {
        // For example, 10 to 20 at progress 0.3 gives 13.
        myValue = from + MathUtils.roundToInt(progress * (to - from));
    }
}
