/*
 * A TestNG test node named by its test name. The name is shown quoted, with a "[Test]" prefix in
 * the tree and as "TestNG test" in descriptions.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

public class TestNgTest extends TestNgNode {
    @NotNull
    public final String testName;

    public TestNgTest(long timeStamp, @NotNull String testName) {
        super(timeStamp);
        this.testName = testName;
    }

    @NotNull
    @Override
    public String describe() {
        return ("TestNG test " + Strings.quote(testName));
    }

    @NotNull
    @Override
    public String getName() {
        return ("[Test] " + Strings.quote(testName));
    }
}
