/*
 * Shared numeric limits: a minimum sample interval and two buffer sizes.
 */
package com.alvero.client;

import com.alvero.util.ConstantHolder;

public @ConstantHolder class Limits {

    public static final int MIN_SAMPLE_INTERVAL = 10;

    public static final int SMALL_BUFFER_SIZE = 4 * 1024;
    public static final int LARGE_BUFFER_SIZE = 128 * 1024;
}
