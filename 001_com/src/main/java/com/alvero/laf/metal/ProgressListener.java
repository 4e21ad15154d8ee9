/*
 * Receives the progress value of each Animator frame.
 */
package com.alvero.laf.metal;

public interface ProgressListener {
    void onProgress(double progress);
}
