package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a running total of bytes written; the total is never reset. The twin of {@link ReadCounter}.
 */
public final class WriteCounter extends Counter {
    private final AtomicLong myBytesSum = new AtomicLong();

    public WriteCounter(String name) {
        super(name);
    }

    public String getType() {
        return "write";
    }

    /**
     * Reports only the running total under "bytes_sum"; live is not used and nothing is reset.
     */
    public HashMap<String, Long> getValuesAndResetMinMax(boolean live) {
        HashMap<String, Long> values = new HashMap<String, Long>();
        values.put("bytes_sum", myBytesSum.get());
        return values;
    }

    public void update(long bytes) {
        // Zero and negative counts are not added, nor are writes from threads the agent skips.
        if (bytes <= 0L)
            return;
        if (CallbackProxy.getInstance().shouldSkipThread())
            return;
        myBytesSum.addAndGet(bytes);
    }
}
