/*
 * Common Event base for the TestNG suite, test and method nodes; it only passes the timestamp
 * through.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.Event;

public abstract class TestNgNode extends Event {
    TestNgNode(long timeStamp) {
        super(timeStamp);
    }
}
