/*
 * Logs each distinct message once until limit distinct messages have been seen, and marks the last
 * one logged; after that every message is dropped. A limit of Integer.MAX_VALUE logs everything,
 * repeats included, without storing anything.
 */
package com.alvero.support;

import com.alvero.ag.log.Logger2;

import java.util.HashSet;

public class UniqueLogger {
    private final HashSet<String> messages = new HashSet<>();
    private final int limit;

    public UniqueLogger(int limit) {
        this.limit = limit;
    }

    public synchronized void log(String s) {
        if (limit == Integer.MAX_VALUE) {
            Logger2.info(s);
            return;
        }
        if (messages.size() == limit) {
            return;
        }
        if (!messages.add(s)) {
            return;
        }
        if (messages.size() == limit) {
            Logger2.info(s + "\n    (further similar messages will be skipped...)");
        } else {
            Logger2.info(s);
        }
    }
}
