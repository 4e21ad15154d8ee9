/*
 * A TestNG test method event with no annotation, whose status follows only from whether a failure
 * was recorded.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.HasStatus;
import com.alvero.youmonitor.TestStatus;

import java.util.Iterator;

public class TestMethod extends TestMethodBase implements HasStatus {
    /**
     * Accepts only TestMethod events, so configuration methods do not pass this filter.
     */
    public static final EventFilter METHOD_FILTER = event -> event instanceof TestMethod;

    public TestMethod(long timeStamp, @NotNull String className, @NotNull String methodName) {
        super(timeStamp, null, className, methodName);
    }

    @Override
    public void verifyClock() {
        // Empties the getChildren2 collection by removing each element through its own iterator.
        Iterator it = getChildren2().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    @NotNull
    @Override
    public TestStatus getStatus() {
        // Any non-null failure gives FAILED, and everything else gives PASSED; no other status can
        // come from here.
        return failure != null ? TestStatus.FAILED : TestStatus.PASSED;
    }
}
