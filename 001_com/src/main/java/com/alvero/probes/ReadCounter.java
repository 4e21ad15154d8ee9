/*
 * A counter that keeps a running total of bytes in an AtomicLong, so concurrent update calls need
 * no lock, and reports that total under the key bytes_sum.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ReadCounter extends Counter {
    private final AtomicLong myBytesSum;

    public ReadCounter(String name) {
        super(name);
        myBytesSum = new AtomicLong();
    }

    public String getType() {
        return "read";
    }

    public HashMap<String, Long> getValuesAndResetMinMax(boolean live) {
        HashMap hashmap = new HashMap();
          hashmap.put("bytes_sum", Long.valueOf(myBytesSum.get()));
         if (hashmap == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return hashmap;
         }
    }

    public void update(long bytes) {
        // Zero or negative counts, and threads that CallbackProxy says to skip, add nothing. For
        // example, update(512), update(0), update(-1) leave bytes_sum at 512.
        if (bytes <= 0L)
            return;
        if (CallbackProxy.getInstance().shouldSkipThread())
            return;
        myBytesSum.addAndGet(bytes);
    }
}
